/*
 * Drives the profile, settings, booking-tab and hot-coach screens under Robolectric against the
 * test server inherited from TestServer, signing in as a seeded phone number at the start of each
 * scenario. Each test clicks real views, takes the next started intent from the shadow of the
 * activity or application, and builds the target activity from that intent itself, because
 * Robolectric records started activities rather than launching them. Replies from the server
 * arrive asynchronously, so conditions are polled with waitFor. Profile edits are checked twice:
 * in the views, and again in the server's record fetched through info, so a change must reach the
 * store as well as the screen.
 */
package com.cf.driverstudent.ui.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.TestServer;
import com.cf.driverstudent.chat.widget.CommonDialog;
import com.cf.driverstudent.db.CitySelectDialog;
import com.cf.driverstudent.model.dto.CoachDto;
import com.cf.driverstudent.ui.MainActivity;
import com.cf.driverstudent.ui.school.HotCoachListActivity;
import com.cf.driverstudent.ui.template.BaseUpLoadActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cf.driverstudent.TestServer.rows;
import static com.cf.driverstudent.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile and its edits, verification, the booking tab and the hot coaches.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends TestServer {

    /**
     * Asks the server for a customer record, passing the same uid as both uid and myid, and
     * returns only its data object; the tests use it to prove that an edit was persisted and not
     * merely shown.
     */
    private static JSONObject info(String uid) throws Exception {
        return TestServer.post("customer/getInfo", "uid", uid, "myid", uid).getJSONObject("data");
    }

    /** Picks a picture in the gallery offered by BaseUpLoadActivity.showDialog(). */
    private static void pickPicture(Activity activity) throws Exception {
        // Item 1 of the latest alert dialog must start a picker for a result whose action is
        // GET_CONTENT; answering that request with RESULT_OK and the URI from TestServer.picture
        // completes the choice as a gallery pick would, which starts the upload.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(TestServer.picture("photo.png", 0)));
    }

    @Test
    public void profileEditsAreStoredAndShowOnReturn() throws Exception {
        TestServer.signIn("13800000007");
        // Extra content "7" with MY_MSG_TYPE opens user 7's own profile; setup() runs the
        // lifecycle through resume, so the views can be looked up straight away.
        ActivityController<PersonMsgComplexActivity> controller = Robolectric.buildActivity(PersonMsgComplexActivity.class, new Intent()
                .putExtra("extra_content", "7").putExtra("extra_type", PersonMsgComplexActivity.PERSON_MSG_TYPE.MY_MSG_TYPE)).setup();
        PersonMsgComplexActivity profile = controller.get();
        TextView name = (TextView) profile.findViewById(R.id.nameTv);
        // the edit entry shows once the profile has arrived from the server
        waitFor(() -> profile.findViewById(R.id.tv_right).getVisibility() == android.view.View.VISIBLE);
        assertEquals(ProjectApplication.getUserData().nickname, name.getText().toString());
        // The edit entry is clicked before any edit button, because the name, gender, city and
        // avatar controls are used only after it.
        profile.findViewById(R.id.tv_right).performClick();

        // name, in its own screen
        profile.findViewById(R.id.nameEditBtn).performClick();
        // The name editor is a separate activity, so it is built from the intent recorded on the
        // application shadow.
        Intent repair = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PersonRepairActivity edit = Robolectric.buildActivity(PersonRepairActivity.class, repair).setup().get();
        ((EditText) edit.findViewById(R.id.remarkEt)).setText("小明同学");
        edit.findViewById(R.id.repairBtn).performClick();
        // The editor finishes only once the save succeeds; pausing and resuming the profile
        // afterwards is what makes it show the new name that the next assertion reads.
        waitFor(edit::isFinishing);
        controller.pause().resume();
        assertEquals("小明同学", name.getText().toString());

        // gender
        profile.findViewById(R.id.genderEditBtn).performClick();
        // Selecting index 1 in the gender CommonDialog and confirming stores gender "2" in the
        // cached user data, so the wait proves that index 1 maps to code "2".
        CommonDialog<?> gender = (CommonDialog<?>) ShadowDialog.getLatestDialog();
        gender.setCurrentItem(1);
        gender.findViewById(R.id.confirm).performClick();
        waitFor(() -> "2".equals(ProjectApplication.getUserData().gender));

        // city: the first province, city and district
        profile.findViewById(R.id.addressEditBtn).performClick();
        // The city dialog is confirmed without being scrolled, so its first province, city and
        // district are kept, joined by single spaces in the address view.
        CitySelectDialog city = (CitySelectDialog) ShadowDialog.getLatestDialog();
        city.findViewById(R.id.confirm).performClick();
        TextView address = (TextView) profile.findViewById(R.id.addressTv);
        waitFor(() -> address.getText().toString().equals("北京市 北京市 东城区"));

        // avatar, picked and cropped
        String oldHead = ProjectApplication.getUserData().picpath;
        profile.findViewById(R.id.headIv).performClick();
        pickPicture(profile);
        // The previous picpath was read before the click, so this wait ends only after the upload
        // has replaced the cached path.
        waitFor(() -> !oldHead.equals(ProjectApplication.getUserData().picpath));

        JSONObject stored = info("7");
        assertEquals("小明同学", stored.getString("nickname"));
        assertEquals("2", stored.getString("gender"));
        assertEquals("北京市 北京市 东城区", stored.getString("city"));
        // The server's picpath must end with the client's cached path once every slash has been
        // stripped from it, so the two paths are compared by suffix.
        assertTrue(stored.getString("picpath").endsWith(ProjectApplication.getUserData().picpath.replace("/", "")));
    }

    @Test
    public void cropKeepsTheMiddleAtTheAskedRatio() {
        // A 300x200 source cropped to 100x100 must come out at exactly the requested size; only
        // the output dimensions are asserted.
        Bitmap wide = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Bitmap square = BaseUpLoadActivity.centreCrop(wide, 100, 100);
        assertEquals(100, square.getWidth());
        assertEquals(100, square.getHeight());
        Bitmap tall = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        // A source taller than it is wide still yields a wider 180x120 result, so both axes of the
        // crop are covered.
        Bitmap card = BaseUpLoadActivity.centreCrop(tall, 180, 120);
        assertEquals(180, card.getWidth());
        assertEquals(120, card.getHeight());
    }

    @Test
    public void verificationIsStoredAsUnderReview() throws Exception {
        TestServer.signIn("13800000009");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Idling the main looper lets the switch to the Me tab finish before iv_right is looked
        // up.
        main.findViewById(R.id.tv_me).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_right).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.authIdentityTv).performClick();
        AuthIdentityActivity auth = Robolectric.buildActivity(AuthIdentityActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        auth.findViewById(R.id.tv_right).performClick();
        // Submitting an empty form stops at the first missing field with a toast; validation runs
        // in the order name, front photo, back photo, and the ID number is typed together with the
        // name.
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) auth.findViewById(R.id.nameEt)).setText("小刚");
        ((EditText) auth.findViewById(R.id.numEt)).setText("110101199001011234");
        auth.findViewById(R.id.tv_right).performClick();
        assertEquals("请先上传正面照", ShadowToast.getTextOfLatestToast());
        auth.findViewById(R.id.positiveIv).performClick();
        pickPicture(auth);
        // The front upload is asynchronous, so submit is clicked again on each poll until the
        // toast moves on to the back-photo message.
        waitFor(() -> {
            auth.findViewById(R.id.tv_right).performClick();
            return "请先上传背面照".equals(ShadowToast.getTextOfLatestToast());
        });
        auth.findViewById(R.id.negativeIv).performClick();
        pickPicture(auth);
        // both uploads are in once the screen sends the request
        waitFor(() -> {
            auth.findViewById(R.id.tv_right).performClick();
            return auth.isFinishing();
        });
        // Status "2" must appear both in the cached user data and in the server record; the
        // reopened screen then shows the under-review text and hides its submit button.
        assertEquals("2", ProjectApplication.getUserData().attestation);
        assertEquals("2", info("9").getString("attestation"));
        settings.findViewById(R.id.authIdentityTv).performClick();
        AuthIdentityActivity again = Robolectric.buildActivity(AuthIdentityActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("认证审核中", ((TextView) again.findViewById(R.id.authTv)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.tv_right).getVisibility());
    }

    @Test
    public void bookingTabListsTheSchoolsCoachesAndFiltersReload() throws Exception {
        TestServer.signIn("13800000007");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tv_appoint).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(R.id.lv_common);
        // The count is taken as one more than the number of coaches, and two coaches are expected
        // here, so the adapter holds one extra row beyond the coaches.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - 1 == 2);
        // manual gearbox (C1) only: coach 2
        main.findViewById(R.id.rb_type).performClick();
        // Picking item 1 in the latest list popup reloads the list from the server, and the wait
        // ends when a single coach remains.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(1);
        waitFor(() -> list.getAdapter().getCount() - 1 == 1);
        assertEquals("2", ((CoachDto) list.getAdapter().getItem(0)).getId());
    }

    @Test
    public void hotCoachOpensTheirProfile() throws Exception {
        TestServer.signIn("13800000001");
        HotCoachListActivity hot = Robolectric.setupActivity(HotCoachListActivity.class);
        // At least five hot coaches are required before the first row is clicked.
        waitFor(() -> rows(hot).size() >= 5);
        shadowOf((ListView) hot.findViewById(R.id.lv_common)).performItemClick(0);
        Intent profile = shadowOf(hot).getNextStartedActivity();
        // Clicking row 0 must start PersonMsgComplexActivity, passing that row's coach id as
        // extra_content and OTHER_MSG_TYPE as the type.
        assertEquals(PersonMsgComplexActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(((CoachDto) rows(hot).get(0)).getId(), profile.getStringExtra("extra_content"));
        assertEquals(PersonMsgComplexActivity.PERSON_MSG_TYPE.OTHER_MSG_TYPE, profile.getSerializableExtra("extra_type"));
    }
}
