package com.cf.driverstudent.ui.school;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.cf.driverstudent.R;
import com.cf.driverstudent.TestServer;
import com.cf.driverstudent.adapter.BaseListAdapter;
import com.cf.driverstudent.model.dto.CoachDto;
import com.cf.driverstudent.model.dto.SchoolCommentDto;
import com.cf.driverstudent.model.dto.SchoolDto;
import com.cf.driverstudent.model.dto.SchoolPhotoDto;
import com.cf.driverstudent.ui.MainActivity;
import com.cf.driverstudent.ui.me.photo.ScanPhotoActivity;
import com.cf.driverstudent.ui.template.BaseMultiImageUploadActivity;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.sharesdk.framework.Platform;

import static com.cf.driverstudent.TestServer.rows;
import static com.cf.driverstudent.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The school jobs: the list and its sorts, a school's page and its links, the map, reviews,
 * photos, and the reviews and photos users publish.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolTest extends TestServer {

    /**
     * Maps the list's current rows to their titles in display order, so the sort checks can
     * compare the first entry.
     */
    private static List<String> titles(SchoolListActivity list) {
        List<String> titles = new ArrayList<>();
        for (Object row : rows(list)) {
            titles.add(((SchoolDto) row).getTitle());
        }
        return titles;
    }

    /**
     * Signs in, loads the school list, waits for exactly two rows and returns the row with this
     * id. An id outside those rows ends in an AssertionError.
     */
    private static SchoolDto school(String id) throws Exception {
        TestServer.signIn("13800000001");
        SchoolListActivity list = Robolectric.setupActivity(SchoolListActivity.class);
        waitFor(() -> rows(list).size() == 2);
        for (Object row : rows(list)) {
            if (((SchoolDto) row).getId().equals(id)) {
                return (SchoolDto) row;
            }
        }
        throw new AssertionError("no school " + id);
    }

    /** Signs in and opens the page of the school with this id from the home tab's school tile. */
    private static SchoolDetailActivity schoolPage(String phone, String id) throws Exception {
        TestServer.signIn(phone);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Waits for the home screen's five sections. Section 1 is read as the list of schools
        // shown as tiles, in tile order.
        waitFor(() -> sections(main).size() == 5);
        List<?> schools = (List<?>) sections(main).get(1);
        int tile = 0;
        // Finds the tile index whose school has this id. If no school matches, get runs past the
        // end and throws.
        while (!((SchoolDto) schools.get(tile)).getId().equals(id)) {
            tile++;
        }
        ((ViewGroup) section(main, 1).findViewById(R.id.ll_content)).getChildAt(tile).findViewById(R.id.iv_pic).performClick();
        // The tile click starts the detail screen, and that exact Intent builds
        // SchoolDetailActivity, so the test uses the extras the app itself sends.
        return Robolectric.buildActivity(SchoolDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The whojia:// links on a school's page, as the page's WebView hands them over. */
    private static List<String> links(SchoolDetailActivity detail) throws Exception {
        String page;
        // Takes the page URL from the "data" extra and downloads the same HTML the WebView is
        // pointed at, so the links can be read from the text.
        String href = ((SchoolDto) detail.getIntent().getSerializableExtra("data")).getHref();
        try (InputStream in = new URL(href).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole stream as one token.
            page = s.useDelimiter("\\A").next();
        }
        Matcher m = Pattern.compile("href=\"(whojia://[^\"]+)\"").matcher(page);
        List<String> links = new ArrayList<>();
        while (m.find()) {
            links.add(m.group(1).replace("&amp;", "&"));
        }
        return links;
    }

    /** Follows the page's link of this type and returns the screen it starts. */
    private static Intent follow(SchoolDetailActivity detail, String type) throws Exception {
        for (String link : links(detail)) {
            if (link.startsWith("whojia://type=" + type)) {
                WebView wv = (WebView) detail.findViewById(R.id.wv);
                // The client must return true to claim the link. The activity it started is then
                // the next one the shadow recorded.
                assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link));
                return shadowOf(detail).getNextStartedActivity();
            }
        }
        // Reached only when the page has no link of this type.
        throw new AssertionError("no link " + type);
    }

    @Test
    public void listShowsTheCitysSchoolsInEachSort() throws Exception {
        TestServer.signIn("13800000001");
        SchoolListActivity list = Robolectric.setupActivity(SchoolListActivity.class);
        // nearest first from the located point in Shanghai
        waitFor(() -> titles(list).size() == 2 && titles(list).get(0).equals("上海东方驾校"));
        // Each sort tab reloads the list. waitFor waits for the first title that sort should put
        // on top, and both rows must remain afterwards.
        list.findViewById(R.id.rb_hot).performClick();
        waitFor(() -> titles(list).get(0).equals("上海徐汇驾校"));
        list.findViewById(R.id.rb_scale).performClick();
        waitFor(() -> titles(list).get(0).equals("上海东方驾校"));
        assertEquals(2, titles(list).size());

        // Clicking row 1 must open the detail screen with that same row's SchoolDto in the "data"
        // extra.
        shadowOf((android.widget.ListView) list.findViewById(R.id.lv_common)).performItemClick(1);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(SchoolDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(((SchoolDto) rows(list).get(1)).getId(), ((SchoolDto) detail.getSerializableExtra("data")).getId());
    }

    @Test
    public void schoolPageLinksOpenCoachesDialerAndMap() throws Exception {
        SchoolDto dto = school("1");
        Intent intent = new Intent().putExtra("data", dto);
        SchoolDetailActivity detail = Robolectric.buildActivity(SchoolDetailActivity.class, intent).setup().get();
        WebView wv = (WebView) detail.findViewById(R.id.wv);
        // The WebView must have been pointed at the school's href.
        assertEquals(dto.getHref(), shadowOf(wv).getLastLoadedUrl());

        List<Intent> opened = new ArrayList<>();
        // Every link is handed over in page order, and each must start an activity, giving one
        // Intent per link.
        for (String link : links(detail)) {
            assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link));
            opened.add(shadowOf(detail).getNextStartedActivity());
        }
        // coaches, dialer, map, then the reviews, photos, review form and upload form
        assertEquals(7, opened.size());
        // Only three kinds are checked. The dial flag needs a tel: URI, the coach flag needs dsid
        // "1", and the map flag needs a lat within 1e-6 of the school's and the same address. A
        // later Intent of the same kind overwrites the flag.
        boolean coach = false, dial = false, map = false;
        for (Intent i : opened) {
            if (Intent.ACTION_DIAL.equals(i.getAction())) {
                dial = i.getData().toString().startsWith("tel:");
            } else if (i.getComponent().getClassName().equals(CoachListActivity.class.getName())) {
                coach = "1".equals(i.getStringExtra("dsid"));
            } else if (i.getComponent().getClassName().equals(MapActivity.class.getName())) {
                map = Math.abs(i.getDoubleExtra("lat", 0) - Double.parseDouble(dto.getLatitude())) < 1e-6
                        && dto.getAddress().equals(i.getStringExtra("address"));
            }
        }
        assertTrue(coach && dial && map);
    }

    @Test
    public void sharingASchoolHandsItsTitleTextImageAndPage() throws Exception {
        SchoolDto dto = school("2");
        SchoolDetailActivity detail = Robolectric.buildActivity(SchoolDetailActivity.class, new Intent().putExtra("data", dto)).setup().get();
        // getShared is read as a list of shared maps. Its size before the click picks out the
        // entry this share adds.
        int before = Platform.getShared().size();
        detail.findViewById(R.id.iv_right).performClick();
        TestServer.waitForToast("分享成功");
        // The shared entry must carry the school's title, its address as the text, its picture
        // path as imageUrl and its href as url.
        java.util.HashMap<String, Object> shared = Platform.getShared().get(before);
        assertEquals(dto.getTitle(), shared.get("title"));
        assertEquals(dto.getAddress(), shared.get("text"));
        assertEquals(dto.getPicpath(), shared.get("imageUrl"));
        assertEquals(dto.getHref(), shared.get("url"));
    }

    @Test
    public void mapCentresOnTheSchoolWithItsAddress() throws Exception {
        // The map screen reads lat, lng and address extras. It must centre on that latitude at
        // zoom 15 and show the address in its info window.
        Intent intent = new Intent().putExtra("lat", 31.229).putExtra("lng", 121.53).putExtra("address", "浦东新区");
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        BaiduMap map = ((MapView) activity.findViewById(R.id.map)).getMap();
        assertEquals(31.229, map.getCenter().latitude, 1e-9);
        assertEquals(15f, map.getZoom(), 0);
        assertEquals("浦东新区", ((TextView) map.getInfoWindow().getView()).getText().toString());
    }

    @Test
    public void reviewsFilterCountAndPage() throws Exception {
        // school 4 starts with no reviews: eleven good ones and one bad one
        for (int i = 0; i < 11; i++) {
            // Reviews for school 4 are posted straight to the API before the screen opens, giving
            // 12 in all. Eleven carry high scores, and the one below carries scores of 1.
            TestServer.post("student/commentDrivingSchool", "sid", "1", "dsid", "4", "totalScore", "5",
                    "evaluationScore", "5", "facilityScore", "4", "serviceScore", "5", "content", "好评" + i);
        }
        TestServer.post("student/commentDrivingSchool", "sid", "1", "dsid", "4", "totalScore", "5",
                "evaluationScore", "1", "facilityScore", "1", "serviceScore", "1", "content", "差评");
        SchoolCommentActivity comments = Robolectric.buildActivity(SchoolCommentActivity.class,
                follow(schoolPage("13800000006", "4"), "comment")).setup().get();
        TextView count = (TextView) comments.findViewById(R.id.tv_comment_count);
        // The first page holds ten rows, while the count label already shows the total of 12.
        waitFor(() -> rows(comments).size() == 10);
        assertEquals("驾友点评(12)", count.getText().toString());
        // The first scroll to the end loads the remaining two. A second scroll finds no more and
        // toasts the end message.
        TestServer.scrollToEnd(comments);
        waitFor(() -> rows(comments).size() == 12);
        TestServer.scrollToEnd(comments);
        assertEquals("已经到底了", ShadowToast.getTextOfLatestToast());

        // The bad filter reloads to the single low-scored review, and the count label follows the
        // filter. The good filter then shows 11.
        comments.findViewById(R.id.tv_bad).performClick();
        waitFor(() -> rows(comments).size() == 1);
        assertEquals("差评", ((SchoolCommentDto) rows(comments).get(0)).content);
        assertEquals("驾友点评(1)", count.getText().toString());
        comments.findViewById(R.id.tv_good).performClick();
        waitFor(() -> count.getText().toString().equals("驾友点评(11)"));
    }

    @Test
    public void photosOpenInTheViewerAndPageThrough() throws Exception {
        SchoolPhotoActivity photos = Robolectric.buildActivity(SchoolPhotoActivity.class,
                follow(schoolPage("13800000009", "1"), "photo")).setup().get();
        waitFor(() -> rows(photos).size() > 1);
        ((android.widget.GridView) photos.findViewById(R.id.gv_common)).performItemClick(null, 1, 1);
        Intent viewer = shadowOf(photos).getNextStartedActivity();
        assertEquals(1, viewer.getIntExtra("index", -1));
        List<?> data = (List<?>) viewer.getSerializableExtra("data");
        assertEquals(((SchoolPhotoDto) rows(photos).get(1)).picpath, data.get(1));

        // A viewer built from that Intent must open the pager on index 1, with one page per path.
        ScanPhotoActivity scan = Robolectric.buildActivity(ScanPhotoActivity.class, viewer).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) scan.findViewById(R.id.vp);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(data.size(), pager.getAdapter().getCount());
        pager.setCurrentItem(0);
        assertEquals(0, pager.getCurrentItem());
    }

    /** Hands the picker's result (two pictures) to a publishing screen. */
    private static void pickTwoPictures(ActivityController<?> controller, Runnable openPicker) throws Exception {
        // openPicker stands for the click on the add cell. The screen must start
        // ACTION_GET_CONTENT for a result.
        openPicker.run();
        Intent picker = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Intent result = new Intent();
        // The result carries two generated pictures as ClipData items, the form a multi-select
        // picker returns. receiveResult delivers it as the system would.
        ClipData clip = ClipData.newRawUri("a", TestServer.picture("a.png", Color.RED));
        clip.addItem(new ClipData.Item(TestServer.picture("b.png", Color.BLUE)));
        result.setClipData(clip);
        shadowOf(controller.get()).receiveResult(picker, android.app.Activity.RESULT_OK, result);
    }

    @Test
    public void publishedReviewWithPicturesShowsInTheReviews() throws Exception {
        SchoolDetailActivity detail = schoolPage("13800000007", "2");
        ActivityController<PublishSchoolCommentActivity> controller = Robolectric.buildActivity(PublishSchoolCommentActivity.class,
                follow(detail, "publishComment")).setup();
        PublishSchoolCommentActivity publish = controller.get();
        // Calls the grid's click listener with the add cell at position 0, then waits until the
        // adapter holds both uploaded pictures before filling in the form.
        pickTwoPictures(controller, () -> publish.onCustomerListener(addCell(publish), 0));
        waitFor(() -> uploaded(publish) == 2);
        ((EditText) publish.findViewById(R.id.et_content)).setText("教练耐心");
        ((RatingBar) publish.findViewById(R.id.rb_environment)).setRating(4);
        ((RatingBar) publish.findViewById(R.id.rb_installation)).setRating(4);
        ((RatingBar) publish.findViewById(R.id.rb_service)).setRating(5);
        // tv_right submits. The screen finishing and the success toast show that the server
        // accepted the review.
        publish.findViewById(R.id.tv_right).performClick();
        waitFor(publish::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        // A fresh comments screen from the page's link must list the new review first, with both
        // pictures stored under /uploads/.
        SchoolCommentActivity comments = Robolectric.buildActivity(SchoolCommentActivity.class,
                follow(detail, "comment")).setup().get();
        waitFor(() -> !rows(comments).isEmpty());
        SchoolCommentDto mine = (SchoolCommentDto) rows(comments).get(0);
        assertEquals("教练耐心", mine.content);
        assertEquals(2, mine.picpath.size());
        assertTrue(mine.picpath.get(0).startsWith("/uploads/"));
    }

    /** The grid's "add picture" cell, as PublishPhotoGridAdapter hands its clicks on. */
    private static View addCell(android.app.Activity activity) {
        // A bare View carrying the iv_pic id is enough for the listener to treat the click as one
        // on the add cell.
        View v = new View(activity);
        v.setId(R.id.iv_pic);
        return v;
    }

    private static int uploaded(BaseMultiImageUploadActivity activity) throws Exception {
        // Reads the private adapter field of BaseMultiImageUploadActivity by reflection, since its
        // data size counts the pictures added. Renaming that field breaks this at run time rather
        // than at compile time.
        Field f = BaseMultiImageUploadActivity.class.getDeclaredField("adapter");
        f.setAccessible(true);
        return ((BaseListAdapter) f.get(activity)).getData().size();
    }

    @Test
    public void uploadedSchoolPhotosShowInThePhotos() throws Exception {
        SchoolDetailActivity detail = schoolPage("13800000008", "2");
        // Counts the photos before uploading, so the later check can expect exactly count + 2.
        SchoolPhotoActivity before = Robolectric.buildActivity(SchoolPhotoActivity.class, follow(detail, "photo")).setup().get();
        waitFor(() -> !rows(before).isEmpty());
        int count = rows(before).size();
        Intent form = follow(detail, "uploadPic");
        // The upload form must receive type "1" from the page's link.
        assertEquals("1", form.getStringExtra("type"));
        ActivityController<UploadSchoolPicActivity> controller = Robolectric.buildActivity(UploadSchoolPicActivity.class, form).setup();
        UploadSchoolPicActivity upload = controller.get();
        pickTwoPictures(controller, () -> upload.onCustomerListener(addCell(upload), 0));
        waitFor(() -> uploaded(upload) == 2);
        upload.findViewById(R.id.tv_right).performClick();
        waitFor(upload::isFinishing);

        SchoolPhotoActivity photos = Robolectric.buildActivity(SchoolPhotoActivity.class, follow(detail, "photo")).setup().get();
        // A fresh photo screen must show both new photos, the newest first with an /uploads/ path.
        waitFor(() -> rows(photos).size() == count + 2);
        assertTrue(((SchoolPhotoDto) rows(photos).get(0)).picpath.startsWith("/uploads/"));
    }

    @Test
    public void hotCoachAvatarsAreRounded() throws Exception {
        TestServer.signIn("13800000001");
        HotCoachListActivity hot = Robolectric.setupActivity(HotCoachListActivity.class);
        waitFor(() -> rows(hot).size() >= 5);
        ListView lv = (ListView) hot.findViewById(R.id.lv_common);
        // Renders row 0 and waits for its avatar to load. The drawable must come from
        // RoundedBitmapDisplayer, proving the rounded display option is applied.
        ImageView logo = (ImageView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_logo);
        waitFor(() -> logo.getDrawable() != null);
        assertTrue(logo.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
    }

    @Test
    public void coachFilterReloadsTheList() throws Exception {
        TestServer.signIn("13800000001");
        // The coach list for school 1 starts with two coaches.
        CoachListActivity coaches = Robolectric.buildActivity(CoachListActivity.class, new Intent().putExtra("dsid", "1")).setup().get();
        waitFor(() -> rows(coaches).size() == 2);
        // The type tab opens a ListPopupWindow. Item 2 picks the automatic-gearbox filter.
        coaches.findViewById(R.id.rb_type).performClick();
        // automatic gearbox (C2) only: coach 3
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(2);
        // the pick closes the popup and unchecks the tab, so it can open the popup again
        assertEquals(-1, ((android.widget.RadioGroup) coaches.findViewById(R.id.rg)).getCheckedRadioButtonId());
        // The filtered reload must leave only the coach with id 3.
        waitFor(() -> rows(coaches).size() == 1);
        assertEquals("3", ((CoachDto) rows(coaches).get(0)).getId());
    }
}
