/*
 * Handles sign-in in two stages: the phone number and password are validated and posted to the
 * app's server, and on success the returned user is tagged for push messages and logged in to the
 * chat service. loginAction does the checks and the first request, and its callback passes the
 * parsed User to imLogin, which shows a loading dialog until the chat login ends. Only after both
 * logins succeed is the user stored in ProjectApplication and MainActivity opened, with this
 * screen finished; a chat error leaves the screen open with a toast. The forgot-password and
 * register links open their own screens.
 */
package com.cf.driverstudent.ui.start;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.chat.DemoHelper;
import com.cf.driverstudent.model.net.NetUtil;
import com.cf.driverstudent.model.remote.CommonRemoteFunction;
import com.cf.driverstudent.ui.MainActivity;
import com.cf.driverstudent.ui.template.BaseActivity;
import com.cf.driverstudent.util.IntentUtil;
import com.cf.driverstudent.util.LogUtil;
import com.cf.driverstudent.util.RegularExpressionUtil;
import com.cf.driverstudent.util.ToastUtil;
import com.cf.driverstudent.widget.LoadingDialog;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.domain.User;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    private Button loginBtn;
    private TextView forgetTv,registerTv,phoneTv,pwdTv;
    private EditText phoneEt,pwdEt;
    public LoginActivity() {
        super(R.layout.activity_login , false);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        phoneEt = (EditText)findViewById(R.id.phoneEt);
        pwdEt = (EditText)findViewById(R.id.pwdEt);
        loginBtn = (Button)findViewById(R.id.loginBtn);
        forgetTv = (TextView)findViewById(R.id.forgetTv);
        registerTv = (TextView)findViewById(R.id.registerTv);
        phoneTv = (TextView)findViewById(R.id.phoneTv);
        pwdTv = (TextView)findViewById(R.id.pwdTv);

        forgetTv.setOnClickListener(this);
        registerTv.setOnClickListener(this);
        loginBtn.setOnClickListener(this);

        // Once the first layout gives phoneTv a width, the password label gets the same width so
        // both inputs line up; the listener removes itself so this runs only once.
        phoneTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                pwdTv.setWidth(phoneTv.getWidth());
                phoneTv.getViewTreeObserver().removeGlobalOnLayoutListener(this);//结束监听
            }
        });
    }

    /**
     * 登陆
     */
    private void loginAction(){
        // Checks stop at the first failure: exactly 11 characters after trimming for the phone,
        // then RegularExpressionUtil.isPassword for the password. Each failure shows a toast and
        // sends nothing.
        if(phoneEt.getText().toString().trim().length() != 11){
            ToastUtil.showToast("手机格式不符，请重新输入");
        } else if(!RegularExpressionUtil.isPassword(pwdEt.getText().toString().trim())) {
            ToastUtil.showToast("请输入6-11位的密码");
        } else {
            CommonRemoteFunction.loginPost(phoneEt.getText().toString().trim(), pwdEt.getText().toString().trim(), this, new CommonRemoteFunction.CallBack() {
                @Override
                public void successBackWithString(String result) {
                    LogUtil.d(result);
                    // The reply is parsed into a User; the password typed on screen is stored on
                    // it because imLogin reads the chat password back through getPwd.
                    User user = NetUtil.getData(NetUtil.getJsonObject(result), User.class);
                    user.setPwd(pwdEt.getText().toString().trim());

                    List<String> tagList = new ArrayList<String>();
                    // The user's phone number is set as the only tag for this device with the push
                    // service.
                    tagList.add(user.getPhone());
                    //百度推送
                    PushManager.setTags(LoginActivity.this, tagList);

                    //登陆环信
                    imLogin(user);
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.forgetTv :
                IntentUtil.startIntent(LoginActivity.this , ForgetPwdActivity.class);
                break;
            case R.id.registerTv :
                IntentUtil.startIntent(LoginActivity.this , RegisterActivity.class);
                break;
            case R.id.loginBtn :
                loginAction();
                break;
        }
    }

    private void imLogin(final User user){
        // The dialog stays up from the start of the chat login until onSuccess or onError
        // dismisses it.
        final LoadingDialog loadingDialog = new LoadingDialog(LoginActivity.this);
        loadingDialog.setText("加载中");
        loadingDialog.show();
        // The chat account is logged in with the username from the server reply, while the current
        // chat user name below is set from the phone number.
        final String phone = user.getUsername();
        String pwd = user.getPwd();
        EMChatManager.getInstance().login(phone, pwd, new EMCallBack() {

            @Override
            public void onSuccess() {

                // Registers the user as current and loads local groups and conversations before
                // the main screen opens; a failed nickname update is only logged and does not stop
                // the login.
                DemoHelper.getInstance().setCurrentUserName(user.getPhone());
                DemoHelper.getInstance().registerGroupAndContactListener();
                // 加载本地所有群组和会话
                EMGroupManager.getInstance().loadAllGroups();
                EMChatManager.getInstance().loadAllConversations();
                boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
                        user.nickname);
                if (!updatenick) {
                    Log.e("LoginActivity", "update current user nick fail");
                }
                DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The user is saved to ProjectApplication before MainActivity starts, and
                // finishing this screen removes it from the back stack.
                ProjectApplication.setUserData(user);
                IntentUtil.startIntent(LoginActivity.this, MainActivity.class);
                finish();
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, final String message) {
                // Posted to the UI thread with runOnUiThread before touching the dialog and the
                // toast; the chat service's message is appended to the Login_failed string
                // resource, and the screen stays open for another try.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
