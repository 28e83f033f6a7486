// Stand-in for the app's API server, for tests and the start command: the driving-circle paths
// circle/getCircleList, getCircleDetail, getComment, postComment, postPraise, getPraise,
// postCircle, getCircleNewInfo, getCircleNewList.
package apiserver;

import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Listing;
import apiserver.ApiServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Comments and praises by others on a user's posts are that user's new items until they are
 * listed by circle/getCircleNewList ({@code seen} "0" until then, "1" after).
 */
final class CirclePaths {

    private static final int MAX_PICTURES = 9;
    private static final int PRAISE_FACES = 5;

    private final DataStore store;
    /** Posts: id, uid (author), content, cpicpath (JSON array text of "/uploads/x" paths), createtime. */
    private final List<Map<String, String>> posts;
    /** Comments: id, cid (post), uid, content, rid (user replied to), rcid (comment replied to), createtime, seen. */
    private final List<Map<String, String>> comments;
    private final Comments commentRows;
    /** Praises: id, cid (post), uid, createtime, seen. */
    private final List<Map<String, String>> praises;
    private ApiServer server;

    CirclePaths(DataStore store) {
        this.store = store;
        this.posts = store.rows("circles");
        this.comments = store.rows("circle_comments");
        this.commentRows = new Comments(store, comments, "cid");
        this.praises = store.rows("circle_praises");
    }

    void register(ApiServer server) {
        this.server = server;
        server.on("circle/getCircleList", this::list);
        server.on("circle/getCircleDetail", this::detail);
        server.on("circle/getComment", this::commentList);
        server.on("circle/postComment", this::postComment);
        server.on("circle/postPraise", this::postPraise);
        server.on("circle/getPraise", this::praiseList);
        server.on("circle/postCircle", this::postCircle);
        server.on("circle/getCircleNewInfo", this::newInfo);
        server.on("circle/getCircleNewList", this::newList);
    }

    /**
     * {@code uid?} (only that user's posts; is_praise is for that user), {@code page},
     * {@code limit}: posts, newest first.
     */
    private Object list(Request req) throws ApiError {
        String uid = req.get("uid");
        if (!uid.isEmpty() && DataStore.find(store.users, "id", uid) == null) {
            throw new ApiError("用户不存在");
        }
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> post : posts) {
            if (uid.isEmpty() || uid.equals(post.get("uid"))) {
                found.add(post);
            }
        }
        found.sort(newestFirst());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> post : found) {
            rows.add(view(post, uid));
        }
        return Listing.page(req, rows);
    }

    /** {@code id} (the post), {@code uid} (the viewer): the post, is_praise for the viewer. */
    private Object detail(Request req) throws ApiError {
        Map<String, String> post = post(req.require("id"));
        String viewer = req.get("uid");
        if (!viewer.isEmpty()) {
            user(viewer);
        }
        return view(post, viewer);
    }

    /**
     * {@code cid} (the post), {@code page}: its comments, newest first: id, cid, uid, nickname,
     * picpath, group_id, content, createtime, rid, rcid, rnickname (the name replied to, or "").
     */
    private Object commentList(Request req) throws ApiError {
        return Listing.page(req, commentRows.rows(post(req.require("cid")).get("id"), server.baseUrl()));
    }

    /**
     * {@code uid}, {@code cid} (the post), {@code content}, {@code rid?} (the user replied to),
     * {@code rcid?} (the comment replied to; its author when rid is absent): stores the comment.
     */
    private Object postComment(Request req) throws ApiError {
        Map<String, String> user = user(req.require("uid"));
        Map<String, String> post = post(req.require("cid"));
        Map<String, String> comment = commentRows.add(req, user.get("id"), post.get("id"));
        comment.put("seen", user.get("id").equals(post.get("uid")) ? "1" : "0");
        return null;
    }

    /**
     * {@code uid}, {@code cid} (the post): praises the post, or takes the user's praise back when
     * there is one; data = {is_praise, praise} after the change.
     */
    private Object postPraise(Request req) throws ApiError {
        Map<String, String> user = user(req.require("uid"));
        Map<String, String> post = post(req.require("cid"));
        Map<String, String> praise = praise(post.get("id"), user.get("id"));
        if (praise != null) {
            praises.remove(praise);
        } else {
            praise = new LinkedHashMap<>();
            praise.put("id", DataStore.nextId(praises));
            praise.put("cid", post.get("id"));
            praise.put("uid", user.get("id"));
            praise.put("createtime", LocalDateTime.now().format(OrderPaths.TIME));
            praise.put("seen", user.get("id").equals(post.get("uid")) ? "1" : "0");
            praises.add(praise);
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("is_praise", praise(post.get("id"), user.get("id")) != null ? "1" : "0");
        data.put("praise", String.valueOf(likers(post.get("id")).size()));
        return data;
    }

    /** {@code cid} (the post): its likers, latest first: uid, nickname, picpath, group_id, createtime. */
    private Object praiseList(Request req) throws ApiError {
        return Listing.page(req, likers(post(req.require("cid")).get("id")));
    }

    /**
     * {@code uid}, {@code content}, {@code picpath[i]} (upload picpaths, or "path&showpath"
     * pairs): a new post; refused when it has neither text nor pictures. data = the post.
     */
    private Object postCircle(Request req) throws ApiError {
        Map<String, String> user = user(req.require("uid"));
        String content = req.get("content");
        List<String> pictures = new ArrayList<>();
        for (String picture : req.indexed("picpath")) {
            String path = picture.split("&")[0].trim();
            if (!path.isEmpty()) {
                pictures.add(UploadPaths.relative(path));
            }
        }
        if (content.isEmpty() && pictures.isEmpty()) {
            throw new ApiError("请输入内容或选择图片");
        }
        if (pictures.size() > MAX_PICTURES) {
            throw new ApiError("最多上传" + MAX_PICTURES + "张图片");
        }
        Map<String, String> post = new LinkedHashMap<>();
        post.put("id", DataStore.nextId(posts));
        post.put("uid", user.get("id"));
        post.put("content", content);
        post.put("cpicpath", ApiServer.GSON.toJson(pictures));
        post.put("createtime", LocalDateTime.now().format(OrderPaths.TIME));
        posts.add(post);
        return view(post, user.get("id"));
    }

    /**
     * {@code uid}: data = {newinfo: the number of the user's new items, picpath: the avatar of
     * whoever made the latest one ("" when none)}.
     */
    private Object newInfo(Request req) throws ApiError {
        String uid = user(req.require("uid")).get("id");
        List<Map<String, String>> items = unseen(uid);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("newinfo", items.size());
        Map<String, String> actor = items.isEmpty() ? null : DataStore.find(store.users, "id", items.get(0).get("uid"));
        data.put("picpath", actor == null ? "" : UploadPaths.url(server.baseUrl(), actor.get("picpath")));
        return data;
    }

    /**
     * {@code uid}: the user's new items, latest first, which are then seen: id, cid (the post),
     * uid, nickname, picpath, group_id, type ("1" comment, "2" praise), content (the comment's
     * text, "" for a praise), createtime.
     */
    private Object newList(Request req) throws ApiError {
        String uid = user(req.require("uid")).get("id");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> item : unseen(uid)) {
            boolean comment = isComment(item);
            Map<String, String> actor = DataStore.find(store.users, "id", item.get("uid"));
            Map<String, String> row = new LinkedHashMap<>();
            row.put("id", item.get("id"));
            row.put("cid", item.get("cid"));
            row.put("uid", item.get("uid"));
            row.put("nickname", actor == null ? "" : OrderPaths.value(actor, "nickname"));
            row.put("picpath", actor == null ? "" : UploadPaths.url(server.baseUrl(), actor.get("picpath")));
            row.put("group_id", actor == null ? "" : OrderPaths.value(actor, "group_id"));
            row.put("type", comment ? "1" : "2");
            row.put("content", comment ? OrderPaths.value(item, "content") : "");
            row.put("createtime", OrderPaths.value(item, "createtime"));
            rows.add(row);
            item.put("seen", "1");
        }
        return Listing.page(req, rows);
    }

    /** The number of the user's posts. */
    int postCount(String uid) {
        int n = 0;
        for (Map<String, String> post : posts) {
            n += uid.equals(post.get("uid")) ? 1 : 0;
        }
        return n;
    }

    /** The number of the user's new items (comments and praises by others not yet seen). */
    int newCount(String uid) {
        return unseen(uid).size();
    }

    /** The unseen comments and praises by others on the user's posts, latest first. */
    private List<Map<String, String>> unseen(String uid) {
        List<Map<String, String>> items = new ArrayList<>();
        for (List<Map<String, String>> table : Arrays.asList(comments, praises)) {
            for (Map<String, String> item : table) {
                Map<String, String> post = DataStore.find(posts, "id", OrderPaths.value(item, "cid"));
                if (post != null && uid.equals(post.get("uid")) && !uid.equals(item.get("uid"))
                        && !"1".equals(item.get("seen"))) {
                    items.add(item);
                }
            }
        }
        items.sort(Comparator.comparing((Map<String, String> i) -> OrderPaths.value(i, "createtime")).reversed());
        return items;
    }

    /** The post's likers, latest first. */
    private List<Map<String, String>> likers(String cid) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> praise : praises) {
            if (cid.equals(praise.get("cid"))) {
                found.add(praise);
            }
        }
        found.sort(newestFirst());
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> praise : found) {
            Map<String, String> liker = DataStore.find(store.users, "id", praise.get("uid"));
            Map<String, String> row = new LinkedHashMap<>();
            row.put("uid", praise.get("uid"));
            row.put("nickname", liker == null ? "" : OrderPaths.value(liker, "nickname"));
            row.put("picpath", liker == null ? "" : UploadPaths.url(server.baseUrl(), liker.get("picpath")));
            row.put("group_id", liker == null ? "" : OrderPaths.value(liker, "group_id"));
            row.put("createtime", OrderPaths.value(praise, "createtime"));
            rows.add(row);
        }
        return rows;
    }

    /** Whether the item is one of the comments (not a praise). */
    private boolean isComment(Map<String, String> item) {
        for (Map<String, String> comment : comments) {
            if (comment == item) {
                return true;
            }
        }
        return false;
    }

    private Map<String, String> praise(String cid, String uid) {
        for (Map<String, String> praise : praises) {
            if (cid.equals(praise.get("cid")) && uid.equals(praise.get("uid"))) {
                return praise;
            }
        }
        return null;
    }

    private int commentCount(String cid) {
        int n = 0;
        for (Map<String, String> comment : comments) {
            n += cid.equals(comment.get("cid")) ? 1 : 0;
        }
        return n;
    }

    /** Latest createtime first, then the larger id. */
    static Comparator<Map<String, String>> newestFirst() {
        return Comparator.comparing((Map<String, String> p) -> OrderPaths.value(p, "createtime"))
            .thenComparingDouble(p -> SchoolPaths.number(p.get("id"))).reversed();
    }

    /**
     * A post as the lists show it: id, uid, nickname, picpath (the author's picture) and group_id
     * of the author, content, cpicpath (full image URLs), createtime, praise and comment (counts),
     * praiselist (the latest five likers: picpath, group_id, nickname), is_praise ("1" when the
     * viewer praised it).
     */
    Map<String, Object> view(Map<String, String> post, String viewer) {
        Map<String, String> author = DataStore.find(store.users, "id", post.get("uid"));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", post.get("id"));
        row.put("uid", post.get("uid"));
        row.put("nickname", author == null ? "" : OrderPaths.value(author, "nickname"));
        row.put("picpath", author == null ? "" : UploadPaths.url(server.baseUrl(), author.get("picpath")));
        row.put("group_id", author == null ? "" : OrderPaths.value(author, "group_id"));
        row.put("content", OrderPaths.value(post, "content"));
        List<String> pictures = new ArrayList<>();
        String json = post.get("cpicpath");
        if (json != null && json.startsWith("[")) {
            for (JsonElement e : ApiServer.GSON.fromJson(json, JsonArray.class)) {
                pictures.add(UploadPaths.url(server.baseUrl(), e.getAsString()));
            }
        }
        row.put("cpicpath", pictures);
        row.put("createtime", OrderPaths.value(post, "createtime"));
        List<Map<String, String>> likers = likers(post.get("id"));
        row.put("praise", String.valueOf(likers.size()));
        row.put("comment", String.valueOf(commentCount(post.get("id"))));
        List<Map<String, String>> faces = new ArrayList<>();
        for (Map<String, String> liker : likers.subList(0, Math.min(PRAISE_FACES, likers.size()))) {
            Map<String, String> face = new LinkedHashMap<>();
            face.put("picpath", liker.get("picpath"));
            face.put("group_id", liker.get("group_id"));
            face.put("nickname", liker.get("nickname"));
            faces.add(face);
        }
        row.put("praiselist", faces);
        row.put("is_praise", !viewer.isEmpty() && praise(post.get("id"), viewer) != null ? "1" : "0");
        return row;
    }

    private Map<String, String> post(String id) throws ApiError {
        Map<String, String> post = DataStore.find(posts, "id", id);
        if (post == null) {
            throw new ApiError("动态不存在");
        }
        return post;
    }

    private Map<String, String> user(String id) throws ApiError {
        Map<String, String> user = DataStore.find(store.users, "id", id);
        if (user == null) {
            throw new ApiError("用户不存在");
        }
        return user;
    }
}
