// Stand-in for Easemob's EMChatManager: an in-memory chat client. login accepts any non-empty
// user name and password (there is no chat server) and reports on the main looper. Every user
// lives in this one process: the conversations of each user are kept here, keyed by user, and a
// message sent is stored with the sender and delivered, unread, to the receiver.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    /** The error code passed to onError when the user name or password is empty. */
    private static final int ERROR_INVALID_CREDENTIALS = 1;
    /** The error code passed to onError when a message cannot be sent. */
    private static final int ERROR_SEND_FAILED = 2;

    /** Each user's conversations, keyed by user, then by the other party. Guarded by itself. */
    private static final Map<String, Map<String, EMConversation>> conversations =
            new HashMap<String, Map<String, EMConversation>>();

    private static final EMChatManager INSTANCE = new EMChatManager();

    private volatile String currentUser;
    private volatile String currentUserNick;
    private final List<EMEventListener> eventListeners =
            new CopyOnWriteArrayList<EMEventListener>();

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

    /** Forgets the current user and nick; every user's conversations stay. */
    public void logout() {
        currentUser = null;
        currentUserNick = null;
    }

    /**
     * The current user's conversation with username, created empty on first use.
     *
     * @throws IllegalStateException when nobody is logged in
     */
    public EMConversation getConversation(String username) {
        return conversationOf(requireCurrentUser(), username);
    }

    /** The current user's conversations that hold at least one message, keyed by the other party. */
    public Hashtable<String, EMConversation> getAllConversations() {
        Hashtable<String, EMConversation> result = new Hashtable<String, EMConversation>();
        String user = currentUser;
        if (user == null) {
            return result;
        }
        synchronized (conversations) {
            Map<String, EMConversation> mine = conversations.get(user);
            if (mine != null) {
                for (EMConversation conversation : mine.values()) {
                    if (conversation.getAllMsgCount() > 0) {
                        result.put(conversation.getUserName(), conversation);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sends msg from its sender (msg.getFrom(), or the current user if it has none) to
     * msg.getTo(): stores it in the sender's conversation with the receiver and delivers a copy,
     * unread, to the receiver's conversation with the sender. When the receiver is the current
     * user, the registered event listeners get the copy on the main looper. Posts exactly one of
     * callback.onSuccess() / onError(code, message) to the main looper.
     */
    public void sendMessage(EMMessage msg, final EMCallBack callback) {
        final String error;
        if (msg == null) {
            error = "no message";
        } else {
            if (msg.getFrom() == null) {
                msg.setFrom(currentUser);
            }
            if (msg.getFrom() == null) {
                error = "not logged in";
            } else if (msg.getTo() == null || msg.getTo().isEmpty()) {
                error = "no receiver";
            } else {
                error = null;
                deliver(msg);
            }
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(ERROR_SEND_FAILED, error);
                }
            }
        });
    }

    /** The total of unread messages over the current user's conversations; 0 when logged out. */
    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** Drops the current user's conversation with username and its messages. */
    public void deleteConversation(String username) {
        String user = currentUser;
        if (user == null || username == null) {
            return;
        }
        synchronized (conversations) {
            Map<String, EMConversation> mine = conversations.get(user);
            if (mine != null) {
                mine.remove(username);
            }
        }
    }

    /** Adds a listener told of each message that arrives for the current user. */
    public void registerEventListener(EMEventListener listener) {
        if (listener != null && !eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public void unregisterEventListener(EMEventListener listener) {
        eventListeners.remove(listener);
    }

    private void deliver(EMMessage msg) {
        String from = msg.getFrom();
        String to = msg.getTo();
        conversationOf(from, to).addMessage(msg);
        if (from.equals(to)) {
            return;
        }
        final EMMessage received = msg.copyAsUnread();
        conversationOf(to, from).addMessage(received);
        if (!to.equals(currentUser)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EMEventListener listener : eventListeners) {
                    listener.onEvent(new EMNotifierEvent(received));
                }
            }
        });
    }

    private String requireCurrentUser() {
        String user = currentUser;
        if (user == null) {
            throw new IllegalStateException("not logged in");
        }
        return user;
    }

    private static EMConversation conversationOf(String user, String other) {
        synchronized (conversations) {
            Map<String, EMConversation> own = conversations.get(user);
            if (own == null) {
                own = new HashMap<String, EMConversation>();
                conversations.put(user, own);
            }
            EMConversation conversation = own.get(other);
            if (conversation == null) {
                conversation = new EMConversation(other);
                own.put(other, conversation);
            }
            return conversation;
        }
    }
}
