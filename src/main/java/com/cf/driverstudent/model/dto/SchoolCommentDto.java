/*
 * A plain record for one school review. The scores stay as strings, a list holds the picture
 * addresses, and a nested UserEntity describes the reviewer.
 */
package com.cf.driverstudent.model.dto;

import java.util.List;

public class SchoolCommentDto {

	public String id;
	public String sid;
	public String dsid;
	public String evaluationScore;//教练评分
	public String serviceScore;//服务评分
	public String facilityScore;//设施评分
	public String totalScore;//综合得分
	public String content;
	public String createtime;
	public String status;
	public String scoreType;//评价类型：1 教练 2 服务 3 设施
	public List<String> picpath;

	public UserEntity user;

	public static class UserEntity {
		public String nickname;//	用户昵称
		public String picpath;//	用户头像
	}
}
