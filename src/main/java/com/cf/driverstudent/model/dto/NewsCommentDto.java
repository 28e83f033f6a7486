/*
 * Carries one article comment, with its id, the author's id, nickname and picture path, and the
 * text, all as strings. It has getters only, and nothing here sets or checks them.
 */
package com.cf.driverstudent.model.dto;

/**
 * A comment on an article (article/getArticleCommentList).
 */
public class NewsCommentDto {
    private String id;
    /** The author's user id. */
    private String uid;
    private String nickname;
    private String content;
    private String picpath;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public String getPicpath() {
        return picpath;
    }
}
