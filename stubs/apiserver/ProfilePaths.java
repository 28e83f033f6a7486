// Stand-in for the app's API server, for tests and the start command: the profile and
// verification paths customer/getInfo, customer/updateNickname, updateGender, updateCity,
// updatePicpath, updateBgpicpath, user/authentication, user/userinfoAll.
package apiserver;

import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Request;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A user's attestation is "0" none, "1" verified, "2" under review, "3" refused. */
final class ProfilePaths {

    private final DataStore store;
    /** Verification requests: id, uid, truename, idcard, positive, opposite (upload paths), state, createtime. */
    private final List<Map<String, String>> verifications;
    private ApiServer server;

    ProfilePaths(DataStore store) {
        this.store = store;
        this.verifications = store.rows("verifications");
    }

    void register(ApiServer server) {
        this.server = server;
        server.on("customer/getInfo", this::info);
        server.on("customer/updateNickname", req -> update(req, "nickname", "请输入昵称"));
        server.on("customer/updateGender", this::gender);
        server.on("customer/updateCity", req -> update(req, "city", "请选择地址"));
        server.on("customer/updatePicpath", req -> update(req, "picpath", "请上传头像"));
        server.on("customer/updateBgpicpath", req -> update(req, "bgpicpath", "请上传背景图"));
        server.on("user/authentication", this::authentication);
        server.on("user/userinfoAll", this::infoAll);
    }

    /**
     * A user's profile as the viewer sees it: the User fields (picpath and bgpicpath as full URLs),
     * {@code uid} (the user's id again), for coaches {@code score}, {@code trainTotal},
     * {@code years}, and {@code is_friend} "1" when the viewer is a friend, else "0".
     */
    static Map<String, String> profile(DataStore store, String base, Map<String, String> user, String viewer) {
        Map<String, String> view = DataStore.userView(user);
        view.put("picpath", UploadPaths.url(base, user.get("picpath")));
        view.put("bgpicpath", UploadPaths.url(base, user.get("bgpicpath")));
        view.put("uid", user.get("id"));
        if ("2".equals(user.get("group_id"))) {
            for (String field : new String[] {"score", "trainTotal", "years"}) {
                String v = OrderPaths.value(user, field);
                view.put(field, v.isEmpty() ? "0" : v);
            }
        }
        view.put("is_friend", !viewer.isEmpty() && store.areFriends(viewer, user.get("id")) ? "1" : "0");
        return view;
    }

    /** {@code myid} (the viewer, may be absent), {@code uid} (the user shown): data = the profile. */
    private Object info(Request req) throws ApiError {
        Map<String, String> user = user(req.require("uid"));
        String viewer = req.get("myid");
        if (!viewer.isEmpty()) {
            user(viewer);
        }
        return profile(store, server.baseUrl(), user, viewer);
    }

    /** {@code id[0]}, {@code id[1]}, ..., {@code uid} (the viewer): the profiles in the order sent. */
    private Object infoAll(Request req) throws ApiError {
        String viewer = req.get("uid");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String id : req.indexed("id")) {
            Map<String, String> user = DataStore.find(store.users, "id", id.trim());
            if (user != null) {
                rows.add(profile(store, server.baseUrl(), user, viewer));
            }
        }
        return rows;
    }

    /** {@code uid} and the field: stores the value on the user. */
    private Object update(Request req, String field, String missing) throws ApiError {
        Map<String, String> user = user(req.require("uid"));
        String value = req.get(field);
        if (value.isEmpty()) {
            throw new ApiError(missing);
        }
        user.put(field, value);
        return null;
    }

    /** {@code uid}, {@code gender} "1" male / "2" female. */
    private Object gender(Request req) throws ApiError {
        Map<String, String> user = user(req.require("uid"));
        String gender = req.get("gender");
        if (!gender.equals("1") && !gender.equals("2")) {
            throw new ApiError("性别错误");
        }
        user.put("gender", gender);
        return null;
    }

    /**
     * {@code id} (the user), {@code truename}, {@code idcard}, {@code positive}, {@code opposite}
     * (the upload paths of the card's two sides): stores the request; the user is under review.
     */
    private Object authentication(Request req) throws ApiError {
        Map<String, String> user = user(req.require("id"));
        String truename = req.get("truename");
        String idcard = req.get("idcard");
        String positive = req.get("positive");
        String opposite = req.get("opposite");
        if (truename.isEmpty()) {
            throw new ApiError("姓名不能为空");
        }
        if (!idcard.matches("\\d{17}[\\dXx]|\\d{15}")) {
            throw new ApiError("身份证号格式错误");
        }
        if (positive.isEmpty()) {
            throw new ApiError("请先上传正面照");
        }
        if (opposite.isEmpty()) {
            throw new ApiError("请先上传背面照");
        }
        String attestation = OrderPaths.value(user, "attestation");
        if (attestation.equals("1")) {
            throw new ApiError("已认证");
        }
        if (attestation.equals("2")) {
            throw new ApiError("认证审核中");
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("id", DataStore.nextId(verifications));
        request.put("uid", user.get("id"));
        request.put("truename", truename);
        request.put("idcard", idcard.toUpperCase());
        request.put("positive", positive);
        request.put("opposite", opposite);
        request.put("state", "2");
        request.put("createtime", LocalDateTime.now().format(OrderPaths.TIME));
        verifications.add(request);
        user.put("attestation", "2");
        return null;
    }

    private Map<String, String> user(String id) throws ApiError {
        Map<String, String> user = DataStore.find(store.users, "id", id);
        if (user == null) {
            throw new ApiError("用户不存在");
        }
        return user;
    }
}
