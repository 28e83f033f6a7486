package com.cf.driverstudent.model.dto;

public class MsgDto {
	public String id;// 消息id
	public String description;// 消息描述
	public String title;// 标题
	public String status;// 0：未读 1已读
	public String createtime;// 创建时间
	public String href;// 链接
}
