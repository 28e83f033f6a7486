package com.cf.driverstudent.model.dto;

import java.io.Serializable;

/**
 * A coach row (driving_school/getDrivingSchoolInstructor, article/getHotInstructor, the home page's
 * instructor list). Serializable because screens pass it in an Intent.
 */
public class CoachDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String nickname;
    private String picpath;
    private String drivingSchool;
    /** Id of the coach's school. */
    private String dsid;
    /** Out of 10. */
    private String score;
    private String trainTotal;
    private String years;
    /** 0 = not yet a friend of the current user; any other value = already a friend. */
    private int is_friend;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPicpath() {
        return picpath;
    }

    public String getDrivingSchool() {
        return drivingSchool;
    }

    public String getDsid() {
        return dsid;
    }

    public String getScore() {
        return score;
    }

    public String getTrainTotal() {
        return trainTotal;
    }

    public String getYears() {
        return years;
    }

    public int getIs_friend() {
        return is_friend;
    }
}
