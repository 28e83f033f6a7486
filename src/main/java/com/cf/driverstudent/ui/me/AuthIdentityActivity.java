/*
 * Runs real-name verification with a name, an ID number and two ID photos. initUploadView sizes
 * the two photo slots, then picks a mode from the stored user's attestation code: submit mode for
 * "0", "3" or any other value, look mode for "1" and "2". In submit mode, tapping a photo records
 * the side in type and opens the picker dialog. getPic uploads the chosen file and stores the
 * returned path in the matching URL field. The header action validates all four inputs, posts
 * them, marks the local user as under review ("2") and closes; look mode hides that action and
 * locks the text fields.
 */
package com.cf.driverstudent.ui.me;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.model.common.Config;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.model.remote.CommonRemoteFunction;
import com.cf.driverstudent.ui.template.BaseUpLoadActivity;
import com.cf.driverstudent.util.DensityUtil;
import com.cf.driverstudent.util.ToastUtil;
import com.easemob.easeui.domain.User;

import java.io.File;

import net.tsz.afinal.http.AjaxParams;

public class AuthIdentityActivity extends BaseUpLoadActivity implements View.OnClickListener, BaseUpLoadActivity.HandlePicListener {

    /**
     * Values for type, telling the upload callback which slot gets the returned path and image.
     */
    private static final int TYPE_POSITIVE = 1;
    private static final int TYPE_NEGATIVE = 2;

    /**
     * Screen modes chosen from the attestation code. Submit allows editing and sending; look only
     * displays.
     */
    private static final int INTENT_TYPE_SUBMIT = 3; // 提交
    private static final int INTENT_TYPE_LOOK = 4; // 查看
    private TextView authTv;
    private EditText nameEt, numEt;

    private ImageView positiveIv, negativeIv;
    private String positiveUrl, negativeUrl;
    /**
     * Last tapped photo slot. It is read when the upload finishes, so tapping the other slot
     * before then routes the result to that slot.
     */
    private int type;

    public AuthIdentityActivity() {
        super(R.layout.auth_identity_actity);
    }

    private int intentType;

    @Override
    public void initUploadView() {

        titleTv.setText("实名认证");
        rightTv.setText("申请认证");
        // Inherited fields set to 180 and 120, the same 3:2 shape the photo slots are given below.
        mCutWidth = 180;
        mCutHeight = 120;
        rightTv.setVisibility(View.VISIBLE);
        authTv = (TextView) findViewById(R.id.authTv);
        nameEt = (EditText) findViewById(R.id.nameEt);
        numEt = (EditText) findViewById(R.id.numEt);
        positiveIv = (ImageView) findViewById(R.id.positiveIv);
        negativeIv = (ImageView) findViewById(R.id.negativeIv);
        // Two slots share the screen width minus 50dp. Example: a 1080px display and a 150px
        // margin give (1080-150)/2 = 465px wide, and height 465/3*2 = 155*2 = 310px. The integer
        // division happens before the multiply.
        int width = (ProjectApplication.DISPLAY_WID - DensityUtil.dip2px(50)) / 2;
        positiveIv.getLayoutParams().width = width;
        negativeIv.getLayoutParams().width = width;
        positiveIv.getLayoutParams().height = width / 3 * 2;
        negativeIv.getLayoutParams().height = width / 3 * 2;

        User user = ProjectApplication.getUserData();
        // Comparing from the literal side means a null attestation does not throw; it falls
        // through to the final else and opens in submit mode.
        if ("0".equals(user.attestation)) {
            authTv.setText("未认证");
            intentType = INTENT_TYPE_SUBMIT;
        } else if ("1".equals(user.attestation)) {
            authTv.setText("已认证");
            intentType = INTENT_TYPE_LOOK;
        } else if ("2".equals(user.attestation)) {
            authTv.setText("认证审核中");
            intentType = INTENT_TYPE_LOOK;
        } else if ("3".equals(user.attestation)) {
            authTv.setText("认证失败,请重新提交");
            intentType = INTENT_TYPE_SUBMIT;
        } else {
            authTv.setText("未认证");
            intentType = INTENT_TYPE_SUBMIT;
        }

        switch (intentType) {
            case INTENT_TYPE_SUBMIT:


                // Photo and submit listeners are attached only in submit mode, so in look mode
                // tapping the photos does nothing.
                positiveIv.setOnClickListener(this);
                negativeIv.setOnClickListener(this);
                rightTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = nameEt.getText().toString().trim();
                        String num = numEt.getText().toString().trim();
                        // Checks run in order and stop at the first empty value. Both photo URLs are set
                        // only by a finished upload.
                        if (TextUtils.isEmpty(name)) {
                            ToastUtil.showToast("姓名不能为空");
                        } else if (TextUtils.isEmpty(num)) {
                            ToastUtil.showToast("身份证号不能为空");
                        } else if (TextUtils.isEmpty(positiveUrl)) {
                            ToastUtil.showToast("请先上传正面照");
                        } else if (TextUtils.isEmpty(negativeUrl)) {
                            ToastUtil.showToast("请先上传背面照");
                        } else {
                            AjaxParams ajaxParams = new AjaxParams();
                            ajaxParams.put("id", ProjectApplication.getUserData().getId());
                            ajaxParams.put("truename", name);
                            ajaxParams.put("idcard", num);
                            ajaxParams.put("positive", positiveUrl);
                            ajaxParams.put("opposite", negativeUrl);
                            CommonRemoteFunction.authIdentityRequest(ajaxParams, AuthIdentityActivity.this, new CommonRemoteFunction.CallBack() {
                                @Override
                                public void successBackWithString(String result) {
                                    // The stored user is updated locally so the next visit opens
                                    // in look mode as "under review" without refetching.
                                    User oldUser = ProjectApplication.getUserData();
                                    oldUser.attestation = "2";
                                    ProjectApplication.setUserData(oldUser);
                                    finish();
                                }
                            });
                        }

                    }
                });
                break;
            case INTENT_TYPE_LOOK:
                rightTv.setVisibility(View.GONE);
                // Clearing both focus flags keeps the keyboard from opening, so the name and
                // number can be read but not edited.
                nameEt.setFocusable(false);
                nameEt.setFocusableInTouchMode(false);
                numEt.setFocusable(false);
                numEt.setFocusableInTouchMode(false);
                break;
        }
    }

    @Override
    public void getUploadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positiveIv:
                type = TYPE_POSITIVE;
                showDialog();
                break;
            case R.id.negativeIv:
                type = TYPE_NEGATIVE;
                showDialog();
                break;
        }
    }

    @Override
    public void getPic(Bitmap bitmap, final String head, Uri uri) {
        // Posting to a main-looper Handler starts the upload on the UI thread, whichever thread
        // getPic is called from.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                upLoadPic(head, 0, new CommonRemoteFunction.CallBack() {
                    @Override
                    public void successBackWithString(String result) {
                        // The path is stored exactly as returned for the submit request. It is
                        // displayed by prefixing the image host and "/uploads".
                        switch (type) {
                            case TYPE_POSITIVE:
                                positiveUrl = result;
                                ImageLoaderFactory.getImageLoader().displayImage(Config.UPLOAD_IMAGE_HEAD + "/uploads" + result, positiveIv, ImageLoaderFactory.generateRoundImage
                                        (R.drawable.default_image_small));
                                break;
                            case TYPE_NEGATIVE:
                                negativeUrl = result;
                                ImageLoaderFactory.getImageLoader().displayImage(Config.UPLOAD_IMAGE_HEAD + "/uploads" + result, negativeIv, ImageLoaderFactory.generateRoundImage
                                        (R.drawable.default_image_small));
                                break;
                        }
                        // The local file at head is deleted only inside this success callback,
                        // after the slot has been filled.
                        deleteFile(new File(head));
                    }
                });
            }
        });
    }
}
