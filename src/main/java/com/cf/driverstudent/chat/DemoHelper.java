package com.cf.driverstudent.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.model.remote.CommonRemoteFunction;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.domain.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Holds the chat client's state for the app: the current chat user name, the user profile
 * manager, and the contact list, which follows the friends the API server keeps (keyed by phone,
 * the chat user name). The chat UI's user profiles answer from that list.
 */
public class DemoHelper {
    private static DemoHelper instance;
    private String currentUserName;
    private UserProfileManager userProfileManager;
    private Map<String, User> contactList = new Hashtable<>();

    private DemoHelper() {
    }

    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    public void init(Context context) {
        userProfileManager = new UserProfileManager();
        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                User user = contactList.get(username);
                if (user == null) {
                    return null;
                }
                EaseUser easeUser = new EaseUser(username);
                easeUser.setNick(user.nickname);
                easeUser.setAvatar(user.picpath);
                return easeUser;
            }
        });
    }

    public void setCurrentUserName(String name) {
        currentUserName = name;
    }

    /**
     * Keeps the contact list in step with the signed-in user's friends on the server. Sign-in
     * calls this before it stores the user, so the friends load once that step is over.
     */
    public void registerGroupAndContactListener() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadContacts(null, null);
            }
        });
    }

    /**
     * Reloads the friends from the server into the contact list, then runs done (when given).
     */
    public void loadContacts(Activity activity, final Runnable done) {
        CommonRemoteFunction.getContactList(activity, new CommonRemoteFunction.CallBack() {
            @Override
            public void successBackWithString(String json) {
                List<User> friends = new Gson().fromJson(json, new TypeToken<List<User>>() {
                }.getType());
                contactList.clear();
                if (friends != null) {
                    for (User friend : friends) {
                        contactList.put(friend.getPhone(), friend);
                    }
                }
                if (done != null) {
                    done.run();
                }
            }
        });
    }

    /** The signed-in user's friends keyed by phone. */
    public Map<String, User> getContactList() {
        return contactList;
    }

    public UserProfileManager getUserProfileManager() {
        return userProfileManager;
    }

    /**
     * The signed-in user's chat profile.
     */
    public static class UserProfileManager {
        /**
         * Takes the signed-in user's nick from the chat client into ProjectApplication.
         */
        public void asyncGetCurrentUserInfo() {
            ProjectApplication.currentUserNick = EMChatManager.getInstance().getCurrentUserNick();
        }
    }
}
