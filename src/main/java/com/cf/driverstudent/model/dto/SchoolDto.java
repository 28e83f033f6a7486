/*
 * Describes one driving school: id, title and subtitle, picture, address, map position and a link.
 * The ShareSDK ShareProperty annotations pick which fields feed a share, so a shared school uses
 * its title as the title, its picture as the image URL, its address as the text and its href as
 * the URL.
 */
package com.cf.driverstudent.model.dto;

import java.io.Serializable;

import cn.sharesdk.annotation.ShareProperty;
import cn.sharesdk.eunm.Property;

/**
 * A driving school row (driving_school/getDrivingSchool, customer/getDrivingSchool, the home page's
 * drivingSchool list). Serializable because screens pass it in an Intent.
 */
public class SchoolDto implements Serializable {
    /**
     * A fixed serialVersionUID keeps a school passed in an Intent readable when the class is
     * changed compatibly.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    @ShareProperty(property = Property.TITLE)
    private String title;
    private String subtitle;
    @ShareProperty(property = Property.IMAGE_URL)
    private String picpath;
    @ShareProperty(property = Property.TEXT)
    private String address;
    /**
     * Latitude and longitude stay strings; nothing here parses them, so an empty or malformed
     * value only shows where they are converted.
     */
    private String latitude;
    private String longitude;
    @ShareProperty(property = Property.URL)
    private String href;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPicpath() {
        return picpath;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getHref() {
        return href;
    }

    /**
     * id, title, subtitle and href have setters, so the shared title and link can be changed after
     * the row is read.
     */
    public void setHref(String href) {
        this.href = href;
    }
}
