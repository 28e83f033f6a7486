package com.cf.driverstudent.widget.zbar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.TestServer;
import com.cf.driverstudent.ui.me.GenerateCodeActivity;
import com.cf.driverstudent.ui.me.PersonMsgComplexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

import static com.cf.driverstudent.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user's QR code, as GenerateCodeActivity shows it, scanned by CaptureActivity through the
 * camera stand-in, opens that user, or, scanned from the Me tab's lesson entry, starts the lesson
 * booked with that coach.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest extends TestServer {

    /** Shows the user's code in GenerateCodeActivity and holds it in front of the camera stand-in. */
    private static void showCodeOf(String phone) throws Exception {
        TestServer.signIn(phone);
        GenerateCodeActivity code = Robolectric.setupActivity(GenerateCodeActivity.class);
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.codeIv)).getDrawable()).getBitmap();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("camera.image", file.getPath());
    }

    @Test
    public void scanningAUsersCodeOpensThatUser() throws Exception {
        showCodeOf("13800000008");
        try {
            TestServer.signIn("13800000001");
            CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, new Intent().putExtra("type", CaptureActivity.TYPE_ADD_FRIEND)).setup().get();
            waitFor(scan::isFinishing);
            Intent profile = shadowOf(scan).getNextStartedActivity();
            assertEquals(PersonMsgComplexActivity.class.getName(), profile.getComponent().getClassName());
            assertEquals("8", profile.getStringExtra("extra_content"));
            assertEquals(PersonMsgComplexActivity.PERSON_MSG_TYPE.OTHER_MSG_TYPE, profile.getSerializableExtra("extra_type"));
        } finally {
            System.clearProperty("camera.image");
        }
    }

    @Test
    public void scanningTheCoachsCodeStartsTheLessonBookedWithHimOnce() throws Exception {
        // the clock is read in a zone where it is now nine o'clock, so that a lesson booked for
        // 10:00 today may be started, whatever the hour on this machine
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(9 - LocalDateTime.now(ZoneOffset.UTC).getHour())));
        try {
            assertTrue(TestServer.post("order/createOrder", "uid", "8", "iid", "4", "date", LocalDate.now().toString(),
                    "time", "10", "subject", "1").getBoolean("success"));
            showCodeOf("13800000004");
            TestServer.signIn("13800000008");
            Intent start = new Intent().putExtra("type", CaptureActivity.TYPE_START_LESSON);
            CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, start).setup().get();
            TestServer.waitForToast("开始上课");
            assertTrue(scan.isFinishing());

            Robolectric.buildActivity(CaptureActivity.class, start).setup();
            TestServer.waitForToast("该课程已开始");
        } finally {
            TimeZone.setDefault(zone);
            System.clearProperty("camera.image");
        }
    }
}
