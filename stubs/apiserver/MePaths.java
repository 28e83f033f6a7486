// Stand-in for the app's API server, for tests and the start command: the Me-tab paths
// customer/updateInCity, customer/updatePassword, customer/getMessageTotal,
// customer/getMessageList, and each notice's page (GET /notice/<id>.html, the MsgDto href).
package apiserver;

import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Listing;
import apiserver.ApiServer.Request;
import apiserver.ApiServer.Resource;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A notice with uid "" is for every user; a user has read it once it was listed to them. */
final class MePaths {

    private final DataStore store;
    private final FriendPaths friends;
    private final CirclePaths circles;
    private final OrderPaths orders;
    /** Notices: id, uid ("" = everyone), title, description, content, createtime. */
    private final List<Map<String, String>> notices;
    /** "uid|notice id" of each notice a user has read (seeded from the notices' readBy arrays). */
    private final Set<String> read = new HashSet<>();
    private ApiServer server;

    MePaths(DataStore store, FriendPaths friends, CirclePaths circles, OrderPaths orders) {
        this.store = store;
        this.friends = friends;
        this.circles = circles;
        this.orders = orders;
        this.notices = store.rows("notices");
        for (Map<String, String> notice : notices) {
            String readBy = notice.remove("readBy");
            if (readBy != null && readBy.startsWith("[")) {
                for (JsonElement uid : ApiServer.GSON.fromJson(readBy, JsonArray.class)) {
                    read.add(uid.getAsString() + "|" + notice.get("id"));
                }
            }
        }
    }

    void register(ApiServer server) {
        this.server = server;
        server.on("customer/updateInCity", this::updateInCity);
        server.on("customer/updatePassword", this::updatePassword);
        server.on("customer/getMessageTotal", this::total);
        server.on("customer/getMessageList", this::list);
        server.onGet("/notice/", this::page);
    }

    /** {@code uid}, {@code city} (a city id): the user's home city (incity). */
    private Object updateInCity(Request req) throws ApiError {
        Map<String, String> user = user(req.require("uid"));
        String city = req.get("city");
        if (!city.matches("\\d+")) {
            throw new ApiError("请选择城市");
        }
        user.put("incity", city);
        return null;
    }

    /** {@code uid}, {@code password} (the current one), {@code newPassword}. */
    private Object updatePassword(Request req) throws ApiError {
        Map<String, String> user = user(req.require("uid"));
        String password = req.get("password");
        String newPassword = req.get("newPassword");
        if (password.isEmpty()) {
            throw new ApiError("请输入原密码");
        }
        if (!password.equals(user.get("password"))) {
            throw new ApiError("原密码错误");
        }
        if (newPassword.length() < 6 || newPassword.length() > 11) {
            throw new ApiError("新密码为6-11位");
        }
        user.put("password", newPassword);
        return null;
    }

    /**
     * {@code uid}: data = the user's counts (strings): newFriend (pending friend requests),
     * circle (the user's posts), newMessage (unread notices), friend (friends), newOrder (orders
     * whose lesson is still ahead), newCircleComment (new comments and praises on the user's posts).
     */
    private Object total(Request req) throws ApiError {
        String uid = user(req.require("uid")).get("id");
        int friendCount = 0;
        for (Map<String, String> friendship : store.friends) {
            if (uid.equals(friendship.get("uid")) || uid.equals(friendship.get("fid"))) {
                friendCount++;
            }
        }
        int unread = 0;
        for (Map<String, String> notice : notices(uid)) {
            unread += read.contains(uid + "|" + notice.get("id")) ? 0 : 1;
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("newFriend", String.valueOf(friends.pendingCount(uid)));
        data.put("circle", String.valueOf(circles.postCount(uid)));
        data.put("newMessage", String.valueOf(unread));
        data.put("friend", String.valueOf(friendCount));
        data.put("newOrder", String.valueOf(orders.upcomingCount(uid)));
        data.put("newCircleComment", String.valueOf(circles.newCount(uid)));
        return data;
    }

    /**
     * {@code uid}, {@code page}: the user's notices, newest first: id, title, description,
     * status ("0" unread, "1" read, as before this listing), createtime, href (its page). The
     * notices listed are read afterwards.
     */
    private Object list(Request req) throws ApiError {
        String uid = user(req.require("uid")).get("id");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> notice : notices(uid)) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("id", notice.get("id"));
            row.put("title", OrderPaths.value(notice, "title"));
            row.put("description", OrderPaths.value(notice, "description"));
            row.put("status", read.contains(uid + "|" + notice.get("id")) ? "1" : "0");
            row.put("createtime", OrderPaths.value(notice, "createtime"));
            row.put("href", server.baseUrl() + "/notice/" + notice.get("id") + ".html");
            rows.add(row);
        }
        Listing listing = Listing.page(req, rows);
        for (Object row : listing.items) {
            read.add(uid + "|" + ((Map<?, ?>) row).get("id"));
        }
        return listing;
    }

    /** The user's notices, newest first. */
    private List<Map<String, String>> notices(String uid) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> notice : notices) {
            String to = OrderPaths.value(notice, "uid");
            if (to.isEmpty() || to.equals(uid)) {
                found.add(notice);
            }
        }
        found.sort(Comparator.comparing((Map<String, String> n) -> OrderPaths.value(n, "createtime"))
            .thenComparingDouble(n -> SchoolPaths.number(n.get("id"))).reversed());
        return found;
    }

    /** "<id>.html": the notice's page. */
    private Resource page(String name) {
        Map<String, String> notice = DataStore.find(notices, "id", name.replaceAll("\\.html$", ""));
        if (notice == null) {
            return null;
        }
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
            .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
            .append("<title>").append(NewsPaths.escape(notice.get("title"))).append("</title></head><body>\n")
            .append("<h1>").append(NewsPaths.escape(notice.get("title"))).append("</h1>\n")
            .append("<p>").append(NewsPaths.escape(OrderPaths.value(notice, "createtime"))).append("</p>\n");
        for (String paragraph : OrderPaths.value(notice, "content").split("\n")) {
            html.append("<p>").append(NewsPaths.escape(paragraph)).append("</p>\n");
        }
        html.append("</body></html>\n");
        return new Resource("text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, String> user(String id) throws ApiError {
        Map<String, String> user = DataStore.find(store.users, "id", id);
        if (user == null) {
            throw new ApiError("用户不存在");
        }
        return user;
    }
}
