/*
 * Drives the school-binding screen and a coach's timetable editor under Robolectric, signing in
 * through TestServer first so each screen loads that user's data. The binding test reads the
 * submit button's label as its state. It tries an unknown code, then a known one, then unbinds
 * with the same button. The timetable test opens the editor on tomorrow's page through tomorrow().
 * It polls hour11 until the 11:00 cell shows the expected label, then rebuilds the editor to check
 * that a change was kept.
 */
package com.cf.driverstudent.ui.school;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.cf.driverstudent.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

/**
 * Binding the user's school by its code, and a coach's timetable.
 */
@RunWith(RobolectricTestRunner.class)
public class BindAndTimetableTest extends TestServer {

    @Test
    public void bindingByCodeShowsTheSchoolAndUnbindingClearsIt() throws Exception {
        TestServer.signIn("13800000009");
        BindActivity bind = Robolectric.setupActivity(BindActivity.class);
        TextView submit = (TextView) bind.findViewById(R.id.tv_submit);
        // Waits for the bind label before typing, so the clicks below start from the unbound
        // state.
        waitFor(() -> submit.getText().toString().equals("绑定驾校"));

        ((EditText) bind.findViewById(R.id.et_bind)).setText("NOPE00");
        submit.performClick();
        // An unknown code brings the server's message as a toast, and the button keeps its bind
        // label.
        TestServer.waitForToast("驾校编码不存在");
        assertEquals("绑定驾校", submit.getText().toString());

        ((EditText) bind.findViewById(R.id.et_bind)).setText("SH1002");
        submit.performClick();
        // A known code flips the button to the unbind label, stores dsid "2" on the user and
        // disables the code field.
        waitFor(() -> submit.getText().toString().equals("解绑驾校"));
        assertEquals("上海徐汇驾校", ((TextView) bind.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("2", ProjectApplication.getUserData().dsid);
        assertEquals(false, bind.findViewById(R.id.et_bind).isEnabled());

        // The same button now unbinds: dsid goes back to empty and the location row is hidden.
        submit.performClick();
        waitFor(() -> submit.getText().toString().equals("绑定驾校"));
        assertEquals("", ProjectApplication.getUserData().dsid);
        assertEquals(View.GONE, bind.findViewById(R.id.rl_location).getVisibility());
    }

    /**
     * The label of 11:00 in the coach's grid, once tomorrow is shown: its 08:00 is still to come,
     * so it is not greyed out as today's is.
     */
    private static String hour11(GridView grid) {
        // Renders cell 0 (08:00) fresh through the adapter. If its time text is not black, the
        // grid still shows today's greyed hours, so "" is returned and waitFor keeps polling.
        View first = grid.getAdapter().getView(0, null, grid);
        if (((TextView) first.findViewById(R.id.cv_time)).getCurrentTextColor() != Color.BLACK) {
            return "";
        }
        // Index 3 is 11:00 when cells run hourly from 08:00 at index 0: 0→08, 1→09, 2→10, 3→11.
        return ((TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.tv_info)).getText().toString();
    }

    private static EditCourseActivity tomorrow() throws Exception {
        EditCourseActivity edit = Robolectric.setupActivity(EditCourseActivity.class);
        ViewPager pager = (ViewPager) edit.findViewById(R.id.vp);
        // Page 1 of the pager is tomorrow; page 0 is today.
        pager.setCurrentItem(1);
        return edit;
    }

    @Test
    public void coachClosesAndOpensAnHourAndTheChangeIsKept() throws Exception {
        TestServer.signIn("13800000004");
        EditCourseActivity edit = tomorrow();
        GridView grid = (GridView) edit.findViewById(R.id.gv_time);
        waitFor(() -> hour11(grid).equals("已开课"));
        // Clicking cell 3 selects the 11:00 slot, which the cancel button then closes.
        grid.getAdapter().getView(3, null, grid).performClick();
        edit.findViewById(R.id.tv_cancel).performClick();
        TestServer.waitForToast("停课成功");
        waitFor(() -> hour11(grid).equals("已停课"));

        // A freshly built activity loads again, so the closed label here shows the change outlived
        // the first screen.
        EditCourseActivity again = tomorrow();
        GridView kept = (GridView) again.findViewById(R.id.gv_time);
        waitFor(() -> hour11(kept).equals("已停课"));
        kept.getAdapter().getView(3, null, kept).performClick();
        again.findViewById(R.id.tv_sure).performClick();
        // on to a day not loaded yet before the reply: no hour is picked there, and tomorrow is
        // the day loaded again
        ViewPager pager = (ViewPager) again.findViewById(R.id.vp);
        // The switch happens before the reopen reply arrives. The cancel click then finds no
        // picked hour and toasts the prompt at once, without waiting on a request.
        pager.setCurrentItem(2);
        again.findViewById(R.id.tv_cancel).performClick();
        assertEquals("请选定时间段", ShadowToast.getTextOfLatestToast());
        TestServer.waitForToast("开课成功");
        // Back on tomorrow's page, the reopened hour must show its open label.
        pager.setCurrentItem(1);
        waitFor(() -> hour11(kept).equals("已开课"));
    }
}
