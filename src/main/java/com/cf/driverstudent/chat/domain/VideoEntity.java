/*
 * Plain data holder for one video's id, size, title, file path and duration.
 */
package com.cf.driverstudent.chat.domain;

public class VideoEntity {
    public int ID;
    public int size;
    public String title;
    public String filePath;
    public int duration;
}
