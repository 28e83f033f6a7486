package com.cf.driverstudent.model.dto;

public class AuthDto {
	public String truename;//真实姓名
	public String idcard;//身份证号码
	public String coachcard;//教练证号码
	public String attestation;
	public String positive;//身份证正面
	public String opposite;//身份证反面
}
