/*
 * Shows one chat conversation and sends text into it. getData reads the other user's chat name and
 * opens the conversation, initView builds the title and a two-type adapter, and refresh reloads
 * every message from the conversation, marks them read and scrolls to the end. refresh runs on
 * start, on each resume, when a message from this user arrives through the event listener, and
 * after a send succeeds. The listener is registered only between onResume and onPause.
 */
package com.cf.driverstudent.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.BaseListAdapter;
import com.cf.driverstudent.adapter.ViewHolder;
import com.cf.driverstudent.ui.template.BaseActivity;
import com.cf.driverstudent.util.ToastUtil;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.utils.EaseUserUtils;

import java.util.ArrayList;

/**
 * The conversation with one user (chat user name in the extra "userId"): its messages, mine on
 * the right, and a box to send text. Showing it marks the conversation read.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, EMEventListener {
    /**
     * The other party's chat user name; messages from it are drawn with the received layout.
     */
    private String userId;
    private EMConversation conversation;
    private ListView list;
    private EditText input;
    private BaseListAdapter<EMMessage> adapter;

    public ChatActivity() {
        super(R.layout.em_activity_chat);
    }

    @Override
    protected void getData() {
        userId = getIntent().getStringExtra("userId");
        conversation = EMChatManager.getInstance().getConversation(userId);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        EaseUser user = EaseUserUtils.getUserInfo(userId);
        // Falls back to the chat user name when no profile is found for it.
        titleTv.setText(user != null ? user.getNick() : userId);
        list = (ListView) findViewById(R.id.list);
        input = (EditText) findViewById(R.id.et_sendmessage);
        findViewById(R.id.btn_send).setOnClickListener(this);
        adapter = new BaseListAdapter<EMMessage>(new ArrayList<EMMessage>(), this) {
            @Override
            public int getViewTypeCount() {
                // Two types give the ListView separate recycle pools, so a recycled row always has
                // the layout of its own type.
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                // 0 for a message from the other user (received layout), 1 for everything else
                // (sent layout).
                return userId.equals(mList.get(position).getFrom()) ? 0 : 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(getItemViewType(position) == 0
                            ? R.layout.ease_row_received_message : R.layout.ease_row_sent_message, parent, false);
                }
                ((TextView) ViewHolder.get(convertView, R.id.tv_chatcontent)).setText(mList.get(position).getText());
                return convertView;
            }
        };
        list.setAdapter(adapter);
        refresh();
    }

    private void refresh() {
        conversation.markAllMessagesAsRead();
        adapter.getData().clear();
        adapter.getData().addAll(conversation.getAllMessages());
        adapter.notifyDataSetChanged();
        // Scrolls to the newest message; with no messages the position passed is -1.
        list.setSelection(adapter.getCount() - 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EMChatManager.getInstance().registerEventListener(this);
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EMChatManager.getInstance().unregisterEventListener(this);
    }

    /** A message arrived for the signed-in user. */
    @Override
    public void onEvent(EMNotifierEvent event) {
        // Events from other conversations are ignored.
        if (userId.equals(event.getData().getFrom())) {
            refresh();
        }
    }

    @Override
    public void onClick(View v) {
        // Whitespace-only input sends nothing.
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // On success the box is cleared and the list reloaded so the sent message appears; on
        // error the text stays in the box and a toast is shown.
        EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(text, userId), new EMCallBack() {
            @Override
            public void onSuccess() {
                input.setText("");
                refresh();
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast("发送失败");
            }
        });
    }
}
