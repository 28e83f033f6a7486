/*
 * Drives booking and orders against the test server: a student opens school 1's coach list, books
 * coach 3's 10:00 subject-two hour for tomorrow, and the resulting order is then followed through
 * the order list, a failed payment, a review and the order detail. Helpers hold the shared steps,
 * and the booking screen they return carries the intent that a later test reuses to check that the
 * hour is no longer free. Further tests check input that must be refused, namely a second review,
 * a missing subject and a missing hour, and that the booking tab's filter popup opens again after
 * being dismissed. Every wait polls views or rows that the server fills asynchronously.
 */
package com.cf.driverstudent.ui.me.order;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.TestServer;
import com.cf.driverstudent.model.dto.CoachDto;
import com.cf.driverstudent.model.dto.OrderDto;
import com.cf.driverstudent.ui.MainActivity;
import com.cf.driverstudent.ui.appointment.StudentAppointmentActivity;
import com.cf.driverstudent.ui.school.CoachListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import static com.cf.driverstudent.TestServer.rows;
import static com.cf.driverstudent.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Booking a coach's free hour, then the order: it shows unpaid, paying answers unpaid, a review
 * moves it to the reviewed tab and its detail shows the review.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest extends TestServer {

    /**
     * Searches the rows currently shown for a matching order number and returns null when none
     * matches, so callers can use it inside waitFor as a "not loaded yet" test.
     */
    private static OrderDto order(OrderListActivity list, String sn) {
        for (Object row : rows(list)) {
            if (((OrderDto) row).getSn().equals(sn)) {
                return (OrderDto) row;
            }
        }
        return null;
    }

    /** Picks tomorrow in the day popup and returns the hour grid. */
    private static GridView tomorrow(StudentAppointmentActivity book) {
        // Item 1 of the day popup is the one taken for tomorrow; the grid it returns is refilled
        // from the server, so callers must wait on its cells.
        book.findViewById(R.id.tv_date).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(1);
        return (GridView) book.findViewById(R.id.gv_time);
    }

    /** 10:00 is the third hour shown. */
    private static String hour10(GridView hours) {
        // Builds the cell at position 2 afresh from the adapter; its text is the hour, then a
        // newline, then a status word, which callers match with endsWith.
        return ((TextView) hours.getAdapter().getView(2, null, hours)).getText().toString();
    }

    /** Books coach 3's 10:00 tomorrow for subject two and returns the booking screen. */
    private static StudentAppointmentActivity book() throws Exception {
        CoachListActivity coaches = Robolectric.buildActivity(CoachListActivity.class, new Intent().putExtra("dsid", "1")).setup().get();
        // School 1 has two coaches and either row order is accepted: if row 0 is coach 3, position
        // 0 is used, otherwise 1; for example, rows for coaches 5 and 3 give position 1.
        waitFor(() -> rows(coaches).size() == 2);
        int position = ((CoachDto) rows(coaches).get(0)).getId().equals("3") ? 0 : 1;
        shadowOf((ListView) coaches.findViewById(R.id.lv_common)).performItemClick(position);
        Intent booking = shadowOf(coaches).getNextStartedActivity();
        // The booking intent carries the chosen coach as the serializable "data" extra.
        assertEquals("3", ((CoachDto) booking.getSerializableExtra("data")).getId());

        StudentAppointmentActivity book = Robolectric.buildActivity(StudentAppointmentActivity.class, booking).setup().get();
        TextView price = (TextView) book.findViewById(R.id.tv_price_two);
        // The price is awaited so that the coach's pricing has loaded before a subject is chosen.
        waitFor(() -> price.getText().length() > 0);
        book.findViewById(R.id.rb_class_two).performClick();
        GridView hours = tomorrow(book);
        waitFor(() -> hour10(hours).endsWith("\n可约"));
        // Passes no view, with position and id both 2, which selects the 10:00 cell that hour10
        // reads.
        hours.performItemClick(null, 2, 2);
        assertTrue(((TextView) book.findViewById(R.id.tv_select_time)).getText().toString().endsWith("10:00"));
        // A single subject-two hour has been booked, so the total cost must equal the subject-two
        // price text.
        assertEquals(price.getText().toString(), ((TextView) book.findViewById(R.id.tv_total_cost)).getText().toString());
        book.findViewById(R.id.tv_submit).performClick();
        // The booking screen finishes only after the order has been accepted.
        waitFor(book::isFinishing);
        return book;
    }

    @Test
    public void bookedHourBecomesAnUnpaidOrderThatIsReviewed() throws Exception {
        TestServer.signIn("13800000009");
        StudentAppointmentActivity book = book();
        // After a successful booking, the order list is the next activity started.
        assertEquals(OrderListActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());

        OrderListActivity list = Robolectric.setupActivity(OrderListActivity.class);
        waitFor(() -> rows(list).size() == 1);
        OrderDto order = (OrderDto) rows(list).get(0);
        // Pay status "1" marks the new order as unpaid, and StrParseUtil.getNUM turns its subject
        // into the numeral expected for subject two.
        assertEquals("1", order.getPayStatus());
        assertEquals("二", com.cf.driverstudent.util.StrParseUtil.getNUM(order.getSubject()));

        // paying: the payment service answers unpaid
        ListView lv = (ListView) list.findViewById(R.id.lv_common);
        // The row view is built from the adapter so that its pay button can be clicked; item 0 of
        // the payment dialog is then chosen, and the payment service answers with the failure
        // toast.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_pay).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        TestServer.waitForToast("支付失败");

        // the hour is no longer free
        StudentAppointmentActivity again = Robolectric.buildActivity(StudentAppointmentActivity.class,
                book.getIntent()).setup().get();
        GridView hours = tomorrow(again);
        waitFor(() -> hour10(hours).endsWith("\n已约"));

        // reviewing it from the list
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_comment).performClick();
        // The review screen is started for a result, so its intent is taken from the list's
        // pending results.
        Intent commentIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        SubmitCommentActivity comment = Robolectric.buildActivity(SubmitCommentActivity.class, commentIntent).setup().get();
        ((RatingBar) comment.findViewById(R.id.rb_score)).setRating(4);
        ((EditText) comment.findViewById(R.id.et_comment)).setText("教得很好");
        comment.findViewById(R.id.tv_submit).performClick();
        waitFor(comment::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(comment).getResultCode());
        // Robolectric does not pass the RESULT_OK back by itself, so receiveResult hands it to the
        // list; the list then reloads, and the reviewed order leaves the current tab until it is
        // empty.
        shadowOf(list).receiveResult(commentIntent, android.app.Activity.RESULT_OK, null);
        waitFor(() -> rows(list).isEmpty());
        list.findViewById(R.id.rb_comment).performClick();
        waitFor(() -> order(list, order.getSn()) != null);
        // Once found on the reviewed tab, the order's comment status must be "2".
        assertEquals("2", order(list, order.getSn()).getCommentStatus());

        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("id", order.getId())).setup().get();
        TextView review = (TextView) detail.findViewById(R.id.tv_comment);
        waitFor(() -> review.getText().toString().equals("教得很好"));
        // The detail screen, opened by order id, shows the review text and hides its submit
        // button.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_submit).getVisibility());
    }

    @Test
    public void aReviewedOrderIsNotReviewedAgain() throws Exception {
        TestServer.signIn("13800000001");
        // the seeded order 1 of user 1 is reviewed
        SubmitCommentActivity comment = Robolectric.buildActivity(SubmitCommentActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        ((RatingBar) comment.findViewById(R.id.rb_score)).setRating(3);
        ((EditText) comment.findViewById(R.id.et_comment)).setText("再评一次");
        comment.findViewById(R.id.tv_submit).performClick();
        // The server refuses a second review of the seeded, already reviewed order with a toast,
        // and the screen stays open.
        TestServer.waitForToast("该订单已评价");
        assertTrue(!comment.isFinishing());
    }

    @Test
    public void coachSeesNoReviewButtonOnAnUnreviewedOrder() throws Exception {
        // the seeded order 2 of coach 2 is not reviewed
        TestServer.signIn("13800000002");
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("id", "2")).setup().get();
        TextView state = (TextView) detail.findViewById(R.id.tv_state);
        // The coach signed in here sees the unpaid state text, but no submit button, even though
        // the order has not been reviewed.
        waitFor(() -> state.getText().toString().equals("未付款"));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_submit).getVisibility());
    }

    @Test
    public void bookingNeedsASubjectAndAnHour() throws Exception {
        TestServer.signIn("13800000001");
        // The coach is built from JSON with only id, dsid and nickname. Both toasts are asserted
        // without waiting because the screen checks the subject first and the time second before
        // it sends anything.
        CoachDto coach = new com.google.gson.Gson().fromJson("{\"id\":\"4\",\"dsid\":\"2\",\"nickname\":\"教练\"}", CoachDto.class);
        StudentAppointmentActivity book = Robolectric.buildActivity(StudentAppointmentActivity.class,
                new Intent().putExtra("data", coach)).setup().get();
        book.findViewById(R.id.tv_submit).performClick();
        assertEquals("请选择科目", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        book.findViewById(R.id.rb_class_one).performClick();
        book.findViewById(R.id.tv_submit).performClick();
        assertEquals("请选择时间", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!book.isFinishing());
    }

    @Test
    public void bookingTabFilterReopensAfterATapOutside() throws Exception {
        TestServer.signIn("13800000007");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tv_appoint).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.rb_type).performClick();
        ListPopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        // a tap outside closes the popup without a pick
        first.dismiss();
        main.findViewById(R.id.rb_type).performClick();
        ListPopupWindow again = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        // A second click after dismissal must open a new popup that is showing, rather than reuse
        // the dismissed one.
        assertTrue(again != first && again.isShowing());
    }
}
