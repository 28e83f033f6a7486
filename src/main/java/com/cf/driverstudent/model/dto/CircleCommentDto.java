package com.cf.driverstudent.model.dto;

/**
 * A comment on a circle post (circle/getComment).
 */
public class CircleCommentDto {
    private String id;
    /** The author's user id. */
    private String uid;
    private String nickname;
    private String picpath;
    /** yyyy-MM-dd HH:mm:ss */
    private String createtime;
    private String content;
    /** Nickname of the user replied to; empty for a top-level comment. */
    private String rnickname;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPicpath() {
        return picpath;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getContent() {
        return content;
    }

    public String getRnickname() {
        return rnickname;
    }
}
