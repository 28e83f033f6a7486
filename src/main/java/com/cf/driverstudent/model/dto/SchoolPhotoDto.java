package com.cf.driverstudent.model.dto;

/**
 * 驾校照片
 */
public class SchoolPhotoDto{
	public int id;//	驾校id
	public String picpath;//	照片路径
}
