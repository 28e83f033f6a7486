/*
 * Collects the server endpoint addresses and a shared FinalHttp client. Each address is
 * Config.COMMON_COMMON_HEAD plus a path, joined once when this class loads, so later changes to
 * that Config field do not reach these strings. Only START_COUNT and UPDATE_VERSION are final; the
 * other addresses are public and can be reassigned at run time, which every later reader then
 * sees. Some names share a path: PUBLISH_ARTICLE_COMMENT and PUBLISH_NEWS_COMMENT both end in
 * article/commentArticle. getFinalHttp creates the client on demand, and setFinalHttp replaces it.
 */
package com.cf.driverstudent.model.net;

import com.cf.driverstudent.model.common.Config;

import net.tsz.afinal.FinalHttp;

public class FinalHttpFactory {
	/**
	 * The client returned by getFinalHttp. It is null until the first getFinalHttp or setFinalHttp
	 * call, and after that every caller gets the same instance.
	 */
	private static FinalHttp finalHttp;
	/**
	 * 开始上课
	 */
	public static final String START_COUNT = Config.COMMON_COMMON_HEAD + "order/startOrder";

	/**
	 * 检查更新
	 */
	public static final String UPDATE_VERSION = Config.COMMON_COMMON_HEAD + "upload/androidUpdate";

	/**
	 * 获得最近一次的预约信息
	 */
	public static String GET_LAST_ORDER = Config.COMMON_COMMON_HEAD + "order/getLatelyOrder";
	/**
	 * app绑定驾校
	 */
	public static String BIND_SCHOOL = Config.COMMON_COMMON_HEAD + "customer/bindDrivingSchool";
	
	/**
	 * 推荐教练
	 */
	public static String GET_HOT_COACH = Config.COMMON_COMMON_HEAD + "article/getHotInstructor";
	
	/**
	 * 获取绑定信息
	 */
	public static String GET_BIND_DATA = Config.COMMON_COMMON_HEAD + "customer/getDrivingSchool";
	/**
	 * 解除绑定
	 */
	public static String UNBIND_SCHOOL = Config.COMMON_COMMON_HEAD + "customer/unbindDrivingSchool";
	/**
	 * 获得最新的朋友圈图片
	 */
	public static String GET_NEW_CIRCLE = Config.COMMON_COMMON_HEAD + "circle/getCircleNewList";
	/**
	 * 获取教练的课程
	 */
	public static String GET_COACH_TIME = Config.COMMON_COMMON_HEAD + "order/getInstructorTimes";
	// ================学员端=======start=======
	/**
	 * 修改课程
	 */
	public static String GET_EDIT_COURSE_TIME = Config.COMMON_COMMON_HEAD + "order/editCourse";
	/**
	 * 教练开课、关课
	 */
	public static String OPEN_COURSE = Config.COMMON_COMMON_HEAD + "order/closedClasses";
	/**
	 * 获得最新朋友圈图片数量
	 */
	public static String GET_NEW_CIRCLE_COUNT = Config.COMMON_COMMON_HEAD + "circle/getCircleNewInfo";
	/**
	 * 赞功能
	 */
	public static String PRAISE_CIRCLE = Config.COMMON_COMMON_HEAD + "circle/postPraise";
	/**
	 * 发表朋友圈评论
	 */
	public static String PUBLISH_CIRCLE_COMMENT = Config.COMMON_COMMON_HEAD + "circle/postComment";
	/**
	 * 添加资讯评论
	 */
	public static String PUBLISH_ARTICLE_COMMENT = Config.COMMON_COMMON_HEAD + "article/commentArticle";
	/**
	 * 搜索资讯
	 */
	public static String SEARCH_NEWS = Config.COMMON_COMMON_HEAD + "article/search";
	/**
	 * 发表课程评论
	 */
	public static String PUBLISH_NEWS_COMMENT = Config.COMMON_COMMON_HEAD + "article/commentArticle";
	/**
	 * 获取订单列表
	 */
	public static String GET_ORDER = Config.COMMON_COMMON_HEAD + "order/getOrderList";
	
	/**
	 * 获取教练评论
	 */
	public static String GET_COACH_COMMENT = Config.COMMON_COMMON_HEAD + "order/getCommentOrderList";
	/**
	 * 获取朋友圈点赞列表
	 */
	public static String GET_CIRCLE_PARISE_LIST = Config.COMMON_COMMON_HEAD + "circle/getPraise";
	/**
	 * 获取订单详情
	 */
	public static String GET_ORDER_DETAIL = Config.COMMON_COMMON_HEAD + "order/getOrderInfo";
	/**
	 * 获取资讯评论列表
	 */
	public static String GET_NEWS_COMMENT = Config.COMMON_COMMON_HEAD + "article/getArticleCommentList";
	/**
	 * 获取首页数据
	 */
	public static String GET_CENTER_DATA = Config.COMMON_COMMON_HEAD + "article/getAppIndex";
	/**
	 * 获取朋友圈详情
	 */
	public static String GET_CIRCLE_DETAIL = Config.COMMON_COMMON_HEAD + "circle/getCircleDetail";
	/**
	 * 获取指定驾校
	 */
	public static String GET_SCHOOL = Config.COMMON_COMMON_HEAD + "driving_school/getDrivingSchool";
	/**
	 * 获取驾校的价格
	 */
	public static String GET_SCHOOL_PRICE = Config.COMMON_COMMON_HEAD + "driving_school/getDrivingSchoolPrice";
	/**
	 * 获取资讯分类
	 */
	public static String GET_CLASS = Config.COMMON_COMMON_HEAD + "article/getCateList";
	/**
	 * 教练列表
	 */
	public static String GET_COACH_LIST = Config.COMMON_COMMON_HEAD + "driving_school/getDrivingSchoolInstructor";
	/**
	 * 消息列表
	 */
	public static String GET_MSG_LIST = Config.COMMON_COMMON_HEAD + "customer/getMessageList";
	/**
	 * 创建订单
	 */
	public static String CREATE_ORDER = Config.COMMON_COMMON_HEAD + "order/createOrder";
	/**
	 * 驾校图片
	 */
	public static String GET_IMAGES = Config.COMMON_COMMON_HEAD + "driving_school/getDrivingSchoolImgs";
	/**
	 * 上传驾校图片
	 */
	public static String UPLOAD_SCHOOL_IMAGES = Config.COMMON_COMMON_HEAD + "driving_school/addDrivingSchoolImgs";
	/**
	 * 驾校评价
	 */
	public static String GET_SCHOOL_COMMENT = Config.COMMON_COMMON_HEAD + "student/getCommentDrivingSchool";
	/**
	 * 发表驾校评价
	 */
	public static String PUBLISH_SCHOOL_COMMENT = Config.COMMON_COMMON_HEAD + "student/commentDrivingSchool";
	/**
	 * 驾校详情
	 */
	public static String GET_SCHOOL_DETAIL = Config.COMMON_COMMON_HEAD + "student/getDrivingSchoolInfo";
	/**
	 * 获取朋友圈列表
	 */
	public static String GET_CIRCLE = Config.COMMON_COMMON_HEAD + "circle/getCircleList";
	// ================学员端=======end=======

	public static String GET_CODE_URL
	= Config.COMMON_COMMON_HEAD + "customer/sendCode";
	public static String LOGIN_URL
	= Config.COMMON_COMMON_HEAD + "customer/login";
	/**
	 * Like the other non-final addresses, this field can be overwritten, and the new value is seen
	 * by every later reader.
	 */
	public static String REGISTER_URL
	= Config.COMMON_COMMON_HEAD + "customer/register";
	public static String CHANGE_ADDRESS_URL
	= Config.COMMON_COMMON_HEAD + "customer/updateInCity";// 切换城市
	/**
	 * The shared picture upload address. Avatar and background changes use their own customer/
	 * paths further down.
	 */
	public static String UP_LOAD_PIC // 图片上传
	= Config.COMMON_COMMON_HEAD + "upload/upfile";
	public static String FORGET_PWD_URL // 忘记密码
	= Config.COMMON_COMMON_HEAD + "customer/forgetPassword";
	public static String REPAIR_PWD_URL // 修改密码
	= Config.COMMON_COMMON_HEAD + "customer/updatePassword";
	/**
	 * Uses the user/ prefix, as do AUTH_INFO_URL and GET_USER_INFO_LIST. The neighbouring profile
	 * updates (nickname, gender, city, avatar, background) go to customer/ instead.
	 */
	public static String UPDATE_USER_URL // 更新用户
	= Config.COMMON_COMMON_HEAD + "user/perfectuser";
	public static String UPDATE_NICKNAME_URL // 修改昵称
	= Config.COMMON_COMMON_HEAD + "customer/updateNickname";
	public static String UPDATE_GENDER_URL // 修改性别
	= Config.COMMON_COMMON_HEAD + "customer/updateGender";
	public static String UPDATE_ADDRESS_URL // 修改地址
	= Config.COMMON_COMMON_HEAD + "customer/updateCity";
	public static String UPDATE_HEAD_URL // 修改头像
	= Config.COMMON_COMMON_HEAD + "customer/updatePicpath";
	public static String UPDATE_HEAD_BG_URL // 修改头像背景
	= Config.COMMON_COMMON_HEAD + "customer/updateBgpicpath";
	public static String AUTH_INFO_URL // 进行教练认证
	= Config.COMMON_COMMON_HEAD + "user/authentication";
	public static String GET_NEWS =
	Config.COMMON_COMMON_HEAD + "article/getArticleList";// 资讯列表
	/**
	 * Reading comments uses circle/getComment, while posting one uses circle/postComment in
	 * PUBLISH_CIRCLE_COMMENT.
	 */
	public static String GET_CIRCLE_COMMENT =
	Config.COMMON_COMMON_HEAD + "circle/getComment";// 获取朋友圈评论

	public static String PUBLISH_CIRCLE =
	Config.COMMON_COMMON_HEAD + "circle/postCircle";// 发表朋友圈
	/**
	 * Belongs to the order/ group, together with the list, detail, create and start addresses
	 * declared above.
	 */
	public static String COMMENT_ORDER =
	Config.COMMON_COMMON_HEAD + "order/commentOrder";// 评价订单
	/**
	 * Starts the friend/ group. Search, apply, apply list, friend list, confirm and delete all sit
	 * under that prefix.
	 */
	public static String SEARCH_USER =
	Config.COMMON_COMMON_HEAD + "friend/searchuser";// 搜索用户
	public static String ADD_FRIEND =
	Config.COMMON_COMMON_HEAD + "friend/apply";// 添加好友
	public static String GET_USER_INFO =
	Config.COMMON_COMMON_HEAD + "customer/getInfo";// 获取用户信息
	public static String GET_USER_INFO_LIST =
	Config.COMMON_COMMON_HEAD + "user/userinfoAll";// 获取我的课程中学员信息列表
	// 获取好友申请请求列表
	public static String APPLY_FRIEND =
	Config.COMMON_COMMON_HEAD	+ "friend/getApplyList";
	// 获取好友列表
	public static String CONTACT_LIST =
	Config.COMMON_COMMON_HEAD + "friend/getFriend";
	//确认好友请求
	public static String CONFIRM_FRIEND =
	Config.COMMON_COMMON_HEAD	+ "friend/applyConfirm";
	//删除好友或拒绝好友请求
	public static String DELETE_FRIEND =
		Config.COMMON_COMMON_HEAD	+ "friend/delFriend";
	//获取提醒信息
	public static String GET_MSG_NUM =
	Config.COMMON_COMMON_HEAD	+ "customer/getMessageTotal";
	/**
	 * Creates a default FinalHttp only when none is stored. A client passed earlier to
	 * setFinalHttp is returned unchanged, with its own settings.
	 */
	public static FinalHttp getFinalHttp() {
	if (finalHttp == null) {
	finalHttp = new FinalHttp();
	}
	return finalHttp;
	}

	/**
	 * Replaces the client for every later getFinalHttp caller. Passing null makes the next
	 * getFinalHttp call build a new default client.
	 */
	public static void setFinalHttp(FinalHttp finalHttp) {
	FinalHttpFactory.finalHttp = finalHttp;
	}

}
