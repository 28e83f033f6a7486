/*
 * Wraps each server call the app makes as a static method: picture upload, verification code,
 * login, registration, password reset and change, profile edits, identity submission, user search,
 * friend handling, contacts and city change. Each method fills AjaxParams and posts them through
 * the shared FinalHttp instance to a URL constant from FinalHttpFactory. The response arrives in
 * an anonymous ProjectAjaxCallBack, whose onSuccess parses the body with NetUtil and hands a
 * string to the caller's CallBack only when NetUtil.getStatus accepts it. Every non-upload method
 * shows NetUtil.getErrorMsg as a toast on a rejected status, while the upload methods stay silent.
 * The class keeps no state of its own, but many methods read the signed-in user from
 * ProjectApplication.getUserData(), so that user must be set before they run.
 */
package com.cf.driverstudent.model.remote;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.model.net.NetUtil;
import com.cf.driverstudent.model.net.ProjectAjaxCallBack;
import com.cf.driverstudent.util.LogUtil;
import com.cf.driverstudent.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class CommonRemoteFunction {
    /**
     * Receives the single string a call produces. Depending on the method, this is one field of
     * the response, the whole response body, or an empty string when only the fact of success
     * matters.
     */
    public interface CallBack {
        void successBackWithString(String json);
    }

    /**
     * List-shaped counterpart to CallBack; every method below reports through CallBack instead.
     */
    public interface CallBackWithList {
        void successBackWithList(List list);
    }

    /**
     * Uploads the image at the given path under the Filedata field together with its pixel size,
     * and reports the returned picpath. The file is opened when it is added to the params, which
     * is where the declared FileNotFoundException comes from, so a missing path fails before any
     * request is sent.
     */
    public static void upLoadPic(String stringExtra, Activity activity, final CallBack callBack) throws FileNotFoundException {
        AjaxParams params = new AjaxParams();
        File file = new File(stringExtra);
        params.put("Filedata", file);
        //新建一个Options实例
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads just the image header and fills outWidth and outHeight
        // without allocating pixels, so even a large photo costs almost no memory here.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // only the bounds are decoded, so the size comes from the options
        if (options.outWidth > 0 && options.outHeight > 0) {
            params.put("width", String.valueOf(options.outWidth));
            params.put("height", String.valueOf(options.outHeight));
        } else {
            params.put("width", "100");
            params.put("height", "100");
        }
        LogUtil.d(params.toString());
        LogUtil.d(stringExtra);
        // Posts to UP_LOAD_PIC with an empty progress message. A new callback object is created
        // per call, so overlapping uploads each report to their own CallBack.
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.UP_LOAD_PIC, params, new ProjectAjaxCallBack("", activity, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);

                // Only a response that NetUtil accepts reaches the caller. A rejected status ends
                // here with neither a toast nor a callback, unlike the non-upload methods.
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    JSONObject object = jsonObject.optJSONObject("data");
                    if (callBack != null) {
                        // The data object must be present when the status is accepted; a missing
                        // picpath key yields an empty string from optString.
                        callBack.successBackWithString(object.optString("picpath"));
                    }
                }
            }
        });
    }

    /**
     * Same upload as the three-argument version, but it shows the caller's msg through
     * ProjectAjaxCallBack and logs the raw response. The file is still added to the params before
     * posting, so FileNotFoundException for a missing path is raised before any request goes out.
     */
    public static void upLoadPic(String stringExtra, Activity activity, final CallBack callBack, String msg) throws FileNotFoundException {
        AjaxParams params = new AjaxParams();
        File file = new File(stringExtra);
        //新建一个Options实例
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Decodes straight from the path string. Without the positive-size check of the
        // three-argument overload, the sizes go out exactly as decoded, which is -1 for a file the
        // decoder cannot read.
        BitmapFactory.decodeFile(stringExtra, options);
        params.put("Filedata", file);
        params.put("width", String.valueOf(options.outWidth));
        params.put("height", String.valueOf(options.outHeight));
        LogUtil.d(params.toString());
        LogUtil.d(stringExtra);
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.UP_LOAD_PIC, params, new ProjectAjaxCallBack(msg, activity, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                // Logs the raw body before the status check, so responses the server rejects are
                // logged as well.
                LogUtil.d(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    JSONObject object = jsonObject.optJSONObject("data");
                    if (callBack != null) {
                        callBack.successBackWithString(object.optString("picpath"));
                    }
                }
            }

            // Only delegates to the base failure handling, so the caller's CallBack is never
            // invoked when the request itself fails.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * Like the four-argument upLoadPic, but it reports both picpath and showpath joined by an
     * ampersand. The caller must split the string on & to recover the two values.
     */
    public static void upLoadPic2(String stringExtra, Activity activity, final CallBack callBack, String msg) throws FileNotFoundException {
        AjaxParams params = new AjaxParams();
        File file = new File(stringExtra);
        //新建一个Options实例
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(stringExtra, options);
        params.put("Filedata", file);
        params.put("width", String.valueOf(options.outWidth));
        params.put("height", String.valueOf(options.outHeight));
        LogUtil.d(params.toString());
        LogUtil.d(stringExtra);
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.UP_LOAD_PIC, params, new ProjectAjaxCallBack(msg, activity, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                LogUtil.d(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    JSONObject object = jsonObject.optJSONObject("data");
                    if (callBack != null) {
                        String s = object.optString("picpath");
                        String s2 = object.optString("showpath");
                        // For a picpath of u/1.jpg and a showpath of s/1.jpg, the callback gets
                        // u/1.jpg&s/1.jpg. A missing showpath gives u/1.jpg& because optString
                        // defaults to an empty string.
                        callBack.successBackWithString(s + "&" + s2);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * Requests a verification code for the given mobile number and passes the response data field
     * on as a string.
     */
    public static void getCodeAction(String phone, Activity activity, final CallBack callBack) {
        AjaxParams params = new AjaxParams();
        params.put("mobile", phone);
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.GET_CODE_URL, params, new ProjectAjaxCallBack("加载中", activity, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    // optString turns a JSON object or number in data into its string form, and
                    // turns a missing data key into an empty string.
                    String data = jsonObject.optString("data");
                    if (callBack != null) {
                        callBack.successBackWithString(data);
                    }
                } else {
                    // Shows the server's own error text. The caller's CallBack is not called, so a
                    // caller waiting on it gets no signal of the rejection.
                    ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
                }
            }
        });
    }

    /**
     * Signs in with username and password and hands the entire response body, not just data, to
     * the caller, which has to parse it again.
     */
    public static void loginPost(String phone, String pwd, Activity activity, final CallBack callBack) {
       AjaxParams params = new AjaxParams();
        params.put("username", phone);
        params.put("password", pwd);
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.LOGIN_URL, params, new ProjectAjaxCallBack("加载中", activity, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    LogUtil.d(o.toString());
                    if (callBack != null) {
                        callBack.successBackWithString(o.toString());
                    }
                } else {
                    ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
                }
            }
        });
    }

    /**
     * Registers a new account: the name goes out as truename and the phone number doubles as the
     * username. The caller gets an empty string on success, so only the fact of success is
     * reported.
     */
    public static void registerPost(String name, String gender, String phone, String pwd, String code, Activity activity, final CallBack callBack) {
        AjaxParams params = new AjaxParams();
        params.put("truename", name);
        // Gender is sent as a code. Exactly "男" maps to 1, and every other value, including "女" or
        // null, maps to 2, because equals is called on the literal and so tolerates null.
        params.put("gender", "男".equals(gender) ? "1" : "2");
        params.put("username", phone);
        params.put("password", pwd);
        params.put("code", code);
        // The city field is always the fixed value 310100 whatever the caller passes;
        // changeAddress sends a caller-chosen city afterwards.
        params.put("incity", "310100");
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.REGISTER_URL, params, new ProjectAjaxCallBack("加载中", activity, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    if (callBack != null) {
                        callBack.successBackWithString("");
                    }
                } else {
                    ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
                }
            }
        });
    }

    /**
     * Resets the password for a phone number using a received verification code, and reports
     * success with an empty string, as registerPost does.
     */
    public static void forgetPwdPost(String phone, String pwd, String code, Activity activity, final CallBack callBack) {
        AjaxParams params = new AjaxParams();
        params.put("username", phone);
        params.put("password", pwd);
        params.put("code", code);
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.FORGET_PWD_URL, params, new ProjectAjaxCallBack("加载中", activity, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    if (callBack != null) {
                        callBack.successBackWithString("");
                    }
                } else {
                    ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
                }
            }
        });
    }

    /**
     * Changes the signed-in user's password. pwd is sent as the current password and newPwd as the
     * new one; note that the parameter order puts the new password first. The whole response body
     * is passed on when the call succeeds.
     */
    public static void repairPwdPost(String newPwd, String pwd, Activity activity, final CallBack callBack) {
        AjaxParams params = new AjaxParams();
        // Reads the id field directly, while the other methods call getId(); either way the user
        // data must be non-null here.
        params.put("uid", ProjectApplication.getUserData().id);
        params.put("password", pwd);
        params.put("newPassword", newPwd);
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.REPAIR_PWD_URL, params, new ProjectAjaxCallBack("加载中", activity, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    if (callBack != null) {
                        callBack.successBackWithString(o.toString());
                    }
                } else {
                    ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
                }
            }
        });
    }

    /**
     * This method and the five that follow, through authIdentityRequest, post params built
     * entirely by the caller and differ only in the target URL. Each reports success with an empty
     * string. The caller decides which fields, the user id included, go into the params; any file
     * must already have been added, since these methods declare no FileNotFoundException.
     */
    public static void repairPerMsgRequest(AjaxParams params, Activity activity, final CallBack callBack) {
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.UPDATE_NICKNAME_URL, params, new ProjectAjaxCallBack("加载中", activity, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    if (callBack != null) {
                        callBack.successBackWithString("");
                    }
                } else {
                    ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
                }
            }
        });
    }

    public static void repairHeadRequest(AjaxParams params, Activity activity, final CallBack callBack) {
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.UPDATE_HEAD_URL, params, new ProjectAjaxCallBack("加载中", activity, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    if (callBack != null) {
                        callBack.successBackWithString("");
                    }
                } else {
                    ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
                }
            }
        });
    }

    public static void repairHeadBgRequest(AjaxParams params, Activity activity, final CallBack callBack) {
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.UPDATE_HEAD_BG_URL, params, new ProjectAjaxCallBack("加载中", activity, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    if (callBack != null) {
                        callBack.successBackWithString("");
                    }
                } else {
                    ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
                }
            }
        });
    }

    public static void repairAddressRequest(AjaxParams params, Activity activity, final CallBack callBack) {
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.UPDATE_ADDRESS_URL, params, new ProjectAjaxCallBack("加载中", activity, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    if (callBack != null) {
                        callBack.successBackWithString("");
                    }
                } else {
                    ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
                }
            }
        });
    }

    public static void repairGenderRequest(AjaxParams params, Activity activity, final CallBack callBack) {
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.UPDATE_GENDER_URL, params, new ProjectAjaxCallBack("加载中", activity, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    if (callBack != null) {
                        callBack.successBackWithString("");
                    }
                } else {
                    ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
                }
            }
        });
    }

    /**
     * Submits caller-built identity data and handles the response exactly like the profile updates
     * above.
     */
    public static void authIdentityRequest(AjaxParams params, Activity activity, final CallBack callBack) {
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.AUTH_INFO_URL, params, new ProjectAjaxCallBack("加载中", activity, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    if (callBack != null) {
                        callBack.successBackWithString("");
                    }
                } else {
                    ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
                }
            }
        });
    }

    /**
     * Searches users by keyword on behalf of uid and passes the data field on. It asks for page 1
     * with a limit of 100 and makes no further page requests.
     */
    public static void searchUserRequest(String nickname, String uid, Activity activity, final CallBack callBack) {
        AjaxParams params = new AjaxParams();
        params.put("keyword", nickname);
        params.put("uid", uid);
        params.put("limit", "100");
        params.put("page", "1");
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.SEARCH_USER, params, new ProjectAjaxCallBack("加载中", activity, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    if (callBack != null) {
                        callBack.successBackWithString(jsonObject.optString("data"));
                    }
                } else {
                    ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
                }
            }
        });
    }

    /**
     * Sends a request from the signed-in user to fuid with an accompanying message, and returns
     * the data field of the response.
     */
    public static void addFriendsRequest(String fuid, String msg, Activity activity, final CallBack callBack) {
        AjaxParams params = new AjaxParams();
        params.put("fid", fuid);
        params.put("uid", ProjectApplication.getUserData().getId());
        params.put("msg", msg);
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.ADD_FRIEND, params, new ProjectAjaxCallBack("加载中", activity, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);

                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    if (callBack != null) {
                        callBack.successBackWithString(jsonObject.optString("data"));
                    }
                } else {
                    ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
                }
            }
        });
    }

    /**
     * Answers a pending request: id and state are forwarded as given, and uid is sent as
     * fusername. It takes a Context instead of an Activity and passes it to ProjectAjaxCallBack as
     * is.
     */
    public static void confirmFriendsRequest(String state, String uid, String id, Context context, final CallBack callBack) {
        AjaxParams params = new AjaxParams();
        //对方id
        params.put("fusername", uid);
        // The username field carries the signed-in user's value from getId(), whereas deleteFriend
        // sends getUsername() under the same key.
        params.put("username", ProjectApplication.getUserData().getId());
        params.put("id", id);
        params.put("state", state);
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.CONFIRM_FRIEND, params, new ProjectAjaxCallBack("加载中", context, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);

                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    if (callBack != null) {
                        callBack.successBackWithString(jsonObject.optString("data"));
                    }
                } else {
                    ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
                }
            }
        });
    }

    /**
     * Fetches one user's profile, sending the signed-in user as myid and the target as uid, and
     * passes the whole response body on rather than only data.
     */
    public static void getUserInfo(String id, Activity activity, final CallBack callBack) {
        AjaxParams params = new AjaxParams();
        params.put("myid", ProjectApplication.getUserData().getId());
        params.put("uid", id);
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.GET_USER_INFO, params, new ProjectAjaxCallBack("加载中", activity, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);

                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    if (callBack != null) {
                        callBack.successBackWithString(o.toString());
                    }
                } else {
                    ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
                }
            }
        });
    }

    /**
     * Fetches several users at once in a single request and passes the data field on.
     */
    public static void getUserInfoList(List<String> idList, Activity activity, final CallBack callBack) {
        AjaxParams params = new AjaxParams();
        // Builds indexed keys so the server receives an array. For ids 7 and 9 the params are
        // id[0]=7 and id[1]=9, plus uid; an empty list sends only uid.
        for (int i = 0; i < idList.size(); i++) {
            params.put("id[" + i + "]", idList.get(i));
        }
        params.put("uid", ProjectApplication.getUserData().getId());
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.GET_USER_INFO_LIST, params, new ProjectAjaxCallBack("加载中", activity, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    if (callBack != null) {
                        callBack.successBackWithString(jsonObject.optString("data"));
                    }
                } else {
                    ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
                }
            }
        });
    }

    /**
     * Loads the signed-in user's contacts and passes the data field on. Like getApplyFriend, it
     * passes false as the third ProjectAjaxCallBack argument, where the other methods pass true.
     */
    public static void getContactList(Activity activity, final CallBack callBack) {
        AjaxParams params = new AjaxParams();
        params.put("uid", ProjectApplication.getUserData().getId());
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.CONTACT_LIST, params, new ProjectAjaxCallBack("加载中", activity, false) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    if (callBack != null) {
                        callBack.successBackWithString(jsonObject.optString("data"));
                    }
                } else {
                    ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
                }
            }
        });
    }

    /**
     * Uses the same request shape as getContactList apart from the APPLY_FRIEND URL.
     */
    public static void getApplyFriend(Activity activity, final CallBack callBack) {
        AjaxParams params = new AjaxParams();
        params.put("uid", ProjectApplication.getUserData().getId());
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.APPLY_FRIEND, params, new ProjectAjaxCallBack("加载中", activity, false) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    if (callBack != null) {
                        callBack.successBackWithString(jsonObject.optString("data"));
                    }
                } else {
                    ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
                }
            }
        });
    }

    /**
     * Identifies both users twice, by id (uid and fid) and by username (username and fusername).
     * The caller must therefore pass the fuid and fusername of the same person.
     */
    public static void deleteFriend(String fuid, String fusername, Activity activity,
                                    final CallBack callBack) {
        AjaxParams params = new AjaxParams();
        params.put("uid", ProjectApplication.getUserData().getId());
        params.put("fid", fuid);
        params.put("username", ProjectApplication.getUserData().getUsername());
        params.put("fusername", fusername);
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.DELETE_FRIEND, params, new ProjectAjaxCallBack("加载中", activity, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    if (callBack != null) {
                        callBack.successBackWithString(jsonObject.optString("data"));
                    }
                } else {
                    ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
                }
            }
        });
    }

    /**
     * Posts the signed-in user's id to the GET_MSG_NUM URL and passes the whole response body on,
     * leaving all parsing to the caller.
     */
    public static void getNum(Activity activity, final CallBack callBack) {
        AjaxParams params = new AjaxParams();
        params.put("uid", ProjectApplication.getUserData().getId());
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.GET_MSG_NUM, params, new ProjectAjaxCallBack("加载中", activity, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    if (callBack != null) {
                        callBack.successBackWithString(o.toString());
                    }
                } else {
                    ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
                }
            }
        });
    }

    /**
     * Sets the signed-in user's city to cityId and reports success with an empty string. Nothing
     * here updates the user data held by ProjectApplication, so callers must refresh it
     * themselves.
     */
    public static void changeAddress(String cityId, Activity activity, final CallBack callBack) {
        AjaxParams params = new AjaxParams();
        params.put("uid", ProjectApplication.getUserData().getId());
        params.put("city", cityId);
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.CHANGE_ADDRESS_URL, params, new ProjectAjaxCallBack("加载中", activity, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    if (callBack != null) {
                        callBack.successBackWithString("");
                    }
                } else {
                    ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
                }
            }
        });
    }
}
