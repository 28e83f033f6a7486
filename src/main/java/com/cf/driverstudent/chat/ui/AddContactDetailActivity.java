/*
 * Screen where the user writes the message that goes with a friend request to the user whose id
 * arrives as the "extra_content" extra. The field is prefilled with a greeting containing the
 * current user's nickname, and a label shows the running length against 30. Send trims the text,
 * rejects an empty result, and otherwise posts it through addFriendsRequest. On success it returns
 * to AddContactActivity with SINGLE_TOP and CLEAR_TOP, which reuses an existing instance and
 * closes the screens above it.
 */
package com.cf.driverstudent.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.model.remote.CommonRemoteFunction;
import com.cf.driverstudent.ui.template.BaseActivity;
import com.cf.driverstudent.util.IntentUtil;
import com.cf.driverstudent.util.ToastUtil;
import com.easemob.easeui.widget.EaseSwitchButton;

/**
 * Desc:     输入申请理由界面
 */

public class AddContactDetailActivity extends BaseActivity implements TextWatcher{

    private EditText reasonEt;
    private TextView limitTv;
    private Button sendMsgBtn;

    /**
     * Target user id from the launching screen, read in getData and used only when Send is tapped.
     */
    private String id;
    private EaseSwitchButton easeSwitchButton;

    public AddContactDetailActivity() {
        super(R.layout.em_activity_add_contact_detail);
    }

    @Override
    protected void getData() {
        // The cast requires the extra to be a String; a different Serializable type throws
        // ClassCastException here.
        id = (String) getIntent().getSerializableExtra("extra_content");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        titleTv.setText("朋友验证");

        reasonEt = (EditText) findViewById(R.id.reasonEt);
        limitTv = (TextView) findViewById(R.id.limitTv);
        // The watcher is attached before the prefill, so the counter already shows the greeting's
        // length when the screen opens.
        reasonEt.addTextChangedListener(this);
        reasonEt.setText("你好，我是" + ProjectApplication.getUserData().nickname);
        sendMsgBtn = (Button) findViewById(R.id.sendMsgBtn);

        sendMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a message of only spaces counts as empty and triggers the prompt
                // toast.
                String result = reasonEt.getText().toString().trim();
                if (TextUtils.isEmpty(result)) {
                    ToastUtil.showToast("请输入申请理由");
                } else {
                    CommonRemoteFunction.addFriendsRequest(id, result, AddContactDetailActivity.this, new CommonRemoteFunction.CallBack() {
                        @Override
                        public void successBackWithString(String result) {
                            Intent intent = new Intent(AddContactDetailActivity.this, AddContactActivity.class);
                            // Combined with CLEAR_TOP, an existing AddContactActivity is brought
                            // to the front and this screen is finished, rather than a new search
                            // screen being stacked.
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            IntentUtil.startIntent(AddContactDetailActivity.this, intent);
                        }
                    });
                }

            }
        });

        reasonEt = (EditText) findViewById(R.id.reasonEt);
        sendMsgBtn = (Button) findViewById(R.id.sendMsgBtn);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the current character count, e.g. 12 characters gives "12/30".
        limitTv.setText(s.length() + "/30");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
