// Stand-in for Easemob's EMChatManager: an in-memory chat client. login accepts any non-empty
// user name and password (there is no chat server) and reports on the main looper.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;

public class EMChatManager {
    /** The error code passed to onError when the user name or password is empty. */
    private static final int ERROR_INVALID_CREDENTIALS = 1;

    private static final EMChatManager INSTANCE = new EMChatManager();

    private volatile String currentUser;
    private volatile String currentUserNick;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /**
     * Posts exactly one of callBack.onSuccess() / onError(code, message) to the main looper. On
     * success the user becomes the current user just before onSuccess runs.
     */
    public void login(final String user, final String pwd, final EMCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user == null || user.isEmpty() || pwd == null || pwd.isEmpty()) {
                    if (callBack != null) {
                        callBack.onError(ERROR_INVALID_CREDENTIALS,
                                "user name and password must not be empty");
                    }
                    return;
                }
                currentUser = user;
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }
        });
    }

    /** Conversations live in memory already; nothing to load. */
    public void loadAllConversations() {
    }

    /** Stores the nick; false for null. */
    public boolean updateCurrentUserNick(String nick) {
        if (nick == null) {
            return false;
        }
        currentUserNick = nick;
        return true;
    }

    /** The nick stored by updateCurrentUserNick, or null before any. */
    public String getCurrentUserNick() {
        return currentUserNick;
    }

    /** The user of the last successful login, or null before any. */
    public String getCurrentUser() {
        return currentUser;
    }
}
