// Stand-in for the app's API server, for tests and the start command: the account paths
// customer/sendCode, customer/register, customer/login, customer/forgetPassword.
package apiserver;

import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Request;

import java.util.LinkedHashMap;
import java.util.Map;

final class AccountPaths {

    private final DataStore store;

    AccountPaths(DataStore store) {
        this.store = store;
    }

    void register(ApiServer server) {
        server.on("customer/sendCode", this::sendCode);
        server.on("customer/register", this::register);
        server.on("customer/login", this::login);
        server.on("customer/forgetPassword", this::forgetPassword);
    }

    private Object sendCode(Request req) throws ApiError {
        store.issueCode(phone(req, "mobile"));
        return null;
    }

    private Object register(Request req) throws ApiError {
        String truename = req.require("truename");
        String gender = req.require("gender");
        String phone = phone(req, "username");
        String password = req.require("password");
        String code = req.require("code");
        String incity = req.get("incity");
        if (!gender.equals("1") && !gender.equals("2")) {
            throw new ApiError("性别错误");
        }
        if (!store.codeMatches(phone, code)) {
            throw new ApiError("验证码错误");
        }
        if (DataStore.find(store.users, "phone", phone) != null) {
            throw new ApiError("该手机号已注册");
        }
        Map<String, String> user = new LinkedHashMap<>();
        user.put("id", DataStore.nextId(store.users));
        user.put("username", phone);
        user.put("phone", phone);
        user.put("nickname", truename);
        user.put("gender", gender);
        user.put("incity", incity);
        user.put("group_id", "1");
        user.put("dsid", "");
        user.put("picpath", "");
        user.put("bgpicpath", "");
        user.put("city", "");
        user.put("attestation", "0");
        user.put("password", password);
        store.users.add(user);
        store.useCode(phone);
        return null;
    }

    private Object login(Request req) throws ApiError {
        String phone = req.require("username");
        String password = req.require("password");
        Map<String, String> user = DataStore.find(store.users, "phone", phone);
        if (user == null) {
            throw new ApiError("用户不存在");
        }
        if (!password.equals(user.get("password"))) {
            throw new ApiError("密码错误");
        }
        return DataStore.userView(user);
    }

    private Object forgetPassword(Request req) throws ApiError {
        String phone = req.require("username");
        String password = req.require("password");
        String code = req.require("code");
        Map<String, String> user = DataStore.find(store.users, "phone", phone);
        if (user == null) {
            throw new ApiError("用户不存在");
        }
        if (!store.codeMatches(phone, code)) {
            throw new ApiError("验证码错误");
        }
        user.put("password", password);
        store.useCode(phone);
        return null;
    }

    /** The field as an 11-digit phone number, else a refusal. */
    private static String phone(Request req, String name) throws ApiError {
        String phone = req.get(name);
        if (!phone.matches("\\d{11}")) {
            throw new ApiError("请输入正确的手机号");
        }
        return phone;
    }
}
