package com.cf.driverstudent.ui.me;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.ui.template.BaseActivity;
import com.cf.driverstudent.util.DensityUtil;
import com.cf.driverstudent.util.ToastUtil;
import com.easemob.easeui.domain.User;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import net.tsz.afinal.annotation.view.ViewInject;

import java.util.EnumMap;
import java.util.Map;

/**
 * "My QR code": the signed-in user's code, CODE_PREFIX followed by the user's id. CaptureActivity
 * reads it back: a friend's scan opens this user's page, and a student's lesson scan of a coach's
 * code names that coach.
 */
public class GenerateCodeActivity extends BaseActivity {
    /** Marks a scanned text as this app's user code; the user's id follows it. */
    public static final String CODE_PREFIX = "driverstudent:user:";

    @ViewInject(id = R.id.nameTv)
    TextView nameTv;
    @ViewInject(id = R.id.codeIv)
    ImageView codeIv;

    private User user;

    public GenerateCodeActivity() {
        super(R.layout.activity_generate_code);
    }

    @Override
    protected void getData() {
        user = ProjectApplication.getUserData();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        titleTv.setText("我的二维码");
        nameTv.setText(TextUtils.isEmpty(user.nickname) ? user.username : user.nickname);
        try {
            codeIv.setImageBitmap(encode(CODE_PREFIX + user.getId(), DensityUtil.dip2px(240)));
        } catch (WriterException e) {
            ToastUtil.showToast("二维码生成失败");
        }
    }

    /** A black-on-white QR code of text, size by size pixels. */
    private static Bitmap encode(String text, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
