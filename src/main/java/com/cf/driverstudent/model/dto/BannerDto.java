/*
 * A Serializable holder for one banner's link, image address and numeric id.
 */
package com.cf.driverstudent.model.dto;

import java.io.Serializable;

/**
 * banner广告位数据
 */
public class BannerDto implements Serializable {
	public String href;// 对应跳转列表的url
	public String picpath;// 背景图url
	public int id;
}
