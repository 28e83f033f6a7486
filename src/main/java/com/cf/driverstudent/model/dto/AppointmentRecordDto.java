package com.cf.driverstudent.model.dto;

public class AppointmentRecordDto {

	public String id;//驾校id
	public String iid;//教练id
	public String nickname;//教练名称
	public String picpath;//教练头像
	public String coachSeniority;//教龄
	public String score;//综合评分
	public String address;//所在驾校地址
	public String status;//预约状态0：预约中 1：预约成功 2：预约失败
	public String content;//失败原因
	public String time;//预约时间
	public String frequency;//练车次数
}
