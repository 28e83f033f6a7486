// Stand-in for the app's API server, for tests and the start command: the friend paths
// friend/searchuser, friend/apply, friend/getApplyList, friend/applyConfirm, friend/getFriend,
// friend/delFriend.
package apiserver;

import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Listing;
import apiserver.ApiServer.Request;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A friend request's state is "0" pending, "1" accepted, "3" refused. */
final class FriendPaths {

    private final DataStore store;
    /** Friend requests: id, uid (applicant), fid (addressee), msg, state, createtime. */
    private final List<Map<String, String>> requests;
    private ApiServer server;

    FriendPaths(DataStore store) {
        this.store = store;
        this.requests = store.rows("friend_requests");
    }

    void register(ApiServer server) {
        this.server = server;
        server.on("friend/searchuser", this::search);
        server.on("friend/apply", this::apply);
        server.on("friend/getApplyList", this::applyList);
        server.on("friend/applyConfirm", this::confirm);
        server.on("friend/getFriend", this::friends);
        server.on("friend/delFriend", this::delete);
    }

    /**
     * {@code keyword}, {@code uid}, {@code page}, {@code limit}: the users whose nickname or phone
     * contains the keyword; picpath is a "/uploads/x" path (the app puts its host before it).
     */
    private Object search(Request req) throws ApiError {
        String keyword = req.get("keyword");
        if (keyword.isEmpty()) {
            throw new ApiError("请输入搜索内容");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> user : store.users) {
            if (OrderPaths.value(user, "nickname").contains(keyword)
                    || OrderPaths.value(user, "phone").contains(keyword)) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("id", user.get("id"));
                row.put("username", OrderPaths.value(user, "username"));
                row.put("phone", OrderPaths.value(user, "phone"));
                row.put("nickname", OrderPaths.value(user, "nickname"));
                row.put("picpath", UploadPaths.relative(user.get("picpath")));
                row.put("group_id", OrderPaths.value(user, "group_id"));
                rows.add(row);
            }
        }
        return Listing.page(req, rows);
    }

    /** {@code uid} (me), {@code fid} (the user asked), {@code msg}: a pending request. */
    private Object apply(Request req) throws ApiError {
        Map<String, String> me = user(req.require("uid"));
        Map<String, String> other = user(req.require("fid"));
        String msg = req.get("msg");
        if (me == other) {
            throw new ApiError("不能添加自己为好友");
        }
        if (msg.isEmpty()) {
            throw new ApiError("请输入申请理由");
        }
        if (store.areFriends(me.get("id"), other.get("id"))) {
            throw new ApiError("对方已经是您的好友");
        }
        if (pending(me.get("id"), other.get("id")) != null) {
            throw new ApiError("已发送过好友申请，请等待对方确认");
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("id", DataStore.nextId(requests));
        request.put("uid", me.get("id"));
        request.put("fid", other.get("id"));
        request.put("msg", msg);
        request.put("state", "0");
        request.put("createtime", LocalDateTime.now().format(OrderPaths.TIME));
        requests.add(request);
        return null;
    }

    /**
     * {@code uid}, {@code page?}: the requests to the user, newest first: id (the request's),
     * uid (the applicant's), username, nickname, picpath, group_id, msg, state, createtime.
     */
    private Object applyList(Request req) throws ApiError {
        String id = user(req.require("uid")).get("id");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> request : requests) {
            if (!id.equals(request.get("fid"))) {
                continue;
            }
            Map<String, String> applicant = DataStore.find(store.users, "id", request.get("uid"));
            Map<String, String> row = new LinkedHashMap<>();
            row.put("id", request.get("id"));
            row.put("uid", request.get("uid"));
            row.put("username", applicant == null ? "" : OrderPaths.value(applicant, "username"));
            row.put("nickname", applicant == null ? "" : OrderPaths.value(applicant, "nickname"));
            row.put("picpath", applicant == null ? "" : UploadPaths.url(server.baseUrl(), applicant.get("picpath")));
            row.put("group_id", applicant == null ? "" : OrderPaths.value(applicant, "group_id"));
            row.put("msg", request.get("msg"));
            row.put("state", request.get("state"));
            row.put("createtime", OrderPaths.value(request, "createtime"));
            rows.add(row);
        }
        Collections.reverse(rows);
        return Listing.page(req, rows);
    }

    /**
     * {@code fusername} (the applicant's id), {@code username} (my id), {@code id} (the request),
     * {@code state} 1 accept / 3 refuse. The request must be one from fusername to me.
     */
    private Object confirm(Request req) throws ApiError {
        String applicant = user(req.require("fusername")).get("id");
        String me = user(req.require("username")).get("id");
        String state = req.get("state");
        if (!state.equals("1") && !state.equals("3")) {
            throw new ApiError("参数错误: state");
        }
        Map<String, String> request = DataStore.find(requests, "id", req.get("id"));
        if (request == null || !applicant.equals(request.get("uid")) || !me.equals(request.get("fid"))) {
            throw new ApiError("好友申请不存在");
        }
        if (!"0".equals(request.get("state"))) {
            throw new ApiError("该申请已处理");
        }
        request.put("state", state);
        if (state.equals("1")) {
            // other requests between the two are answered by this one
            for (Map<String, String> other : requests) {
                if ("0".equals(other.get("state")) && (pair(other, applicant, me) || pair(other, me, applicant))) {
                    other.put("state", "1");
                }
            }
            if (!store.areFriends(applicant, me)) {
                Map<String, String> friendship = new LinkedHashMap<>();
                friendship.put("uid", applicant);
                friendship.put("fid", me);
                friendship.put("createtime", LocalDateTime.now().format(OrderPaths.TIME));
                store.friends.add(friendship);
            }
        }
        return null;
    }

    /** {@code uid}, {@code page?}: the user's friends: id, username, phone, nickname, picpath, group_id. */
    private Object friends(Request req) throws ApiError {
        String id = user(req.require("uid")).get("id");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> friendship : store.friends) {
            String other = id.equals(friendship.get("uid")) ? friendship.get("fid")
                : id.equals(friendship.get("fid")) ? friendship.get("uid") : null;
            Map<String, String> friend = other == null ? null : DataStore.find(store.users, "id", other);
            if (friend == null) {
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            row.put("id", friend.get("id"));
            row.put("username", OrderPaths.value(friend, "username"));
            row.put("phone", OrderPaths.value(friend, "phone"));
            row.put("nickname", OrderPaths.value(friend, "nickname"));
            row.put("picpath", UploadPaths.url(server.baseUrl(), friend.get("picpath")));
            row.put("group_id", OrderPaths.value(friend, "group_id"));
            rows.add(row);
        }
        return Listing.page(req, rows);
    }

    /**
     * {@code uid} (me), {@code fid} (the friend; when absent the user named {@code fusername}),
     * {@code username}: ends the friendship both ways.
     */
    private Object delete(Request req) throws ApiError {
        String me = user(req.require("uid")).get("id");
        Map<String, String> friend;
        if (!req.get("fid").isEmpty()) {
            friend = user(req.get("fid"));
        } else {
            friend = DataStore.find(store.users, "username", req.require("fusername"));
            if (friend == null) {
                throw new ApiError("用户不存在");
            }
        }
        if (!store.areFriends(me, friend.get("id"))) {
            throw new ApiError("对方不是您的好友");
        }
        Map<String, String> friendship;
        while ((friendship = store.friendship(me, friend.get("id"))) != null) {
            store.friends.remove(friendship);
        }
        return null;
    }

    /** The number of pending requests to the user. */
    int pendingCount(String uid) {
        int n = 0;
        for (Map<String, String> request : requests) {
            n += "0".equals(request.get("state")) && uid.equals(request.get("fid")) ? 1 : 0;
        }
        return n;
    }

    /** The pending request from one user to another, or null. */
    private Map<String, String> pending(String from, String to) {
        for (Map<String, String> request : requests) {
            if ("0".equals(request.get("state")) && pair(request, from, to)) {
                return request;
            }
        }
        return null;
    }

    private static boolean pair(Map<String, String> request, String from, String to) {
        return from.equals(request.get("uid")) && to.equals(request.get("fid"));
    }

    private Map<String, String> user(String id) throws ApiError {
        Map<String, String> user = DataStore.find(store.users, "id", id);
        if (user == null) {
            throw new ApiError("用户不存在");
        }
        return user;
    }
}
