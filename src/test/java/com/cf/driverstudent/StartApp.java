/*
 * Looks the launcher up through the package manager rather than a class name, so it follows the
 * manifest; the screenshot and the printed texts come from the same decor view.
 */
package com.cf.driverstudent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): starts the API server stand-in, then the app under Robolectric
 * from its manifest (ProjectApplication, then the launcher activity), writes target/start.png and
 * prints the texts the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startServer() throws Exception {
        System.out.println("API server stand-in at " + TestServer.start().baseUrl());
    }

    @Test
    public void start() throws Exception {
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and the lines after it depend on an intent with a component.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and making it visible, so the
        // decor view has been laid out and has a size.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a width or height of 0, so this relies on the layout done by
        // setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(launcher.getSimpleName() + " (target/start.png) shows:");
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView is shown by its hint in brackets; with no hint either, the
            // concatenation yields "[null]", which the next line skips.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!shown.equals("[null]")) {
                System.out.println("  " + shown);
            }
        } else if (view instanceof ViewGroup) {
            // Depth-first, children in order, so texts print in the order of the view tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
