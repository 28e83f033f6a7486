package com.cf.driverstudent.model.dto;

/**
 * A home page video (the home page's video list): its thumbnail, title and the address of the
 * video file.
 */
public class VideoDto {
    private String picpath;
    private String title;
    private String videopath;

    public String getPicpath() {
        return picpath;
    }

    public String getTitle() {
        return title;
    }

    public String getVideopath() {
        return videopath;
    }
}
