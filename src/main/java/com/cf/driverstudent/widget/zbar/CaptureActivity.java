package com.cf.driverstudent.widget.zbar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.model.net.NetUtil;
import com.cf.driverstudent.model.net.ProjectAjaxCallBack;
import com.cf.driverstudent.ui.me.GenerateCodeActivity;
import com.cf.driverstudent.ui.me.PersonMsgComplexActivity;
import com.cf.driverstudent.ui.template.BaseActivity;
import com.cf.driverstudent.util.IntentUtil;
import com.cf.driverstudent.util.ToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

import camera.CameraStandIn;

/**
 * QR scanner. It shows the camera's frames and decodes each one until a code made by
 * GenerateCodeActivity is found, then acts on it itself: with "type" 333 it opens that user's
 * page; with 222 the code is the coach's and a lesson with that coach is started. Any other code
 * is refused with a toast and scanning goes on.
 */
public class CaptureActivity extends BaseActivity implements CameraStandIn.FrameCallback {
    /** "type": the scanned user is opened, to be added as a friend. */
    public static final int TYPE_ADD_FRIEND = 333;
    /** "type": the scanned coach's lesson is started. */
    public static final int TYPE_START_LESSON = 222;

    @ViewInject(id = R.id.preview_view)
    ImageView previewView;

    private int type;
    private final CameraStandIn camera = new CameraStandIn();
    private final QRCodeReader reader = new QRCodeReader();
    private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    /** Set once a code has been taken; no more frames are read after that. */
    private boolean handled;
    /** The last refused text, so a code held in front of the camera is refused once. */
    private String lastRefused;

    public CaptureActivity() {
        super(R.layout.qr_code_scan);
    }

    @Override
    protected void getData() {
        type = getIntent().getIntExtra("type", TYPE_ADD_FRIEND);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        titleTv.setText("扫一扫");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!handled) {
            camera.start(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        camera.stop();
    }

    @Override
    public void onFrame(Bitmap frame) {
        if (handled) {
            return;
        }
        previewView.setImageBitmap(frame);
        String text = decode(frame);
        if (text == null) {
            return;
        }
        String id = text.startsWith(GenerateCodeActivity.CODE_PREFIX)
                ? text.substring(GenerateCodeActivity.CODE_PREFIX.length()) : "";
        if (TextUtils.isEmpty(id)) {
            if (!text.equals(lastRefused)) {
                lastRefused = text;
                ToastUtil.showToast("无法识别的二维码");
            }
            return;
        }
        handled = true;
        camera.stop();
        if (type == TYPE_START_LESSON) {
            startLesson(id);
        } else {
            Intent intent = new Intent(this, PersonMsgComplexActivity.class);
            intent.putExtra(ProjectApplication.EXTRA_CONTENT, id);
            intent.putExtra(ProjectApplication.EXTRA_TYPE, PersonMsgComplexActivity.PERSON_MSG_TYPE.OTHER_MSG_TYPE);
            IntentUtil.startIntent(this, intent);
            finish();
        }
    }

    /** The QR code's text in frame, or null when the frame holds none. */
    private String decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /** Starts the lesson of the signed-in student (uid) with the scanned coach (iid). */
    private void startLesson(String coachId) {
        AjaxParams params = new AjaxParams();
        params.put("uid", ProjectApplication.getUserData().getId());
        params.put("iid", coachId);
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.START_COUNT, params,
                new ProjectAjaxCallBack("", this, true) {

                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        // A refusal is shown by getStatus from the reply's error_msg.
                        JSONObject jo = NetUtil.getJsonObject(o.toString());
                        if (NetUtil.getStatus(jo)) {
                            ToastUtil.showToast("开始上课");
                        }
                        finish();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        finish();
                    }
                });
    }
}
