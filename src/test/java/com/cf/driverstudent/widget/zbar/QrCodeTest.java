package com.cf.driverstudent.widget.zbar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.TestServer;
import com.cf.driverstudent.ui.me.GenerateCodeActivity;
import com.cf.driverstudent.ui.me.PersonMsgComplexActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static com.cf.driverstudent.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user's QR code, as GenerateCodeActivity shows it, scanned by CaptureActivity through the
 * camera stand-in, opens that user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @After
    public void settle() throws Exception {
        TestServer.settle();
    }

    @Test
    public void scanningAUsersCodeOpensThatUser() throws Exception {
        TestServer.signIn("13800000008");
        GenerateCodeActivity code = Robolectric.setupActivity(GenerateCodeActivity.class);
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.codeIv)).getDrawable()).getBitmap();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("camera.image", file.getPath());
        try {
            TestServer.signIn("13800000001");
            CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, new Intent().putExtra("type", 333)).setup().get();
            waitFor(scan::isFinishing);
            Intent profile = shadowOf(scan).getNextStartedActivity();
            assertEquals(PersonMsgComplexActivity.class.getName(), profile.getComponent().getClassName());
            assertEquals("8", profile.getStringExtra("extra_content"));
            assertEquals(PersonMsgComplexActivity.PERSON_MSG_TYPE.OTHER_MSG_TYPE, profile.getSerializableExtra("extra_type"));
        } finally {
            System.clearProperty("camera.image");
        }
    }
}
