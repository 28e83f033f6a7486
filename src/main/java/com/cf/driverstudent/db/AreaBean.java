/*
 * Plain holder for one row of the area table, filled by CityDao through the four-argument
 * constructor; CityDao's queries leave initialLetter null.
 */
package com.cf.driverstudent.db;

/**
 * 地区信息实体类
 */
public class AreaBean {
    /**
     * 用来标识地区的id
     */
    public long id;
    /**
     * 上级地区的id
     */
    public long pid;

    /**
     * 用来标记地区等级的id
     * <p>
     * 1        省
     * 2        地级市
     */
    public long level;

    /**
     * 城区名称或者市名称
     */
    public String subtitle;
    /**
     * 首字母
     */
    public String initialLetter;

    public AreaBean(long id, long pid, long level, String subtitle) {
        this.id = id;
        this.pid = pid;
        this.level = level;
        this.subtitle = subtitle;
    }

    public AreaBean() {
    }


}
