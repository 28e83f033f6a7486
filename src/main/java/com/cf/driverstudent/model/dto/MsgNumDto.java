/*
 * A Serializable holder with six string fields, one per notification category. Each field's
 * comment tags it with a numeric code.
 */
package com.cf.driverstudent.model.dto;

import java.io.Serializable;

public class MsgNumDto implements Serializable{
	//0	好友请求consult
	public String newFriend;
	//1	朋友圈评论和赞www.course
	public String circle;
	//2	私聊消息consult
	public String newMessage;
	//3	约车信息请求course
	public String friend;
	//4	新的约车信息course
	public String newOrder;
	//5	新的朋友圈评论
	public String newCircleComment;
}
