/*
 * Runs the sign-up screen, collecting name, gender, phone number, verification code and password
 * and posting them to the server. initView binds the views and builds a 60-second countdown that
 * spaces out code requests, and onClick routes the code button, the gender picker, the submit
 * button and the login link. The gender choice comes from a dialog whose result is written to
 * genderContentTv and remembered in lastGenderPosition, and registerAction reads the gender back
 * from that text view. A successful registration closes the screen, and onDestroy cancels and
 * drops the timer.
 */
package com.cf.driverstudent.ui.start;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.chat.widget.CommonDialog;
import com.cf.driverstudent.model.remote.CommonRemoteFunction;
import com.cf.driverstudent.ui.template.BaseActivity;
import com.cf.driverstudent.util.RegularExpressionUtil;
import com.cf.driverstudent.util.ToastUtil;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    private TextView loginTv,phoneTv,pwdTv,genderTv,genderContentTv,nameTv,codeTv;
    private EditText phoneEt,pwdEt,nameEt,codeEt;
    private Button registerBtn,getCodeBtn;
    private ImageButton genderBtn;
    private CommonDialog genderDialog;
    /**
     * Gender labels in dialog order; indexes 0 and 1 match the cases in the dialog callback.
     */
    private String [] genderArr;
    /**
     * number is the seconds shown on the resend button; it starts at NEXT_MESSAGE_TIME, and each
     * start of the countdown and onFinish reset it to that value.
     */
    private int NEXT_MESSAGE_TIME = 60 , number = NEXT_MESSAGE_TIME;
    private CountDownTimer countDownTimer;

    /**
     * Index of the last gender picked, handed to the next dialog; before any pick it is 0, the int
     * default.
     */
    private int lastGenderPosition;

    public RegisterActivity() {
        super(R.layout.activity_register , false);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        genderArr = new String []{"男" , "女"};
        phoneEt = (EditText)findViewById(R.id.phoneEt);
        codeEt = (EditText)findViewById(R.id.codeEt);
        pwdEt = (EditText)findViewById(R.id.pwdEt);
        nameEt = (EditText)findViewById(R.id.nameEt);
        registerBtn = (Button)findViewById(R.id.registerBtn);
        getCodeBtn = (Button)findViewById(R.id.getCodeBtn);
        genderBtn = (ImageButton)findViewById(R.id.genderBtn);
        nameTv = (TextView)findViewById(R.id.nameTv);
        genderTv = (TextView)findViewById(R.id.genderTv);
        genderContentTv = (TextView)findViewById(R.id.genderContentTv);
        phoneTv = (TextView)findViewById(R.id.phoneTv);
        codeTv = (TextView)findViewById(R.id.codeTv);
        pwdTv = (TextView)findViewById(R.id.pwdTv);
        loginTv = (TextView)findViewById(R.id.loginTv);


        // After the first layout, the password, gender and name labels take phoneTv's width so the
        // fields line up; the listener then removes itself so this runs only once.
        phoneTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                pwdTv.setWidth(phoneTv.getWidth());
                genderTv.setWidth(phoneTv.getWidth());
                nameTv.setWidth(phoneTv.getWidth());
                phoneTv.getViewTreeObserver().removeGlobalOnLayoutListener(this);//结束监听
            }
        });

        genderBtn.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        loginTv.setOnClickListener(this);

        //设置倒计时
        countDownTimer = new CountDownTimer(NEXT_MESSAGE_TIME * 1000, 1000) {
            // Each tick lowers number and then shows it, so a fresh 60-second run reads 59s first;
            // onFinish restores the label, re-enables the button and resets number.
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
     * 注册
     */
    private void registerAction(){
        // Fields are trimmed and checked in order, stopping at the first failure with one toast:
        // name not empty, gender chosen (genderContentTv stays empty until the dialog returns a
        // pick), phone exactly 11 characters, code not empty, then
        // RegularExpressionUtil.isPassword. For example, a filled form with a 10-character phone
        // never reaches the code or password checks.
        String name,gender,phone,pwd,code;
        name = nameEt.getText().toString().trim();
        gender = genderContentTv.getText().toString().trim();
        phone = phoneEt.getText().toString().trim();
        pwd = pwdEt.getText().toString().trim();
        code = codeEt.getText().toString().trim();

        if(TextUtils.isEmpty(name)){
            ToastUtil.showToast("请输入您的姓名");
        } else if(TextUtils.isEmpty(gender)){
            ToastUtil.showToast("请选择您的性别");
        } else if(phone.length() != 11){
            ToastUtil.showToast("手机格式不符，请重新输入");
        } else if(code.length() == 0){
            ToastUtil.showToast("验证码输入错误，请重新输入");
        } else if(!RegularExpressionUtil.isPassword(pwd)){
            ToastUtil.showToast("请输入6-11位的密码");
        } else {
            // The gender is sent as the label text shown on screen, one of the genderArr values.
            CommonRemoteFunction.registerPost(name, gender, phone, pwd, code, this, new CommonRemoteFunction.CallBack() {
                @Override
                public void successBackWithString(String result) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.getCodeBtn :
                if(phoneEt.getText().toString().trim().length() != 11){
                    ToastUtil.showToast("手机格式不符，请重新输入");
                } else {
                    // Sends the trimmed phone; only the server's success reply locks the button
                    // and starts the countdown, so without that reply the button stays as it was.
                    CommonRemoteFunction.getCodeAction(phoneEt.getText().toString().trim(), RegisterActivity.this, new CommonRemoteFunction.CallBack() {
                        @Override
                        public void successBackWithString(String result) {
                            getCodeBtn.setClickable(false);
                            // a second reply restarts the countdown from the full minute
                            countDownTimer.cancel();
                            number = NEXT_MESSAGE_TIME;
                            countDownTimer.start();
                        }
                    });
                }

                break;
            case R.id.loginTv :
                finish();
                break;
            case R.id.genderBtn :
                // A new dialog is built on each click and opened with lastGenderPosition; the
                // chosen index is remembered and mapped to its label, and an index other than 0 or
                // 1 changes only lastGenderPosition.
                genderDialog = new CommonDialog(RegisterActivity.this , genderArr , lastGenderPosition) {
                    @Override
                    public void backWithPosition(int position) {
                        lastGenderPosition = position;
                        switch (position){
                            case 0 :
                                genderContentTv.setText("男");
                                break;
                            case 1 :
                                genderContentTv.setText("女");
                                break;
                        }
                    }
                };
                genderDialog.show();
                break;
            case R.id.registerBtn :
                registerAction();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(countDownTimer != null){
            // Cancelling stops ticks from touching the button after the screen is gone.
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
