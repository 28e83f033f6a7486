package com.cf.driverstudent.model.dto;

import java.io.Serializable;
import java.util.List;

/**
 * A post of the driving circle (circle/getCircleList, circle/getCircleDetail). Serializable
 * because screens pass it in an Intent.
 */
public class CircleDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String nickname;
    /** The author's avatar. */
    private String picpath;
    /** "2" marks a coach. */
    private String group_id;
    private String content;
    /** yyyy-MM-dd HH:mm:ss */
    private String createtime;
    /** The post's pictures, as URLs. */
    private List<String> cpicpath;
    /** Like count, shown as it is. */
    private String praise;
    /** Reply count, shown as it is. */
    private String comment;
    /** "1" when the current user liked the post. */
    private String is_praise;
    /** The users who liked the post; may be null. */
    private List<PraiselistEntity> praiselist;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPicpath() {
        return picpath;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public List<String> getCpicpath() {
        return cpicpath;
    }

    public String getPraise() {
        return praise;
    }

    public String getComment() {
        return comment;
    }

    public String getIs_praise() {
        return is_praise;
    }

    public List<PraiselistEntity> getPraiselist() {
        return praiselist;
    }

    public void setPraiselist(List<PraiselistEntity> praiselist) {
        this.praiselist = praiselist;
    }

    /**
     * One user who liked a post (also the rows of circle/getPraise).
     */
    public static class PraiselistEntity implements Serializable {
        private static final long serialVersionUID = 1L;

        private String nickname;
        private String picpath;
        /** "2" marks a coach. */
        private String group_id;

        public String getNickname() {
            return nickname;
        }

        public String getPicpath() {
            return picpath;
        }

        public String getGroup_id() {
            return group_id;
        }
    }
}
