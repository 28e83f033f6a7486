/*
 * Exercises the news screens against the test server: NewsActivity's category tabs and paging, an
 * article opened in NewsDetailActivity, the comment link inside its page leading to
 * NewsCommentActivity, sharing through the ShareSDK Platform class, and SearchNewsActivity's
 * grouped results. The test fetches an article page over HTTP itself to find the comment link,
 * then feeds that link to the WebView client's override hook, because the shadow WebView only
 * records the URL it was asked to load. Shares are checked by taking the size of
 * Platform.getShared() before the action and reading the entry at that index afterwards.
 */
package com.cf.driverstudent.ui.news;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.TestServer;
import com.cf.driverstudent.adapter.SearchAdapter;
import com.cf.driverstudent.model.dto.ArticleCategoryDto;
import com.cf.driverstudent.model.dto.ArticleDto;
import com.cf.driverstudent.model.dto.NewsCommentDto;
import com.cf.driverstudent.model.dto.SearchDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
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
 * News: the tabs and headlines, an article and its comments, sharing it, and search.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends TestServer {

    private static String cidOf(NewsActivity news, int row) {
        // Returns the category id of the row at the given index of the news list.
        return ((ArticleDto) rows(news).get(row)).getCid();
    }

    @Test
    public void tabsLoadTheirCategoryAndHeadlinesShow() throws Exception {
        TestServer.signIn("13800000001");
        NewsActivity news = Robolectric.setupActivity(NewsActivity.class);
        waitFor(() -> ((TextView) news.findViewById(R.id.tv_news1)).getText().length() > 0);
        // The headline view fills first; the default tab's rows belong to category 4.
        waitFor(() -> !rows(news).isEmpty() && cidOf(news, 0).equals("4"));
        news.findViewById(R.id.rb_info).performClick();
        // After switching tabs, the wait requires rows from another category, and every row must
        // then share the first row's category, so none from the old tab remain.
        waitFor(() -> !rows(news).isEmpty() && !cidOf(news, 0).equals("4"));
        String info = cidOf(news, 0);
        for (int i = 0; i < rows(news).size(); i++) {
            assertEquals(info, cidOf(news, i));
        }
    }

    @Test
    public void anotherTabStartsAtItsFirstPage() throws Exception {
        TestServer.signIn("13800000001");
        NewsActivity news = Robolectric.setupActivity(NewsActivity.class);
        // the exam tab has two pages
        waitFor(() -> rows(news).size() == 10);
        // Scrolling to the end loads the second page, so the list grows past ten rows.
        TestServer.scrollToEnd(news);
        waitFor(() -> rows(news).size() > 10);
        news.findViewById(R.id.rb_info).performClick();
        // After the switch, the first row must belong to the info tab's category 1, so rows from
        // the previous tab are not kept.
        waitFor(() -> !rows(news).isEmpty() && cidOf(news, 0).equals("1"));
    }

    @Test
    public void articleOpensItsCommentsWhereACommentIsPosted() throws Exception {
        TestServer.signIn("13800000001");
        NewsActivity news = Robolectric.setupActivity(NewsActivity.class);
        waitFor(() -> !rows(news).isEmpty());
        ArticleDto article = (ArticleDto) rows(news).get(0);

        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, new Intent().putExtra("data", article)).setup().get();
        WebView wv = (WebView) detail.findViewById(R.id.wv_news);
        // The WebView must have been asked to load the article's href.
        assertEquals(article.getHref(), shadowOf(wv).getLastLoadedUrl());
        String page;
        try (InputStream in = new URL(article.getHref()).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the Scanner return the whole stream as one token.
            page = s.useDelimiter("\\A").next();
        }
        // Takes the first href with the whojia scheme that contains type=comment; the HTML-escaped
        // &amp; is turned back into & before the link is handed on.
        Matcher link = Pattern.compile("href=\"(whojia://[^\"]*type=comment[^\"]*)\"").matcher(page);
        assertTrue(link.find());
        // Calling the client's override as a tap on the link would must start the comments screen
        // with the article's id.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link.group(1).replace("&amp;", "&"));
        Intent commentsIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(article.getId(), commentsIntent.getStringExtra("id"));

        NewsCommentActivity comments = Robolectric.buildActivity(NewsCommentActivity.class, commentsIntent).setup().get();
        comments.findViewById(R.id.tv_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_sure).performClick();
        // An empty reply is refused with a toast; after text is typed, the wait ends when the new
        // comment appears among the loaded rows.
        assertEquals("回复内容为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("很有用");
        dialog.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> rows(comments).stream().anyMatch(c -> "很有用".equals(((NewsCommentDto) c).getContent())));
    }

    @Test
    public void sharingAnArticleHandsItsTitleTextImageAndPage() throws Exception {
        TestServer.signIn("13800000001");
        NewsActivity news = Robolectric.setupActivity(NewsActivity.class);
        waitFor(() -> !rows(news).isEmpty());
        ArticleDto article = (ArticleDto) rows(news).get(0);
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, new Intent().putExtra("data", article)).setup().get();
        // Reading the entry at the size taken before the click picks the one added by this share.
        int before = Platform.getShared().size();
        detail.findViewById(R.id.iv_right).performClick();
        TestServer.waitForToast("分享成功");
        HashMap<String, Object> shared = Platform.getShared().get(before);
        assertEquals(article.getTitle(), shared.get("title"));
        assertEquals(article.getPicpath(), shared.get("imageUrl"));
        assertEquals(article.getHref(), shared.get("url"));
        // Only the presence of the text is checked, not its value.
        assertTrue(shared.get("text") != null);
    }

    @Test
    public void shareParametersLeaveOutEmptyFields() throws Exception {
        TestServer.signIn("13800000001");
        ArticleDto article = new com.google.gson.Gson().fromJson(
                "{\"id\":\"1\",\"title\":\"科目二技巧\",\"picpath\":\"\",\"href\":\"http://127.0.0.1/news/1.html\"}", ArticleDto.class);
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, new Intent().putExtra("data", article)).setup().get();
        int before = Platform.getShared().size();
        // With an empty picpath and no text, share is called directly with null; the recorded
        // parameters must leave out imageUrl and text instead of passing them empty.
        detail.share(article, null);
        TestServer.waitForToast("分享成功");
        HashMap<String, Object> shared = Platform.getShared().get(before);
        assertEquals("科目二技巧", shared.get("title"));
        assertEquals("http://127.0.0.1/news/1.html", shared.get("url"));
        assertTrue(!shared.containsKey("imageUrl") && !shared.containsKey("text"));
    }

    @Test
    public void searchFindsNewsSchoolsAndCoachesWithTheWordMarked() throws Exception {
        TestServer.signIn("13800000001");
        SearchNewsActivity search = Robolectric.setupActivity(SearchNewsActivity.class);
        EditText box = (EditText) search.findViewById(R.id.et_search);
        box.setText("驾校");
        // The search starts from the keyboard's search action, not from a button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ExpandableListView list = (ExpandableListView) search.findViewById(R.id.lv_common);
        SearchAdapter adapter = (SearchAdapter) list.getExpandableListAdapter();
        // Results are grouped by ArticleCategoryDto. Every hit must contain the word in its title
        // or parent title, and at least one hit must be a driving school.
        waitFor(() -> adapter.getGroupCount() > 0);
        List<?> groups = adapter.getmList();
        boolean school = false;
        for (Object g : groups) {
            for (SearchDto hit : ((ArticleCategoryDto) g).getArticleDtos()) {
                assertTrue(hit.getTitle().contains("驾校") || hit.getParentTitle().contains("驾校"));
                school |= "driving_school".equals(hit.getType());
            }
        }
        assertTrue(school);
        TextView first = (TextView) adapter.getChildView(0, 0, false, null, list).findViewById(R.id.tv_name);
        Spanned marked = (Spanned) first.getText();
        // The first hit's name must carry exactly one colour span, the marking of the searched
        // word.
        assertEquals(1, marked.getSpans(0, marked.length(), ForegroundColorSpan.class).length);

        box.setText("");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty query is refused with a toast rather than searched.
        TestServer.waitForToast("请输入搜索内容");
    }
}
