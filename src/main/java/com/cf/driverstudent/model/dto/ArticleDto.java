/*
 * Holds one article as the server sends it and carries it between screens; the ShareSDK
 * annotations mark which fields become the title, text, image URL and link when the article is
 * shared.
 */
package com.cf.driverstudent.model.dto;

import java.io.Serializable;

import cn.sharesdk.annotation.ShareProperty;
import cn.sharesdk.eunm.Property;

/**
 * A news article (article/getArticleList, the home page's news). Serializable because screens
 * pass it in an Intent.
 */
public class ArticleDto implements Serializable {
    /**
     * Kept fixed so a serialized article can be read back after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    /** Category: "2" info, "3" skill, otherwise exam. */
    private String cid;
    @ShareProperty(property = Property.TITLE)
    private String title;
    /**
     * Shared as the body text; it can be set but has no getter here.
     */
    @ShareProperty(property = Property.TEXT)
    private String subtitle;
    @ShareProperty(property = Property.IMAGE_URL)
    private String picpath;
    private String hits;
    private String commentTotal;
    /** "1" for a video. */
    private String isVideo;
    @ShareProperty(property = Property.URL)
    private String href;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPicpath() {
        return picpath;
    }

    public String getHits() {
        return hits;
    }

    public String getCommentTotal() {
        return commentTotal;
    }

    public String getIsVideo() {
        return isVideo;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
