// Stand-in for Easemob's EMContactManager: the contacts themselves follow the app's server, the
// black list is empty, and deleting a contact drops the conversation with them.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
    private static final EMContactManager INSTANCE = new EMContactManager();

    public static EMContactManager getInstance() {
        return INSTANCE;
    }

    /** The black-listed user names: none, since nothing here black-lists a user. */
    public List<String> getBlackListUsernames() {
        return new ArrayList<String>();
    }

    /**
     * Removes the current user's conversation with username.
     *
     * @throws EaseMobException when nobody is logged in or username is empty
     */
    public void deleteContact(String username) throws EaseMobException {
        if (EMChatManager.getInstance().getCurrentUser() == null) {
            throw new EaseMobException("not logged in");
        }
        if (username == null || username.isEmpty()) {
            throw new EaseMobException("no user name");
        }
        EMChatManager.getInstance().deleteConversation(username);
    }
}
