package com.cf.driverstudent;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.cf.driverstudent.adapter.BaseListAdapter;
import com.cf.driverstudent.adapter.CenterAdapter;
import com.cf.driverstudent.ui.MainActivity;
import com.cf.driverstudent.ui.start.LoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import net.tsz.afinal.FinalHttp;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share. Starts the API server stand-in once per test run and points the app's
 * Config at it (before the app's classes load); waits for callbacks by idling the main looper;
 * signs in as a person would. Test classes extend it, which starts the server before their tests
 * and settles each test's requests after it.
 */
public abstract class TestServer {
    private static ApiServer server;

    public static synchronized ApiServer start() throws Exception {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("driverstudent.server", server.baseUrl());
            System.setProperty("wxpay.server", server.baseUrl());
        }
        return server;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        start();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Lets the requests a test sent finish and their callbacks run before the test ends, so that
     * none reaches the next test, whose application has no signed-in user yet.
     */
    @After
    public void settle() throws Exception {
        Field worker = FinalHttp.class.getDeclaredField("EXECUTOR");
        worker.setAccessible(true);
        ExecutorService requests = (ExecutorService) worker.get(null);
        // a few rounds, as a callback may send a follow-up request
        for (int round = 0; round < 3; round++) {
            requests.submit(() -> { }).get(10, TimeUnit.SECONDS);
            // the clock moves on while tasks run, so that a pull-to-refresh animation can end
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                SystemClock.sleep(1);
            }
        }
    }

    public static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Signs in on the sign-in screen with the seeded password. */
    public static void signIn(String phone) throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.phoneEt)).setText(phone);
        ((EditText) login.findViewById(R.id.pwdEt)).setText("123456");
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(login::isFinishing);
        // the main screen it opened is not what the caller looks for next
        shadowOf(login).getNextStartedActivity();
    }

    /** The home page's sections: banner, schools, news, coaches, videos. */
    public static List<?> sections(MainActivity main) {
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.rv);
        return ((CenterAdapter) rv.getAdapter()).getData();
    }

    /** The home page's section at position, bound as the list shows it. */
    public static View section(MainActivity main, int position) {
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.rv);
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Posts a form to the stand-in directly (to set up data) and returns its reply. */
    public static JSONObject post(String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /** The rows a list or grid screen shows (lv_common or gv_common), without headers. */
    public static List<Object> rows(android.app.Activity activity) {
        AbsListView list = (AbsListView) activity.findViewById(R.id.lv_common);
        if (list == null) {
            list = (AbsListView) activity.findViewById(R.id.gv_common);
        }
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof BaseListAdapter) {
            return new ArrayList<Object>(((BaseListAdapter<?>) adapter).getData());
        }
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null) {
                rows.add(adapter.getItem(i));
            }
        }
        return rows;
    }

    /** Scrolls a list screen to its end, which loads the next page. */
    public static void scrollToEnd(android.app.Activity activity) {
        AbsListView list = (AbsListView) activity.findViewById(R.id.lv_common);
        list.setSelection(list.getCount() - 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        ((AbsListView.OnScrollListener) activity).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A small picture file, as the system's picker would hand it in. */
    public static Uri picture(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color == 0 ? Color.RED : color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
