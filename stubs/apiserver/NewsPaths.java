// Stand-in for the app's API server, for tests and the start command: the news paths
// article/getArticleList, article/getArticleCommentList, article/commentArticle, article/search,
// and each article's page (GET /news/<id>.html, the ArticleDto href).
package apiserver;

import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Listing;
import apiserver.ApiServer.Request;
import apiserver.ApiServer.Resource;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An article's cid is its category (the news tabs ask for "4" exam room, "1" news, "3" skills);
 * headlines "1" marks a headline; incity "" means every city. Viewing its page counts a hit.
 */
final class NewsPaths {

    private final DataStore store;
    private final SchoolPaths schools;
    /** Articles: id, cid, title, subtitle, picpath, content, hits, headlines, isVideo, incity, createtime. */
    private final List<Map<String, String>> articles;
    /** Article comments: id, aid, uid, content, rid (user replied to), rcid (comment replied to), createtime. */
    private final List<Map<String, String>> comments;
    private final Comments commentRows;
    private ApiServer server;

    NewsPaths(DataStore store, SchoolPaths schools) {
        this.store = store;
        this.schools = schools;
        this.articles = store.rows("articles");
        this.comments = store.rows("article_comments");
        this.commentRows = new Comments(store, comments, "aid");
    }

    void register(ApiServer server) {
        this.server = server;
        server.on("article/getArticleList", this::list);
        server.on("article/getArticleCommentList", this::commentList);
        server.on("article/commentArticle", this::comment);
        server.on("article/search", this::search);
        server.onGet("/news/", this::page);
    }

    /**
     * {@code cid?} (the category; all when absent), {@code headlines?} "1" (headlines only),
     * {@code page}, {@code limit}: articles, newest first.
     */
    private Object list(Request req) {
        String cid = req.get("cid");
        boolean headlines = req.get("headlines").equals("1");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> article : newestFirst(articles)) {
            if ((cid.isEmpty() || cid.equals(article.get("cid")))
                    && (!headlines || "1".equals(article.get("headlines")))) {
                rows.add(view(article));
            }
        }
        return Listing.page(req, rows);
    }

    /** The articles shown in a city (its own and those for every city), newest first. */
    List<Map<String, String>> cityArticles(String incity) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> article : newestFirst(articles)) {
            String city = OrderPaths.value(article, "incity");
            if (city.isEmpty() || city.equals(incity)) {
                rows.add(view(article));
            }
        }
        return rows;
    }

    /** The page URL of an article, or "" when there is no such article. */
    String href(String aid) {
        return DataStore.find(articles, "id", aid) == null ? "" : server.baseUrl() + "/news/" + aid + ".html";
    }

    /**
     * An article as ArticleDto reads it: id, cid, title, subtitle, picpath (URL), hits,
     * commentTotal, isVideo, href (its page), createtime.
     */
    private Map<String, String> view(Map<String, String> article) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("id", article.get("id"));
        row.put("cid", OrderPaths.value(article, "cid"));
        row.put("title", OrderPaths.value(article, "title"));
        row.put("subtitle", OrderPaths.value(article, "subtitle"));
        row.put("picpath", UploadPaths.url(server.baseUrl(), article.get("picpath")));
        row.put("hits", String.valueOf((long) SchoolPaths.number(article.get("hits"))));
        row.put("commentTotal", String.valueOf(commentCount(article.get("id"))));
        row.put("isVideo", "1".equals(article.get("isVideo")) ? "1" : "0");
        row.put("href", href(article.get("id")));
        row.put("createtime", OrderPaths.value(article, "createtime"));
        return row;
    }

    /**
     * {@code aid}, {@code page}: the article's comments, newest first: id, aid, uid, nickname,
     * picpath, content, createtime, rid, rcid, rnickname (the name replied to, or "").
     */
    private Object commentList(Request req) throws ApiError {
        return Listing.page(req, commentRows.rows(article(req.require("aid")).get("id"), server.baseUrl()));
    }

    /**
     * {@code uid}, {@code aid}, {@code content}, {@code rid?} (the user replied to), {@code rcid?}
     * (the comment replied to; its author when rid is absent): stores the comment.
     */
    private Object comment(Request req) throws ApiError {
        Map<String, String> user = DataStore.find(store.users, "id", req.get("uid"));
        if (user == null) {
            throw new ApiError("请先登录");
        }
        commentRows.add(req, user.get("id"), article(req.require("aid")).get("id"));
        return null;
    }

    /**
     * {@code text}, {@code page}, {@code limit}: the articles, schools and coaches whose title
     * (coaches: nickname) contains the text, in that order of groups: id, type ("article",
     * "driving_school", "instructor"), title, href (the article's or school's page, "" for a
     * coach), parentTitle (the article's or school's subtitle, the coach's school).
     */
    private Object search(Request req) throws ApiError {
        String text = req.get("text");
        if (text.isEmpty()) {
            throw new ApiError("请输入搜索内容");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> article : newestFirst(articles)) {
            if (OrderPaths.value(article, "title").contains(text)) {
                Map<String, String> view = view(article);
                rows.add(hit(view.get("id"), "article", view.get("title"), view.get("href"), view.get("subtitle")));
            }
        }
        for (Map<String, String> school : schools.schoolsTitled(text)) {
            rows.add(hit(school.get("id"), "driving_school", school.get("title"), school.get("href"),
                school.get("subtitle")));
        }
        for (Map<String, Object> coach : schools.coachesNamed(text)) {
            rows.add(hit((String) coach.get("id"), "instructor", (String) coach.get("nickname"), "",
                (String) coach.get("drivingSchool")));
        }
        return Listing.page(req, rows);
    }

    private static Map<String, String> hit(String id, String type, String title, String href, String parentTitle) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("id", id);
        row.put("type", type);
        row.put("title", title);
        row.put("href", href);
        row.put("parentTitle", parentTitle);
        return row;
    }

    // ---- the article page ----

    /**
     * "<id>.html": the article's page, counted as a hit, with the in-page comment link
     * NewsDetailActivity handles.
     */
    private Resource page(String name) {
        Map<String, String> article = DataStore.find(articles, "id", name.replaceAll("\\.html$", ""));
        if (article == null) {
            return null;
        }
        article.put("hits", String.valueOf((long) SchoolPaths.number(article.get("hits")) + 1));
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
            .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
            .append("<title>").append(escape(article.get("title"))).append("</title></head><body>\n")
            .append("<h1>").append(escape(article.get("title"))).append("</h1>\n")
            .append("<p>").append(escape(OrderPaths.value(article, "createtime"))).append(" · 阅读 ")
            .append(escape(article.get("hits"))).append("</p>\n");
        String picture = UploadPaths.url(server.baseUrl(), article.get("picpath"));
        if (!picture.isEmpty()) {
            html.append("<img src=\"").append(escape(picture)).append("\" width=\"64\" height=\"64\" alt=\"\">\n");
        }
        for (String paragraph : OrderPaths.value(article, "content").split("\n")) {
            html.append("<p>").append(escape(paragraph)).append("</p>\n");
        }
        html.append("<p><a href=\"whojia://type=comment\">评论 (").append(commentCount(article.get("id")))
            .append(")</a></p>\n")
            .append("</body></html>\n");
        return new Resource("text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    private int commentCount(String aid) {
        int n = 0;
        for (Map<String, String> comment : comments) {
            n += aid.equals(comment.get("aid")) ? 1 : 0;
        }
        return n;
    }

    /** A copy of the rows, latest createtime first, then the larger id. */
    private static List<Map<String, String>> newestFirst(List<Map<String, String>> rows) {
        List<Map<String, String>> sorted = new ArrayList<>(rows);
        sorted.sort(CirclePaths.newestFirst());
        return sorted;
    }

    private Map<String, String> article(String id) throws ApiError {
        Map<String, String> article = DataStore.find(articles, "id", id);
        if (article == null) {
            throw new ApiError("文章不存在");
        }
        return article;
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;");
    }
}
