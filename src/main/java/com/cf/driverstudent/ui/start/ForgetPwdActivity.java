/*
 * Runs the password-reset screen: the user enters a phone number, requests a verification code,
 * and submits a new password twice along with that code. initView binds the views and builds one
 * countdown timer, and onClick routes the three clickable views. The code request and the reset
 * request both go through CommonRemoteFunction, and their success callbacks either start the timer
 * or close the screen. The resend button and the number field are shared between the timer's
 * callbacks and the code-request callback, and the timer is cancelled in onDestroy.
 */
package com.cf.driverstudent.ui.start;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.model.remote.CommonRemoteFunction;
import com.cf.driverstudent.ui.template.BaseActivity;
import com.cf.driverstudent.util.RegularExpressionUtil;
import com.cf.driverstudent.util.ToastUtil;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener{
    private TextView loginTv,phoneTv,pwdTv,confirmPwdTv,codeTv;
    private EditText phoneEt,pwdEt,confirmPwdEt,codeEt;
    private Button forgetBtn,getCodeBtn;
    /**
     * number is the seconds shown on the resend button; it starts at NEXT_MESSAGE_TIME, and each
     * start of the countdown and onFinish reset it to that value.
     */
    private int NEXT_MESSAGE_TIME = 60 , number = NEXT_MESSAGE_TIME;
    /**
     * Built once in initView and reused for every code request; it is only started after the
     * server accepts a request.
     */
    private CountDownTimer countDownTimer;

    public ForgetPwdActivity() {
        super(R.layout.activity_forget_pwd , false);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        loginTv = (TextView)findViewById(R.id.loginTv);
        phoneTv = (TextView)findViewById(R.id.phoneTv);
        codeTv = (TextView)findViewById(R.id.codeTv);
        pwdTv = (TextView)findViewById(R.id.pwdTv);
        confirmPwdTv = (TextView)findViewById(R.id.confirmPwdTv);

        phoneEt = (EditText)findViewById(R.id.phoneEt);
        codeEt = (EditText)findViewById(R.id.codeEt);
        pwdEt = (EditText)findViewById(R.id.pwdEt);
        confirmPwdEt = (EditText)findViewById(R.id.confirmPwdEt);

        forgetBtn = (Button)findViewById(R.id.forgetBtn);
        getCodeBtn = (Button)findViewById(R.id.getCodeBtn);

        loginTv.setOnClickListener(this);
        forgetBtn.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);

        // Waits for the first layout, when confirmPwdTv has a measured width, and gives the other
        // three labels that same width so the input fields line up; the listener then removes
        // itself, so it runs once and the width changes do not keep re-triggering it.
        confirmPwdTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                phoneTv.setWidth(confirmPwdTv.getWidth());
                codeTv.setWidth(confirmPwdTv.getWidth());
                pwdTv.setWidth(confirmPwdTv.getWidth());
                confirmPwdTv.getViewTreeObserver().removeGlobalOnLayoutListener(this);//结束监听
            }
        });

        // Counts 60 seconds in one-second steps; each tick lowers number before showing it, so the
        // label starts at 59s and runs down, and onFinish re-enables the button and restores the
        // default label.
        countDownTimer = new CountDownTimer(NEXT_MESSAGE_TIME * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                number--;
                getCodeBtn.setText(number+"s后重发");
            }
            public void onFinish() {
                getCodeBtn.setText("获取验证码");
                getCodeBtn.setClickable(true);
                number = NEXT_MESSAGE_TIME;
            }
        };
    }

    /**
     * 找回密码
     */
    private void getForgetPwdAction(){
        // Checks run in order and stop at the first failure, each showing one toast: the phone
        // must be exactly 11 characters after trimming (only the length is tested, so a
        // 10-character entry fails), the password must pass RegularExpressionUtil.isPassword, and
        // the confirmation must match it exactly. The code field is sent as entered.
        String phone,pwd,confirmPwd,code;
        phone = phoneEt.getText().toString().trim();
        pwd = pwdEt.getText().toString().trim();
        confirmPwd = confirmPwdEt.getText().toString().trim();
        code = codeEt.getText().toString().trim();

        if(phone.length() != 11){
            ToastUtil.showToast("手机格式不符，请重新输入");
        } else if(!RegularExpressionUtil.isPassword(pwd)) {
            ToastUtil.showToast("请输入6-11位的密码");
        } else if(!pwd.equals(confirmPwd)){
            ToastUtil.showToast("2次密码输入不一致");
        } else {
            CommonRemoteFunction.forgetPwdPost(phone, pwd, code, this, new CommonRemoteFunction.CallBack() {
                @Override
                public void successBackWithString(String result) {
                    // On success the screen closes and returns to the one beneath it.
                    finish();
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.loginTv :
                finish();
                break;
            case R.id.forgetBtn :
                getForgetPwdAction();
                break;
            case R.id.getCodeBtn :
                // The same 11-character length test as the reset form, so no request is sent for a
                // number of the wrong length.
                if(phoneEt.getText().toString().trim().length() != 11){
                    ToastUtil.showToast("手机格式不符，请重新输入");
                } else {
                    CommonRemoteFunction.getCodeAction(phoneEt.getText().toString().trim(), ForgetPwdActivity.this, new CommonRemoteFunction.CallBack() {
                        @Override
                        public void successBackWithString(String result) {
                            // Clicks on the button are blocked from here until onFinish makes it
                            // clickable again.
                            getCodeBtn.setClickable(false);
                            // a second reply restarts the countdown from the full minute
                            countDownTimer.cancel();
                            number = NEXT_MESSAGE_TIME;
                            countDownTimer.start();
                        }
                    });
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so ticks stop updating the button once the activity is destroyed. The field
        // is not cleared, as a code reply that arrives later still uses it.
        countDownTimer.cancel();
    }
}
