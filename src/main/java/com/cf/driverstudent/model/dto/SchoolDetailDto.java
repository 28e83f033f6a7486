package com.cf.driverstudent.model.dto;

import java.util.ArrayList;

public class SchoolDetailDto {

	public String id;
	public String title;//	驾校名称
	public String picpath;//	缩略图
	public String address;//	地址
	public String tel;//	电话
	public String latitude;//	纬度
	public String longitude;//	经度
	public int imgsTotal;//	驾校图片数量
//	价格
	public String price;
	public String evaluationScore;//	教练评分
	public String serviceScore;//	服务评分
	public String facilityScore;//	设施评分
	public String totalScore;//	综合得分
	public String commentTotal;//	评论总数
	public String commentList;//	评论列表
	public ArrayList<RecommendEntity> recommend;//	推荐
	
	public static class SchoolCommentDto{
		public String sid;
		public String nickname;//个人昵称
		public String picpath;//个人头像
		public ArrayList<String> imgs;
		public String totalScore;//	综合得分
		public String content;//	内容
	}
	
	public static class RecommendEntity{
		public String id;
		public String title;
		public String picpath;
		public String address;//	地址
		public String score;
	}

}
