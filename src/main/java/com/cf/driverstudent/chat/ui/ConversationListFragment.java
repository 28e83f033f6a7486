/*
 * Lists every conversation the chat client holds, newest last message first. refresh copies the
 * conversations, sorts them by last message time and replaces the adapter's list; each row shows
 * the other user's name, the last message's text and time, and an unread badge. onCreateView calls
 * refresh once the adapter is set; later callers can call it at any time, since it returns at once
 * while the list view is missing.
 */
package com.cf.driverstudent.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.BaseListAdapter;
import com.cf.driverstudent.adapter.ViewHolder;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.utils.EaseUserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The signed-in user's conversations, latest first, with their unread counts. A tap opens the
 * conversation.
 */
public class ConversationListFragment extends Fragment {
    private ListView list;
    private BaseListAdapter<EMConversation> adapter;

    public ConversationListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ease_fragment_conversation_list, container, false);
        list = (ListView) root.findViewById(R.id.list);
        adapter = new BaseListAdapter<EMConversation>(new ArrayList<EMConversation>(), getActivity()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.ease_row_chat_history, parent, false);
                }
                EMConversation conversation = mList.get(position);
                // Falls back to the chat user name when no profile is found for it.
                EaseUser user = EaseUserUtils.getUserInfo(conversation.getUserName());
                ((TextView) ViewHolder.get(convertView, R.id.name)).setText(user != null ? user.getNick() : conversation.getUserName());
                ((TextView) ViewHolder.get(convertView, R.id.message)).setText(conversation.getLastMessage().getText());
                ((TextView) ViewHolder.get(convertView, R.id.time)).setText(DateFormat.format("MM-dd HH:mm", conversation.getLastMessage().getMsgTime()));
                // The time shows month and day, then hour and minute, with no year.
                TextView unread = ViewHolder.get(convertView, R.id.unread_msg_number);
                unread.setText(String.valueOf(conversation.getUnreadMsgCount()));
                // The badge is hidden when nothing is unread.
                unread.setVisibility(conversation.getUnreadMsgCount() > 0 ? View.VISIBLE : View.GONE);
                return convertView;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // There is no header here, so the tap position indexes the adapter's list
                // directly.
                startActivity(new Intent(getActivity(), ChatActivity.class)
                        .putExtra("userId", adapter.getData().get(position).getUserName()));
            }
        });
        refresh();
        return root;
    }

    /** Reloads the conversations; does nothing before the view exists. */
    public void refresh() {
        if (list == null) {
            return;
        }
        // Copied so the sort works on a separate list, not on the chat client's map.
        List<EMConversation> conversations = new ArrayList<>(EMChatManager.getInstance().getAllConversations().values());
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                // b before a gives descending order: last-message times 100 and 200 put the
                // conversation at 200 first. Long.compare avoids the overflow that subtracting and
                // casting to int could cause.
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        adapter.getData().clear();
        adapter.getData().addAll(conversations);
        adapter.notifyDataSetChanged();
    }
}
