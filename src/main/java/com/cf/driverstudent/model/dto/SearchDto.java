/*
 * Describes one search hit: id, title, kind, link and the title of the item it belongs to, all as
 * strings. It has getters only.
 */
package com.cf.driverstudent.model.dto;

/**
 * A search hit (article/search).
 */
public class SearchDto {
    private String id;
    private String title;
    /** "article", "driving_school" or "instructor". */
    private String type;
    private String href;
    private String parentTitle;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getHref() {
        return href;
    }

    public String getParentTitle() {
        return parentTitle;
    }
}
