/*
 * Wires three controls to onClick: the password change, sign-out and the identity verification
 * screen. repairPwd validates in a fixed order before calling the server: the old password must be
 * present, the new one must pass RegularExpressionUtil.isPassword, and the confirmation must
 * match. logout ends the chat session, clears the stored user, starts LoginActivity in a new task,
 * and finishes the main screen and this one.
 */
package com.cf.driverstudent.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.model.remote.CommonRemoteFunction;
import com.cf.driverstudent.ui.start.LoginActivity;
import com.cf.driverstudent.ui.template.BaseActivity;
import com.cf.driverstudent.util.IntentUtil;
import com.cf.driverstudent.util.RegularExpressionUtil;
import com.cf.driverstudent.util.ToastUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.domain.User;

/**
 * Settings: identity verification, change the password (old, new, confirmation) and sign out.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private EditText oldPwdEt, newPwdEt, confirmPwdEt;
    private TextView repairTv;
    private Button exitBtn;

    public SettingActivity() {
        super(R.layout.activity_setting);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        titleTv.setText("设置");
        oldPwdEt = (EditText) findViewById(R.id.oldPwdEt);
        newPwdEt = (EditText) findViewById(R.id.newPwdEt);
        confirmPwdEt = (EditText) findViewById(R.id.confirmPwdEt);
        repairTv = (TextView) findViewById(R.id.repairTv);
        exitBtn = (Button) findViewById(R.id.exitBtn);
        repairTv.setOnClickListener(this);
        findViewById(R.id.authIdentityTv).setOnClickListener(this);
        exitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.repairTv:
                repairPwd();
                break;
            case R.id.exitBtn:
                logout();
                break;
            case R.id.authIdentityTv:
                IntentUtil.startIntent(this, AuthIdentityActivity.class);
                break;
        }
    }

    private void repairPwd() {
        // All three inputs are trimmed, so surrounding spaces never become part of a password.
        String oldPwd = oldPwdEt.getText().toString().trim();
        final String newPwd = newPwdEt.getText().toString().trim();
        String confirmPwd = confirmPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtil.showToast("请输入原密码");
        } else if (!RegularExpressionUtil.isPassword(newPwd)) {
            ToastUtil.showToast("请输入6-11位的密码");
        } else if (!TextUtils.equals(newPwd, confirmPwd)) {
            ToastUtil.showToast("2次密码输入不一致");
        } else {
            CommonRemoteFunction.repairPwdPost(newPwd, oldPwd, this, new CommonRemoteFunction.CallBack() {
                @Override
                public void successBackWithString(String json) {
                    // The cached user keeps the password the chat sign-in uses.
                    User user = ProjectApplication.getUserData();
                    // Set only after the server accepts the change, so a failed request leaves the
                    // cached password as it was.
                    user.setPwd(newPwd);
                    ProjectApplication.setUserData(user);
                    // The fields are cleared only on success; after a failure the typed values
                    // stay for another try.
                    oldPwdEt.setText("");
                    newPwdEt.setText("");
                    confirmPwdEt.setText("");
                    ToastUtil.showToast("修改成功");
                }
            });
        }
    }

    private void logout() {
        EMChatManager.getInstance().logout();
        // null removes the stored user, so the next start asks for a sign-in again.
        ProjectApplication.setUserData(null);
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK with NEW_TASK removes every activity of the task, so back cannot return to
        // signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // The static main screen may not exist, for example if it was never created, so it is
        // finished only when set.
        if (ProjectApplication.mainActivity != null) {
            ProjectApplication.mainActivity.finish();
        }
        finish();
    }
}
