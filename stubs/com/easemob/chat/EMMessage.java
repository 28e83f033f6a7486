// Stand-in for Easemob's EMMessage: a text chat message from one user to another, stamped with
// the time it was created.
package com.easemob.chat;

public class EMMessage {
    private volatile String from;
    private final String to;
    private final String text;
    private final long msgTime;
    /** Whether the receiver has not read it yet; guarded by the conversation holding it. */
    boolean unread;

    private EMMessage(String from, String to, String text, long msgTime) {
        this.from = from;
        this.to = to;
        this.text = text;
        this.msgTime = msgTime;
    }

    /** A text message from the current user (if any yet; else the sender at send time) to to. */
    public static EMMessage createTxtSendMessage(String text, String to) {
        return new EMMessage(EMChatManager.getInstance().getCurrentUser(), to, text,
                System.currentTimeMillis());
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /** When it was created, in milliseconds since the epoch. */
    public long getMsgTime() {
        return msgTime;
    }

    public String getText() {
        return text;
    }

    void setFrom(String from) {
        this.from = from;
    }

    /** The receiver's copy: the same message, not read yet. */
    EMMessage copyAsUnread() {
        EMMessage copy = new EMMessage(from, to, text, msgTime);
        copy.unread = true;
        return copy;
    }
}
