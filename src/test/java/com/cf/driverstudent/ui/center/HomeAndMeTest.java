/*
 * Exercises the main screen's home and Me tabs and the screens they lead to, under Robolectric
 * against TestServer. sections, section and rows come from TestServer. The local helpers read the
 * id of the first school in the home tab's schools section (firstSchoolId), pump the main looper
 * until a pull-to-refresh reload reaches a given school (refreshedTo), and give the short class
 * name of the next started activity (opened). Several tests change shared state, such as the
 * user's city, a system property or a password, and the password test restores what it changed for
 * the tests that follow. The last two draw custom views into bitmaps to check how they measure and
 * draw.
 */
package com.cf.driverstudent.ui.center;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.TestServer;
import com.cf.driverstudent.model.dto.SchoolDto;
import com.cf.driverstudent.model.dto.MsgDto;
import com.cf.driverstudent.ui.MainActivity;
import com.cf.driverstudent.ui.me.AblumActivity;
import com.cf.driverstudent.ui.me.MsgDetailActivity;
import com.cf.driverstudent.ui.me.MsgListActivity;
import com.cf.driverstudent.ui.me.SelectLocatedCity;
import com.cf.driverstudent.ui.me.SettingActivity;
import com.cf.driverstudent.ui.school.BindActivity;
import com.cf.driverstudent.ui.school.EditCourseActivity;
import com.cf.driverstudent.ui.school.SchoolListActivity;
import com.cf.driverstudent.ui.start.LoginActivity;
import com.cf.driverstudent.widget.ClockTextView;
import com.cf.driverstudent.widget.ProgressView;
import com.cf.driverstudent.widget.TimeCountView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.cf.driverstudent.TestServer.rows;
import static com.cf.driverstudent.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab and its city, the Me tab and what it opens, notices, the album, settings.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAndMeTest extends TestServer {

    private static String firstSchoolId(MainActivity main) {
        // Section 1 is the schools list. An empty list gives "" so that polling loops can compare
        // ids before any data has arrived without failing on a cast or an index.
        List<?> schools = (List<?>) sections(main).get(1);
        return schools.isEmpty() ? "" : ((SchoolDto) schools.get(0)).getId();
    }

    @Test
    public void homeShowsTheCitysItemsAndReloadsForAnotherCity() throws Exception {
        TestServer.signIn("13800000001");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Five sections mark a complete home load. Every section must be a List, and the schools
        // section must hold two entries for the signed-in user's city.
        waitFor(() -> sections(main).size() == 5);
        for (Object section : sections(main)) {
            assertTrue(section instanceof List);
        }
        assertTrue(((List<?>) sections(main).get(1)).size() == 2);

        main.findViewById(R.id.locationBtn).performClick();
        // The city picker is started for a result. Its intent is kept so the same request can be
        // used when the result is handed back below.
        Intent choose = shadowOf(main).getNextStartedActivityForResult().intent;
        SelectLocatedCity cities = Robolectric.buildActivity(SelectLocatedCity.class, choose).setup().get();
        ListView list = (ListView) cities.findViewById(R.id.lv);
        // The Beijing row is found by the city name it displays. beijing stays -1 if no row shows
        // that name.
        int beijing = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("北京市".equals(((TextView) row.findViewById(R.id.cityTv)).getText().toString())) {
                beijing = i;
            }
        }
        shadowOf(list).performItemClick(beijing);
        waitFor(cities::isFinishing);
        // Picking a city finishes the picker with RESULT_OK and writes the city's code into the
        // user data. The home tab reads that code when it reloads.
        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
        assertEquals("110100", ProjectApplication.getUserData().incity);
        // The result is delivered by hand with no data. The home tab then reloads, and its first
        // school must become id 3, the school seeded for the new city.
        shadowOf(main).receiveResult(choose, Activity.RESULT_OK, null);
        refreshedTo(main, "3");
    }

    /** Waits for the home tab's pull-to-refresh to load the city whose first school has this id. */
    private static void refreshedTo(MainActivity main, String school) throws Exception {
        // the home tab reloads through its pull-to-refresh animation, which needs the clock to move
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds of wall time. Each turn runs at most one queued main-looper
        // task, moves the Robolectric clock 5 ms with SystemClock.sleep so the refresh animation
        // can advance, and sleeps the real thread briefly so background loads can finish.
        while (!firstSchoolId(main).equals(school)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Running a task on an idle looper is skipped, so the loop only advances work that is
            // already queued.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            SystemClock.sleep(5);
            Thread.sleep(1);
        }
    }

    private static String opened(MainActivity main) {
        // The short class name is relative to the app's package, which is why the expected values
        // begin with a dot. getNextStartedActivity consumes the intent, so each click is checked
        // against its own start.
        return shadowOf(main).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void homeSectionsAndItemsOpenTheirScreens() throws Exception {
        TestServer.signIn("13800000001");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> sections(main).size() == 5);
        // section(main, i) gives the view of section i. Tapping a section's title opens its full
        // list, and tapping the first school's picture opens that school's detail.
        View schools = section(main, 1);
        schools.findViewById(R.id.rl_title).performClick();
        assertEquals(".ui.school.SchoolListActivity", opened(main));
        ((android.view.ViewGroup) schools.findViewById(R.id.ll_content)).getChildAt(0).findViewById(R.id.iv_pic).performClick();
        assertEquals(".ui.school.SchoolDetailActivity", opened(main));
        section(main, 2).findViewById(R.id.rl_title).performClick();
        assertEquals(".ui.news.NewsActivity", opened(main));
        View coaches = section(main, 3);
        coaches.findViewById(R.id.rl_title).performClick();
        assertEquals(".ui.school.HotCoachListActivity", opened(main));
        main.findViewById(R.id.tv_search).performClick();
        assertEquals(".ui.news.SearchNewsActivity", opened(main));
    }

    @Test
    public void userWithoutCityGetsTheLocatedCitysItems() throws Exception {
        TestServer.signIn("13800000008");
        // An empty city makes the home tab load the located city's items instead. The test sets
        // the location.city property as the located city and clears it in the finally block, so
        // later tests do not see it.
        ProjectApplication.getUserData().incity = "";
        System.setProperty("location.city", "广州市");
        try {
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            // With the located city set, the first school must be id 4.
            waitFor(() -> sections(main).size() == 5 && firstSchoolId(main).equals("4"));
            // a refresh locates again
            System.setProperty("location.city", "北京市");
            ((PtrFrameLayout) main.findViewById(R.id.ptr_frame)).autoRefresh();
            // autoRefresh starts the pull-to-refresh, which locates again, picks up the new
            // property value, and ends on that city's school 3.
            refreshedTo(main, "3");
        } finally {
            System.clearProperty("location.city");
        }
    }

    @Test
    public void homeLocatingWithTheSchoolListLeavesNoListenerBehind() throws Exception {
        TestServer.signIn("13800000008");
        ProjectApplication.getUserData().incity = "";
        // The controller is kept so that the home activity can be paused, stopped and destroyed
        // later.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> sections(home.get()).size() == 5);
        // the home tab locates again while the school list locates too; settle, as the pull
        // animation needs the clock to move
        ((PtrFrameLayout) home.get().findViewById(R.id.ptr_frame)).autoRefresh(true);
        // Creating a school list here makes it ask for a location while the home tab is still
        // locating, so two requests are pending at the same time.
        Robolectric.buildActivity(SchoolListActivity.class).create();
        settle();
        // The home activity is torn down only after both requests have been given time to run.
        home.pause().stop().destroy();
        // a later fix reaches no listener of the closed home tab
        SchoolListActivity schools = Robolectric.buildActivity(SchoolListActivity.class).setup().get();
        // A school list built after the home activity is gone must still fill its rows.
        waitFor(() -> !rows(schools).isEmpty());
    }

    @Test
    public void meTabShowsTheUserAndOpensItsEntries() throws Exception {
        TestServer.signIn("13800000001");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tv_me).performClick();
        // Switching tabs posts fragment work to the main looper, so the looper is idled before the
        // tab's views are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(ProjectApplication.getUserData().nickname, ((TextView) main.findViewById(R.id.nameTv)).getText().toString());
        TextView friends = (TextView) main.findViewById(R.id.friendTv);
        // The counters arrive in a separate load. The friend text must contain the friend count
        // the server returned.
        waitFor(() -> ProjectApplication.getUserData().msgNumDto != null);
        assertTrue(friends.getText().toString().contains(ProjectApplication.getUserData().msgNumDto.friend));
        TextView bind = (TextView) main.findViewById(R.id.bindTv);
        // For a student, this entry offers to bind a driving school and opens BindActivity.
        assertEquals("绑定驾校", bind.getText().toString());
        bind.performClick();
        assertEquals(BindActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.photoTv).performClick();
        assertEquals(AblumActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.iv_right).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a coach sees the timetable entry instead
        TestServer.signIn("13800000002");
        MainActivity coach = Robolectric.setupActivity(MainActivity.class);
        coach.findViewById(R.id.tv_me).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView timetable = (TextView) coach.findViewById(R.id.bindTv);
        // User 2 is a coach: the same view shows the course-editing label and opens
        // EditCourseActivity instead.
        assertEquals("编辑课程", timetable.getText().toString());
        timetable.performClick();
        assertEquals(EditCourseActivity.class.getName(), shadowOf(coach).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noticesListAndOpenAndTheAlbumShowsMyPosts() throws Exception {
        TestServer.signIn("13800000001");
        MsgListActivity notices = Robolectric.setupActivity(MsgListActivity.class);
        waitFor(() -> !rows(notices).isEmpty());
        ListView list = (ListView) notices.findViewById(R.id.lv_common);
        list.getAdapter().getView(0, null, list).performClick();
        Intent detail = shadowOf(notices).getNextStartedActivity();
        // Opening the first notice passes its href as extra_content.
        assertEquals(((MsgDto) rows(notices).get(0)).href, detail.getStringExtra("extra_content"));
        MsgDetailActivity page = Robolectric.buildActivity(MsgDetailActivity.class, detail).setup().get();
        // The detail screen loads the href it was given into its WebView unchanged.
        assertEquals(detail.getStringExtra("extra_content"),
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        AblumActivity album = Robolectric.setupActivity(AblumActivity.class);
        waitFor(() -> !rows(album).isEmpty());
        // The album must show as many posts as the server returns on the first page for user 1.
        assertEquals(TestServer.post("circle/getCircleList", "uid", "1", "page", "1").getJSONArray("data").length(), rows(album).size());
    }

    private static void changePassword(SettingActivity settings, String old, String newPwd, String confirm) {
        ((EditText) settings.findViewById(R.id.oldPwdEt)).setText(old);
        ((EditText) settings.findViewById(R.id.newPwdEt)).setText(newPwd);
        ((EditText) settings.findViewById(R.id.confirmPwdEt)).setText(confirm);
        // The three password fields are filled and the submit view is tapped. Each outcome is
        // reported as a toast.
        settings.findViewById(R.id.repairTv).performClick();
    }

    @Test
    public void passwordChangeChecksTheOldOneAndSignOutReturnsToSignIn() throws Exception {
        TestServer.signIn("13800000004");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        changePassword(settings, "123456", "654321", "654322");
        // A confirmation that does not match, and a 5-character password, are both rejected
        // locally, so their toasts are already there. A wrong old password and a successful change
        // go through the server, so those toasts are awaited.
        assertEquals("2次密码输入不一致", ShadowToast.getTextOfLatestToast());
        changePassword(settings, "123456", "12345", "12345");
        assertEquals("请输入6-11位的密码", ShadowToast.getTextOfLatestToast());
        changePassword(settings, "000000", "654321", "654321");
        TestServer.waitForToast("原密码错误");
        changePassword(settings, "123456", "654321", "654321");
        TestServer.waitForToast("修改成功");

        settings.findViewById(R.id.exitBtn).performClick();
        // Signing out clears the user data, finishes the main activity and starts the login screen
        // from the application context.
        assertNull(ProjectApplication.getUserData());
        assertTrue(main.isFinishing());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) again.findViewById(R.id.phoneEt)).setText("13800000004");
        ((EditText) again.findViewById(R.id.pwdEt)).setText("654321");
        again.findViewById(R.id.loginBtn).performClick();
        // Signing in with the new password succeeds, which finishes the login screen.
        waitFor(again::isFinishing);
        // put it back for the other tests
        TestServer.post("customer/updatePassword", "uid", "4", "password", "654321", "newPassword", "123456");
    }

    @Test
    public void lessonWidgetsDraw() {
        Activity activity = Robolectric.setupActivity(LoginActivity.class);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // Each view is measured within an at-most bound of 400 px, laid out at its measured size
        // and drawn into one shared bitmap. Only ClockTextView is allowed to measure zero wide.
        for (View view : new View[]{new TimeCountView(activity), new ProgressView(activity), new ClockTextView(activity)}) {
            view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(new Canvas(bitmap));
            assertTrue(view.getMeasuredWidth() > 0 || view instanceof ClockTextView);
        }
    }

    /** A gauge twice the reference width (288 from the 110px arrow), measured at these heights in turn. */
    private static Bitmap gauge(Activity activity, int... heights) {
        TimeCountView view = new TimeCountView(activity);
        for (int height : heights) {
            // 576 is twice the 288 px reference width. Both measures are EXACTLY, so every pass
            // fixes the size, and the last height in the list decides the final layout.
            view.measure(View.MeasureSpec.makeMeasureSpec(576, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        }
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // The view is drawn once, after all the measure passes. Comparing two gauges therefore
        // shows whether an earlier measure pass changes what is drawn.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void timeCountGaugeIsCentredAndAnotherMeasureLeavesNoTrace() {
        Activity activity = Robolectric.setupActivity(LoginActivity.class);
        // @GraphicsMode NATIVE makes Robolectric really rasterise the drawing, so the pixels can
        // be inspected.
        Bitmap gauge = gauge(activity, 345);
        // the ring's white rest (nothing else is white) lies evenly about the middle
        int left = gauge.getWidth(), right = -1;
        // Every pixel is scanned for pure white, and the leftmost and rightmost white columns are
        // kept.
        for (int x = 0; x < gauge.getWidth(); x++) {
            for (int y = 0; y < gauge.getHeight(); y++) {
                if (gauge.getPixel(x, y) == Color.WHITE) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        assertTrue(left < right);
        // A centred shape has left + right equal to width - 1, within 2. For example, at 576 px
        // wide, columns 100 and 475 add up to 575.
        assertEquals(gauge.getWidth() - 1, left + right, 2);
        // A gauge measured first at 400 and then at 345 must be pixel-identical to one measured
        // only at 345.
        assertTrue(gauge(activity, 400, 345).sameAs(gauge));
    }
}
