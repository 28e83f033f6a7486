// Stand-in for EaseUI's EaseUI controller: holds the provider the app sets to answer who a chat
// user is.
package com.easemob.easeui.controller;

import com.easemob.easeui.domain.EaseUser;

public class EaseUI {
    private static final EaseUI INSTANCE = new EaseUI();

    private volatile EaseUserProfileProvider userProfileProvider;

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    public void setUserProfileProvider(EaseUserProfileProvider provider) {
        userProfileProvider = provider;
    }

    /** The provider set last, or null before any. */
    public EaseUserProfileProvider getUserProfileProvider() {
        return userProfileProvider;
    }

    /** Answers who a chat user is. */
    public interface EaseUserProfileProvider {
        /** The user with this user name, or null if unknown. */
        EaseUser getUser(String username);
    }
}
