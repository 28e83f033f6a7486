// Stand-in for the app's API server, for tests and the start command: the driving-circle paths
// circle/getCircleList.
package apiserver;

import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Listing;
import apiserver.ApiServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CirclePaths {

    private final DataStore store;
    /** Posts: id, uid (author), content, cpicpath (JSON array text of "/uploads/x" paths), createtime. */
    private final List<Map<String, String>> posts;
    private ApiServer server;

    CirclePaths(DataStore store) {
        this.store = store;
        this.posts = store.rows("circles");
    }

    void register(ApiServer server) {
        this.server = server;
        server.on("circle/getCircleList", this::list);
    }

    /** {@code uid?} (only that user's posts), {@code page}, {@code limit}: posts, newest first. */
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
        found.sort(Comparator.comparing((Map<String, String> p) -> OrderPaths.value(p, "createtime"))
            .thenComparingDouble(p -> SchoolPaths.number(p.get("id"))).reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> post : found) {
            rows.add(view(post));
        }
        return Listing.page(req, rows);
    }

    /**
     * A post as the lists show it: id, uid, nickname, picpath (the author's picture) and group_id
     * of the author, content, cpicpath (full image URLs), createtime.
     */
    Map<String, Object> view(Map<String, String> post) {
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
        return row;
    }
}
