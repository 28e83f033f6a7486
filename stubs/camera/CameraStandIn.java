// Stand-in for the phone's camera and its preview frames, which a QR scanner reads. The "device"
// is this machine's settings: while started, every 200 ms it reads the image file named by the
// system property camera.image (a PNG or JPEG path), decodes it with BitmapFactory and hands it
// to the callback on the main looper as the current preview frame. No property, no file or a
// file that does not decode: no frame that time, and it goes on looking until stop().
package camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class CameraStandIn {
    public static final String IMAGE_PROPERTY = "camera.image";
    private static final long FRAME_INTERVAL_MS = 200;

    public interface FrameCallback {
        /** A preview frame, on the main looper. */
        void onFrame(Bitmap frame);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FrameCallback callback;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (callback == null) {
                return;
            }
            // Scheduled first, so a callback that stops the camera also cancels this.
            mainHandler.postDelayed(this, FRAME_INTERVAL_MS);
            Bitmap frame = readFrame();
            if (frame != null) {
                callback.onFrame(frame);
            }
        }
    };

    /** Starts delivering frames to callback; a second start only changes the callback. */
    public void start(FrameCallback callback) {
        boolean running = this.callback != null;
        this.callback = callback;
        if (!running && callback != null) {
            mainHandler.post(nextFrame);
        }
    }

    /** Safe when never started. */
    public void stop() {
        callback = null;
        mainHandler.removeCallbacks(nextFrame);
    }

    private static Bitmap readFrame() {
        String path = System.getProperty(IMAGE_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        // Read whole and decoded from memory: decodeFile's file-descriptor path is not needed.
        try {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            return null;
        }
    }
}
