package com.cf.driverstudent.model.dto;

/**
 * A new comment or like on the current user's circle posts (circle/getCircleNewList).
 */
public class CircleInfoDto {
    private String nickname;
    /** "1" a comment, otherwise a like. */
    private String type;
    private String content;
    private String picpath;
    /** "2" marks a coach. */
    private String group_id;
    /** yyyy-MM-dd HH:mm:ss */
    private String createtime;

    public String getNickname() {
        return nickname;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getPicpath() {
        return picpath;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getCreatetime() {
        return createtime;
    }
}
