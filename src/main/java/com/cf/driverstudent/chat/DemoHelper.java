package com.cf.driverstudent.chat;

import android.content.Context;

import com.cf.driverstudent.ProjectApplication;
import com.easemob.chat.EMChatManager;

/**
 * Holds the chat client's state for the app: the current chat user name and the user profile
 * manager.
 */
public class DemoHelper {
    private static DemoHelper instance;
    private String currentUserName;
    private UserProfileManager userProfileManager;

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
    }

    public void setCurrentUserName(String name) {
        currentUserName = name;
    }

    /**
     * Listens for group and contact changes of the signed-in user.
     */
    public void registerGroupAndContactListener() {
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
