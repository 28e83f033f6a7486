/*
 * Edits the nickname in a one-field form. getData reads the type and the current value. initView
 * closes any other type and pre-fills the field. save trims the text, rejects it when empty, and
 * sends it with the user's id. The cached user is changed only inside the success callback,
 * together with the toast and the close.
 */
package com.cf.driverstudent.ui.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.model.remote.CommonRemoteFunction;
import com.cf.driverstudent.ui.template.BaseActivity;
import com.cf.driverstudent.util.ToastUtil;
import com.easemob.easeui.domain.User;

import net.tsz.afinal.http.AjaxParams;

/**
 * Edits one field of the user's own profile. extra_type 0 (the only one) is the nickname, and
 * extra_content its current value. Saving stores it on the server and in the cached user, which
 * the profile screen reads again on resume.
 */
public class PersonRepairActivity extends BaseActivity {
    static final int TYPE_NICKNAME = 0;

    private EditText remarkEt;
    private Button repairBtn;
    private int type;
    private String content;

    public PersonRepairActivity() {
        super(R.layout.activity_person_repair);
    }

    @Override
    protected void getData() {
        // A missing type extra counts as the nickname.
        type = getIntent().getIntExtra(ProjectApplication.EXTRA_TYPE, TYPE_NICKNAME);
        content = getIntent().getStringExtra(ProjectApplication.EXTRA_CONTENT);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if (type != TYPE_NICKNAME) {
            // Nothing else can be edited here.
            finish();
            return;
        }
        titleTv.setText("修改昵称");
        remarkEt = (EditText) findViewById(R.id.remarkEt);
        repairBtn = (Button) findViewById(R.id.repairBtn);
        if (content != null) {
            remarkEt.setText(content);
            // Puts the cursor after the pre-filled text.
            remarkEt.setSelection(remarkEt.length());
        }
        repairBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Trimmed, so a name of only spaces is rejected and leading or trailing spaces are not
        // sent.
        final String nickname = remarkEt.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.showToast("昵称不能为空");
            return;
        }
        AjaxParams params = new AjaxParams();
        params.put("uid", ProjectApplication.getUserData().getId());
        params.put("nickname", nickname);
        CommonRemoteFunction.repairPerMsgRequest(params, this, new CommonRemoteFunction.CallBack() {
            @Override
            public void successBackWithString(String result) {
                User user = ProjectApplication.getUserData();
                user.nickname = nickname;
                // Writes the changed user back so that later getUserData calls return the new
                // nickname.
                ProjectApplication.setUserData(user);
                ToastUtil.showToast("修改成功");
                finish();
            }
        });
    }
}
