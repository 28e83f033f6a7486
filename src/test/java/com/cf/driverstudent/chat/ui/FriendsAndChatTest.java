/*
 * Drives the friend and chat screens under Robolectric against the TestServer backend, switching
 * the signed-in user between steps so one test can play both sides of a request or a conversation.
 * requestFriend and answer are the shared helpers. The first searches by keyword, picks a result
 * row by phone and sends the request from the applicant's side. The second finds a request row by
 * the applicant's nickname on the new-friends screen and returns one of its buttons; because it
 * rebuilds the row on every call, callers can poll it after a click. Tests rely on users and
 * relations seeded on the server, and on waitFor polling until asynchronous loads land.
 */
package com.cf.driverstudent.chat.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.TestServer;
import com.cf.driverstudent.chat.DemoHelper;
import com.cf.driverstudent.ui.me.MyFriendActivity;
import com.cf.driverstudent.ui.me.PersonMsgComplexActivity;
import com.cf.driverstudent.util.CommonUtils;
import com.easemob.easeui.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.cf.driverstudent.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding a user, a friend request and its answer, the friend list, a chat with its unread count,
 * deleting a friend.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsAndChatTest extends TestServer {

    /** Finds the user with the phone among several search results and sends a request. */
    private static void requestFriend(String keyword, String phone, String reason) throws Exception {
        // A fresh search screen is built on each call. The keyword is a phone prefix shared by
        // several seeded users, which is why the wait below asks for more than one result row.
        AddContactActivity add = Robolectric.setupActivity(AddContactActivity.class);
        ((EditText) add.findViewById(R.id.searchEt)).setText(keyword);
        add.findViewById(R.id.searchTv).performClick();
        ListView results = (ListView) add.findViewById(R.id.lv);
        // More than one row means the search stayed on the result list. A single match opens the
        // profile directly instead, as the last test in this class shows.
        waitFor(() -> results.getAdapter().getCount() > 1);
        // If no row carries the phone, position stays -1 and the row lookup below is given an
        // invalid index.
        int position = -1;
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            // The match is made on the phone, not on the row order, so the test does not depend on
            // the order the server returns results in. A later match overwrites an earlier one.
            if (phone.equals(((User) results.getAdapter().getItem(i)).getPhone())) {
                position = i;
            }
        }
        // The row is built straight from the adapter so its indicator can be clicked without the
        // list being laid out. The click must start AddContactDetailActivity, which is checked
        // next.
        results.getAdapter().getView(position, null, results).findViewById(R.id.indicator).performClick();
        Intent detail = shadowOf(add).getNextStartedActivity();
        assertEquals(AddContactDetailActivity.class.getName(), detail.getComponent().getClassName());

        // The detail screen is built from the captured intent, so it receives exactly the extras
        // the search screen passed it.
        AddContactDetailActivity send = Robolectric.buildActivity(AddContactDetailActivity.class, detail).setup().get();
        ((EditText) send.findViewById(R.id.reasonEt)).setText(reason);
        send.findViewById(R.id.sendMsgBtn).performClick();
        // sent: it goes back to the search screen
        waitFor(() -> shadowOf(send).peekNextStartedActivity() != null);
        // peekNextStartedActivity above only looks at the started intent. getNextStartedActivity
        // here consumes it.
        assertEquals(AddContactActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
    }

    /** The request rows on the new friends screen, by the applicant's name. */
    private static Button answer(NewFriendsMsgActivity requests, String name, int button) throws Exception {
        ListView list = (ListView) requests.findViewById(R.id.list);
        // The adapter may only be set once the request list has loaded, so both a null adapter and
        // an empty one are waited out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each call inflates the row afresh from the current adapter data. A poll made after a
            // click therefore sees the updated button label and not a stale view.
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                return (Button) row.findViewById(button);
            }
        }
        // Fails the test outright when no row shows that name, rather than returning null to the
        // caller.
        throw new AssertionError("no request from " + name);
    }

    @Test
    public void requestAcceptedMakesFriendsWhoChat() throws Exception {
        // User 6 applies and user 3 answers. The applicant's nickname is read before the switch,
        // because the request row is labelled with it.
        TestServer.signIn("13800000006");
        String me = ProjectApplication.getUserData().nickname;
        requestFriend("13800000", "13800000003", "一起学车");

        TestServer.signIn("13800000003");
        NewFriendsMsgActivity requests = Robolectric.setupActivity(NewFriendsMsgActivity.class);
        // Before the request is answered, the agree button offers acceptance. After the click its
        // label changes, and answer is called again inside the poll so the rebuilt row is checked.
        Button accept = answer(requests, me, R.id.agreeBtn);
        assertEquals("接受", accept.getText().toString());
        accept.performClick();
        waitFor(() -> answer(requests, me, R.id.agreeBtn).getText().toString().equals("已接受"));

        // both see each other as friends
        MyFriendActivity friends = Robolectric.setupActivity(MyFriendActivity.class);
        // The contact map fills asynchronously once the request is accepted. The friend list must
        // then show exactly as many rows as the map holds.
        waitFor(() -> DemoHelper.getInstance().getContactList().containsKey("13800000006"));
        ListView list = (ListView) friends.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == DemoHelper.getInstance().getContactList().size());

        TestServer.signIn("13800000006");
        // Back as the applicant, the accepting user must appear in this side's contact map too, so
        // the relation holds in both directions.
        waitFor(() -> DemoHelper.getInstance().getContactList().containsKey("13800000003"));
        // the friend's profile now offers a chat
        PersonMsgComplexActivity profile = Robolectric.buildActivity(PersonMsgComplexActivity.class, new Intent()
                .putExtra("extra_content", "3").putExtra("extra_type", PersonMsgComplexActivity.PERSON_MSG_TYPE.OTHER_MSG_TYPE))
                .setup().get();
        Button bottom = (Button) profile.findViewById(R.id.bottomBtn);
        // The bottom button's label depends on the relation loaded for this profile, so it is
        // polled. Only once it reads the send-message text does the click start a chat.
        waitFor(() -> bottom.getText().toString().equals("发送信息"));
        bottom.performClick();
        Intent chatIntent = shadowOf(profile).getNextStartedActivity();
        // The chat is keyed by the friend's phone, carried in the userId extra.
        assertEquals("13800000003", chatIntent.getStringExtra("userId"));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("明天练车吗");
        chat.findViewById(R.id.btn_send).performClick();
        ListView messages = (ListView) chat.findViewById(R.id.list);
        waitFor(() -> messages.getAdapter().getCount() == 1);
        // Sending adds the message to the sender's own list. A message the user sent is not
        // counted as unread, so the total stays 0.
        assertEquals(0, CommonUtils.getUnreadMsgCountTotal());

        // the friend signs in next: the message is unread until the chat is shown
        TestServer.signIn("13800000003");
        // After signing in as the receiver, the one message counts as unread. Opening the chat
        // with the sender's phone shows it and marks it read, which brings the total back to 0.
        assertEquals(1, CommonUtils.getUnreadMsgCountTotal());
        ChatActivity reply = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("userId", "13800000006")).setup().get();
        ListView received = (ListView) reply.findViewById(R.id.list);
        assertEquals("明天练车吗", ((com.easemob.chat.EMMessage) received.getAdapter().getItem(0)).getText());
        assertEquals(0, CommonUtils.getUnreadMsgCountTotal());
    }

    @Test
    public void refusedRequestStaysRefusedAndMakesNoFriends() throws Exception {
        // User 4 applies to user 8, who refuses the request.
        TestServer.signIn("13800000004");
        String me = ProjectApplication.getUserData().nickname;
        requestFriend("13800000", "13800000008", "你好");

        TestServer.signIn("13800000008");
        NewFriendsMsgActivity requests = Robolectric.setupActivity(NewFriendsMsgActivity.class);
        answer(requests, me, R.id.disAgreeBtn).performClick();
        // After the refusal, the agree button's label changes to the refused text.
        waitFor(() -> answer(requests, me, R.id.agreeBtn).getText().toString().equals("已拒绝"));
        // Both buttons stop being clickable, so a refused request cannot be answered again.
        assertFalse(answer(requests, me, R.id.agreeBtn).isClickable());
        assertFalse(answer(requests, me, R.id.disAgreeBtn).isClickable());
        // loadContacts reports back through a callback. The one-element array gives the lambda a
        // flag it can set and the poll can read.
        boolean[] loaded = {false};
        DemoHelper.getInstance().loadContacts(requests, () -> loaded[0] = true);
        waitFor(() -> loaded[0]);
        // Even after a fresh contact load, the refused applicant is not among the contacts.
        assertFalse(DemoHelper.getInstance().getContactList().containsKey("13800000004"));
    }

    @Test
    public void requestAcceptedOnTheApplicantsProfile() throws Exception {
        // the seeded request from user 9 (小刚) to user 1 is pending
        TestServer.signIn("13800000001");
        NewFriendsMsgActivity requests = Robolectric.setupActivity(NewFriendsMsgActivity.class);
        ((android.view.View) answer(requests, "小刚", R.id.agreeBtn).getParent()).performClick();
        Intent profileIntent = shadowOf(requests).getNextStartedActivityForResult().intent;
        PersonMsgComplexActivity profile = Robolectric.buildActivity(PersonMsgComplexActivity.class, profileIntent).setup().get();
        // The accept button only gets its listener once the profile has loaded, hence the wait on
        // hasOnClickListeners.
        waitFor(() -> profile.findViewById(R.id.acceptBtn).hasOnClickListeners());
        profile.findViewById(R.id.acceptBtn).performClick();
        waitFor(profile::isFinishing);
        // Robolectric does not deliver activity results by itself. The profile's result intent is
        // handed to the requests screen by hand, and that screen must then show the request as
        // accepted.
        shadowOf(requests).receiveResult(profileIntent, android.app.Activity.RESULT_OK, shadowOf(profile).getResultIntent());
        waitFor(() -> answer(requests, "小刚", R.id.agreeBtn).getText().toString().equals("已接受"));
    }

    @Test
    public void friendIsDeletedFromTheList() throws Exception {
        // the seeded users 1 and 8 are friends
        TestServer.signIn("13800000001");
        MyFriendActivity friends = Robolectric.setupActivity(MyFriendActivity.class);
        ListView list = (ListView) friends.findViewById(R.id.list);
        // Both the contact map and the list adapter must be filled before the row is searched by
        // phone.
        waitFor(() -> DemoHelper.getInstance().getContactList().containsKey("13800000008") && list.getAdapter().getCount() > 0);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("13800000008".equals(((User) list.getAdapter().getItem(i)).getPhone())) {
                position = i;
            }
        }
        // The long-click listener is invoked directly with a null view. The position is passed as
        // the item id too.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the confirmation dialog's positive button is what performs the deletion.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !DemoHelper.getInstance().getContactList().containsKey("13800000008"));
        // After the deletion, the list still has as many rows as the contact map.
        assertTrue(DemoHelper.getInstance().getContactList().size() == list.getAdapter().getCount());
    }

    @Test
    public void friendListStillShowsWhenRecreated() throws Exception {
        TestServer.signIn("13800000001");
        ActivityController<MyFriendActivity> controller = Robolectric.buildActivity(MyFriendActivity.class).setup();
        // recreate destroys and rebuilds the activity. The fragment tagged "contact" must be
        // restored and visible on the new instance.
        controller.recreate();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("contact").isVisible());
    }

    @Test
    public void searchNeedsAKeywordAndOneMatchOpensTheProfile() throws Exception {
        TestServer.signIn("13800000001");
        AddContactActivity add = Robolectric.setupActivity(AddContactActivity.class);
        // With the keyword left empty, a search shows a dialog and starts no activity.
        add.findViewById(R.id.searchTv).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(add).getNextStartedActivity());

        ((EditText) add.findViewById(R.id.searchEt)).setText("13800000009");
        add.findViewById(R.id.searchTv).performClick();
        // A full phone that matches exactly one user skips the result list and starts that user's
        // profile. The profile receives the user's id in extra_content.
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        Intent profile = shadowOf(add).getNextStartedActivity();
        assertEquals(PersonMsgComplexActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("9", profile.getStringExtra("extra_content"));
    }
}
