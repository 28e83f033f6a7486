/*
 * Holds one student's comment on a coach: who wrote it (nickname and picture path), the text,
 * score, time and attached picture paths, all as read. It has getters only, and nothing in the
 * class sets or checks its fields.
 */
package com.cf.driverstudent.model.dto;

import java.util.List;

/**
 * A student's comment on a coach.
 */
public class CoachCommentDto {
    private String nickname;
    private String picpath;
    private String content;
    /** Out of 10. */
    private String score;
    /** yyyy-MM-dd HH:mm:ss */
    private String createtime;
    private List<String> imgs;

    public String getNickname() {
        return nickname;
    }

    public String getPicpath() {
        return picpath;
    }

    public String getContent() {
        return content;
    }

    public String getScore() {
        return score;
    }

    public String getCreatetime() {
        return createtime;
    }

    public List<String> getImgs() {
        return imgs;
    }
}
