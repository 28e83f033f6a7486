/*
 * Tests the driving-circle screens under Robolectric against TestServer: the circle tab inside the
 * main screen, the post list loaded page by page, publishing with pictures, a post's detail with
 * its praises and comments, and the new-items header. post reads a post from an activity's rows,
 * open builds a post's detail screen by id, writeComment fills in and confirms the latest dialog,
 * and newItems reads the header's text. Data is seeded both through TestServer.post calls and
 * through the UI, and some tests switch the signed-in user to act on another user's post.
 */
package com.cf.driverstudent.ui.circle;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.TestServer;
import com.cf.driverstudent.model.dto.CircleCommentDto;
import com.cf.driverstudent.model.dto.CircleDto;
import com.cf.driverstudent.model.dto.CircleInfoDto;
import com.cf.driverstudent.ui.MainActivity;
import com.cf.driverstudent.ui.me.PersonMsgComplexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cf.driverstudent.TestServer.rows;
import static com.cf.driverstudent.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The driving circle: the tab, the posts page by page, publishing, a post's praises and
 * comments, and the new items on the user's posts.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleTest extends TestServer {

    private static CircleDto post(Activity list, int i) {
        // rows gives the items an activity has loaded. Each item is cast to CircleDto to read it
        // as a post.
        return (CircleDto) rows(list).get(i);
    }

    @Test
    public void circleTabShowsChatAndContactsAndOpensThePosts() throws Exception {
        TestServer.signIn("13800000001");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tv_circle).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CircleFragment circle = null;
        // The circle fragment is found by its type among the main screen's fragments. If there is
        // more than one, the last one wins.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CircleFragment) {
                circle = (CircleFragment) f;
            }
        }
        main.findViewById(R.id.contactTv).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The contact and chat buttons switch between child fragments of the circle fragment,
        // tagged "contact" and "chat". Idling the looper runs each pending fragment transaction
        // before the check.
        assertTrue(circle.getChildFragmentManager().findFragmentByTag("contact").isVisible());
        main.findViewById(R.id.chatTv).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(circle.getChildFragmentManager().findFragmentByTag("chat").isVisible());
        main.findViewById(R.id.circleTv).performClick();
        // The circle button starts CircleActivity instead of switching a child fragment.
        assertEquals(CircleActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void circleTabKeepsItsChildWhenRecreated() throws Exception {
        TestServer.signIn("13800000001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tv_circle).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.contactTv).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.recreate();
        // recreate replaces the fragment instances, so the circle fragment is looked up again. It
        // must have restored its contact child as the visible one.
        CircleFragment circle = null;
        for (android.support.v4.app.Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof CircleFragment) {
                circle = (CircleFragment) f;
            }
        }
        assertTrue(circle.getChildFragmentManager().findFragmentByTag("contact").isVisible());
    }

    @Test
    public void postsLoadPageByPageNewestFirst() throws Exception {
        TestServer.signIn("13800000001");
        // Eight new posts by user 2 push the total past one page.
        for (int i = 0; i < 8; i++) {
            TestServer.post("circle/postCircle", "uid", "2", "content", "练车日记" + i);
        }
        CircleActivity list = Robolectric.setupActivity(CircleActivity.class);
        waitFor(() -> rows(list).size() == 10);
        // A page holds 10 rows, newest first, so the last post created comes first.
        assertEquals("练车日记7", post(list, 0).getContent());
        TestServer.scrollToEnd(list);
        // Scrolling to the end loads the next page.
        waitFor(() -> rows(list).size() > 10);
        int all = rows(list).size();
        TestServer.scrollToEnd(list);
        // A second scroll past the last page only shows the end-of-list toast and adds no rows.
        assertEquals("已经到底了", ShadowToast.getTextOfLatestToast());
        assertEquals(all, rows(list).size());

        // the poster's profile pages through their posts too, 11 with one more
        TestServer.post("circle/postCircle", "uid", "2", "content", "练车日记8");
        PersonMsgComplexActivity profile = Robolectric.buildActivity(PersonMsgComplexActivity.class, new Intent()
                .putExtra("extra_content", "2").putExtra("extra_type", PersonMsgComplexActivity.PERSON_MSG_TYPE.OTHER_MSG_TYPE)).setup().get();
        // The profile first shows one page of 10 posts and loads the rest once it is scrolled to
        // the end.
        waitFor(() -> rows(profile).size() == 10);
        TestServer.scrollToEnd(profile);
        waitFor(() -> rows(profile).size() > 10);
    }

    @Test
    public void publishedPostWithTwoPicturesComesFirst() throws Exception {
        TestServer.signIn("13800000009");
        ActivityController<PublishCircleActivity> controller = Robolectric.buildActivity(PublishCircleActivity.class).setup();
        PublishCircleActivity publish = controller.get();
        View addCell = new View(publish);
        addCell.setId(R.id.iv_pic);
        // A plain view given the picture cell's id is passed to onCustomerListener at position 0.
        // That makes the screen start the picture picker for a result.
        publish.onCustomerListener(addCell, 0);
        Intent picker = shadowOf(publish).getNextStartedActivityForResult().intent;
        // The two picture URIs are sent back as ClipData, the form a multi-select picker returns,
        // and the result is delivered by hand.
        ClipData clip = ClipData.newRawUri("a", TestServer.picture("c1.png", Color.GREEN));
        clip.addItem(new ClipData.Item(TestServer.picture("c2.png", Color.YELLOW)));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, result);
        android.widget.GridView grid = (android.widget.GridView) publish.findViewById(R.id.gv_pic);
        // two pictures and the add cell
        waitFor(() -> grid.getAdapter().getCount() == 3);
        ((EditText) publish.findViewById(R.id.et_comment)).setText("今天科目二过了");
        publish.findViewById(R.id.tv_publish).performClick();
        waitFor(publish::isFinishing);
        // Publishing finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());

        CircleActivity list = Robolectric.setupActivity(CircleActivity.class);
        waitFor(() -> !rows(list).isEmpty());
        assertEquals("今天科目二过了", post(list, 0).getContent());
        // The new post comes first in the list and keeps both picture paths.
        assertEquals(2, post(list, 0).getCpicpath().size());
    }

    private static CircleDetailActivity open(String id) {
        // The post to show is passed in the "id" extra.
        return Robolectric.buildActivity(CircleDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
    }

    private static void writeComment(String text) {
        // Works on the most recently shown dialog, so it must be called after the click that opens
        // the comment dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_comment)).setText(text);
        dialog.findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void postShowsPicturesPraisesAndComments() throws Exception {
        TestServer.signIn("13800000006");
        // the seeded post 1 of coach 2 has two pictures
        CircleDetailActivity detail = open("1");
        TextView favourite = (TextView) detail.findViewById(R.id.tv_favourite);
        // Text appearing in the content view marks the post as loaded.
        waitFor(() -> ((TextView) detail.findViewById(R.id.tv_content)).getText().length() > 0);
        LinearLayout pictures = (LinearLayout) detail.findViewById(R.id.ll_content);
        // The picture container's tag holds the post's picture list, which has two entries here.
        assertEquals(2, ((java.util.List<?>) pictures.getTag()).size());

        // praising toggles
        int praises = Integer.parseInt(favourite.getText().toString());
        // One click flips the selection and moves the count one step the matching way, whatever
        // the starting state. For example, 5 unselected becomes 6 selected, and a second click
        // brings it back to 5 unselected.
        boolean praised = favourite.isSelected();
        favourite.performClick();
        waitFor(() -> favourite.isSelected() != praised);
        assertEquals(praises + (praised ? -1 : 1), Integer.parseInt(favourite.getText().toString()));
        favourite.performClick();
        waitFor(() -> favourite.isSelected() == praised);
        assertEquals(praises, Integer.parseInt(favourite.getText().toString()));

        // an empty comment stays in the dialog; a comment shows
        detail.findViewById(R.id.tv_reply).performClick();
        writeComment("");
        // An empty comment only shows a toast and the dialog stays open, so the next writeComment
        // call fills in the same dialog.
        assertEquals("回复内容为空", ShadowToast.getTextOfLatestToast());
        writeComment("加油");
        waitFor(() -> rows(detail).stream().anyMatch(c -> "加油".equals(((CircleCommentDto) c).getContent())));

        // a reply to another user's comment names that user
        TestServer.signIn("13800000004");
        CircleDetailActivity other = open("1");
        waitFor(() -> rows(other).stream().anyMatch(c -> "加油".equals(((CircleCommentDto) c).getContent())));
        // Finds the row index of the first user's comment as this second user sees it.
        int theirs = -1;
        for (int i = 0; i < rows(other).size(); i++) {
            if ("加油".equals(((CircleCommentDto) rows(other).get(i)).getContent())) {
                theirs = i;
            }
        }
        View reply = new View(other);
        reply.setId(R.id.tv_content);
        // A view with the content id, at that row index, tells the detail screen to reply to that
        // comment and opens the comment dialog.
        other.onCustomerListener(reply, theirs);
        writeComment("谢谢");
        // The reply must carry the commented user's nickname as its reply-to name.
        waitFor(() -> rows(other).stream().anyMatch(c -> "谢谢".equals(((CircleCommentDto) c).getContent())
                && "刘教练".equals(((CircleCommentDto) c).getRnickname())));
    }

    /** The new-items header's text, "" while it is not there. */
    private static String newItems(CircleActivity list) {
        TextView count = (TextView) list.findViewById(R.id.tv_count);
        // findViewById gives null when the header is not in the list, which is turned into "".
        return count == null ? "" : count.getText().toString();
    }

    @Test
    public void othersCommentsOnMyPostShowAsNewItemsOnce() throws Exception {
        TestServer.signIn("13800000008");
        CircleActivity list = Robolectric.setupActivity(CircleActivity.class);
        waitFor(() -> newItems(list).endsWith("条消息"));
        // The header shows a number followed by a fixed suffix. The number is parsed out and kept
        // as the baseline.
        int before = Integer.parseInt(newItems(list).replace("条消息", ""));
        // user 1 comments on user 8's seeded post 4
        TestServer.post("circle/postComment", "uid", "1", "cid", "4", "content", "拍得真好");
        CircleActivity again = Robolectric.setupActivity(CircleActivity.class);
        // A fresh list fetches the count again and must show one more than the baseline.
        waitFor(() -> newItems(again).equals((before + 1) + "条消息"));

        NewCircleActivity news = Robolectric.setupActivity(NewCircleActivity.class);
        // The new-items screen must list the new comment.
        waitFor(() -> rows(news).stream().anyMatch(n -> "拍得真好".equals(((CircleInfoDto) n).getContent())));
        // seen now: the header is gone on the next visit
        assertEquals(0, TestServer.post("circle/getCircleNewInfo", "uid", "8").getJSONObject("data").getInt("newinfo"));
    }
}
