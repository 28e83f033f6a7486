// Stand-in for the app's API server, for tests and the start command: the comments of the circle's
// posts and of the news articles, with the user and the comment a reply answers.
package apiserver;

import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Request;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Comments {

    private final DataStore store;
    private final List<Map<String, String>> comments;
    /** The key naming the commented item: "cid" (a post) or "aid" (an article). */
    private final String parentKey;

    Comments(DataStore store, List<Map<String, String>> comments, String parentKey) {
        this.store = store;
        this.comments = comments;
        this.parentKey = parentKey;
    }

    /**
     * The item's comments, newest first: id, the parent key, uid, nickname, picpath (full URL),
     * group_id, content, createtime, rid, rcid, rnickname (the user replied to).
     */
    List<Map<String, String>> rows(String parentId, String baseUrl) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> comment : comments) {
            if (parentId.equals(comment.get(parentKey))) {
                found.add(comment);
            }
        }
        found.sort(CirclePaths.newestFirst());
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> comment : found) {
            Map<String, String> author = DataStore.find(store.users, "id", comment.get("uid"));
            Map<String, String> replied = DataStore.find(store.users, "id", OrderPaths.value(comment, "rid"));
            Map<String, String> row = new LinkedHashMap<>();
            row.put("id", comment.get("id"));
            row.put(parentKey, comment.get(parentKey));
            row.put("uid", comment.get("uid"));
            row.put("nickname", author == null ? "" : OrderPaths.value(author, "nickname"));
            row.put("picpath", author == null ? "" : UploadPaths.url(baseUrl, author.get("picpath")));
            row.put("group_id", author == null ? "" : OrderPaths.value(author, "group_id"));
            row.put("content", OrderPaths.value(comment, "content"));
            row.put("createtime", OrderPaths.value(comment, "createtime"));
            row.put("rid", OrderPaths.value(comment, "rid"));
            row.put("rcid", OrderPaths.value(comment, "rcid"));
            row.put("rnickname", replied == null ? "" : OrderPaths.value(replied, "nickname"));
            rows.add(row);
        }
        return rows;
    }

    /**
     * Stores the request's {@code content} as the user's comment on the item, replying to
     * {@code rid?} (a user) and {@code rcid?} (a comment on the same item; its author when rid is
     * absent). Refuses empty content, an unknown comment or user replied to.
     */
    Map<String, String> add(Request req, String uid, String parentId) throws ApiError {
        String content = req.get("content");
        if (content.isEmpty()) {
            throw new ApiError("回复内容为空");
        }
        String rid = req.get("rid");
        String rcid = req.get("rcid");
        if (!rcid.isEmpty()) {
            Map<String, String> replied = DataStore.find(comments, "id", rcid);
            if (replied == null || !parentId.equals(replied.get(parentKey))) {
                throw new ApiError("回复的评论不存在");
            }
            if (rid.isEmpty()) {
                rid = replied.get("uid");
            }
        }
        if (!rid.isEmpty() && DataStore.find(store.users, "id", rid) == null) {
            throw new ApiError("用户不存在");
        }
        Map<String, String> comment = new LinkedHashMap<>();
        comment.put("id", DataStore.nextId(comments));
        comment.put(parentKey, parentId);
        comment.put("uid", uid);
        comment.put("content", content);
        comment.put("rid", rid);
        comment.put("rcid", rcid);
        comment.put("createtime", LocalDateTime.now().format(OrderPaths.TIME));
        comments.add(comment);
        return comment;
    }
}
