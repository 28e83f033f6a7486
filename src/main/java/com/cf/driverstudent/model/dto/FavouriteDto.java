package com.cf.driverstudent.model.dto;

public class FavouriteDto {
	public String id;
	public String username;// 手机号
	public String nickname;// 用户名
	public String is_friend;// 1 为好友 0 不是好友
	public String remark;// 备注
	public String picpath;//图片地址
	public String type;//教练或者是学员
}
