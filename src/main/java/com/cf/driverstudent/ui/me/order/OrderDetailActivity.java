/*
 * Shows one order's details for the signed-in user and lets a student open the comment form for
 * it. The order id arrives in the launching intent, and getOrderDetail posts it with the user id
 * and fills every view from the parsed response. Returning from SubmitCommentActivity with
 * RESULT_OK runs the same request again. Whether the user is a coach (group_id "2") decides the
 * comment heading and hides the submit button.
 */
package com.cf.driverstudent.ui.me.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.model.dto.OrderDetailDto;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.model.net.NetUtil;
import com.cf.driverstudent.model.net.ProjectAjaxCallBack;
import com.cf.driverstudent.ui.ImgLayoutManager;
import com.cf.driverstudent.ui.template.BaseActivity;
import com.cf.driverstudent.util.Json2ObjUtil;
import com.cf.driverstudent.util.LogUtil;
import com.cf.driverstudent.util.StrParseUtil;
import com.google.gson.JsonParseException;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity{
	
	@ViewInject(id = R.id.iv_user_logo)
	ImageView iv_logo;
	@ViewInject(id = R.id.tv_class)
	TextView tv_class;
	@ViewInject(id = R.id.tv_name)
	TextView tv_name;
	@ViewInject(id = R.id.tv_date)
	TextView tv_date;
	@ViewInject(id = R.id.tv_pay)
	TextView tv_pay;
	@ViewInject(id = R.id.tv_state)
	TextView tv_state;
	@ViewInject(id = R.id.tv_price)
	TextView tv_price;
	@ViewInject(id = R.id.tv_phone)
	TextView tv_phone;
	@ViewInject(id = R.id.tv_commenter)
	TextView tv_commenter;
	@ViewInject(id = R.id.tv_comment)
	TextView tv_comment;
	@ViewInject(id = R.id.tv_score)
	TextView tv_score;
	@ViewInject(id = R.id.tv_submit)
	TextView tv_submit;
	@ViewInject(id = R.id.ll_content)
	LinearLayout ll_content;
	
	/**
	 * Read from the "id" extra in getData. Both getOrderDetail and the comment form send it, so it
	 * must be set before initView runs the first request.
	 */
	private String orderId;
	
	private boolean isCoach;
	
	/**
	 * Request code for SubmitCommentActivity; onActivityResult reacts only to this code together
	 * with RESULT_OK.
	 */
	private static final int SUBMIT_COMMENT = 111;
	
	public OrderDetailActivity() {
		super(R.layout.act_order_detail);
	}


	@Override
	protected void getData() {
		orderId = (String) getIntent().getSerializableExtra("id");
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		titleTv.setText("订单详情");
		// Coach mode hides the submit button up front. For students, its visibility is decided
		// later from the response's comment, and it stays as the layout set it if the response has
		// no comment.
		isCoach = TextUtils.equals(ProjectApplication.getUserData().group_id, "2");
		if(isCoach){
			tv_submit.setVisibility(View.GONE);
		}
		getOrderDetail();
	}
	
	private void getOrderDetail(){
		
		AjaxParams params = new AjaxParams();
		params.put("uid", ProjectApplication.getUserData().getId());
		params.put("oid", orderId);
		FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.GET_ORDER_DETAIL, params, new ProjectAjaxCallBack("",this,true){

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// A false status or a null DTO leaves the views untouched, and a
				// JsonParseException from Json2ObjUtil is only printed.
				JSONObject js = NetUtil.getJsonObject(t.toString());
				boolean status = NetUtil.getStatus(js);
				try {
					if(status){
						LogUtil.d(t.toString());
						OrderDetailDto orderDetailDto = Json2ObjUtil.json2Obj(js.optString("data"), OrderDetailDto.class);
						if(orderDetailDto!=null){
							ImageLoaderFactory.getImageLoader().displayImage(orderDetailDto.getUserpicpath(),iv_logo);
							tv_class.setText("科目"+StrParseUtil.getNUM(orderDetailDto.getSubject()));
							tv_name.setText(orderDetailDto.getUsername());
							tv_date.setText(orderDetailDto.getCreatetime());
							tv_phone.setText(orderDetailDto.getSn());
							// Pay type "1" maps to the Alipay label and "2" to the WeChat label;
							// anything else, including null, gets a generic online-payment label.
							if(TextUtils.equals("1",orderDetailDto.getPayType())){
								tv_pay.setText("支付宝付款");
							}
							else if(TextUtils.equals("2",orderDetailDto.getPayType())){
								tv_pay.setText("微信付款");
							}
							else{
								tv_pay.setText("线上付款");
							}
							// Only pay status "2" counts as paid, and tv_state is selected exactly
							// when the order is unpaid.
							boolean isPaid = TextUtils.equals(orderDetailDto.getPayStatus(),"2");
							tv_state.setSelected(!isPaid);
							if(isPaid){
								tv_state.setText("已付款");
							}else {
								tv_state.setText("未付款");
							}
							if(isCoach){
								tv_commenter.setText("学员评价");
							}else {
								tv_commenter.setText("我的评价");
							}
							String price = orderDetailDto.getPrice();
							if(!TextUtils.isEmpty(price)){
								// Appends the unit character and shrinks just that character: for
								// price "200" the text has four characters, and the span covers
								// index 3 to 4 at 40% size. An empty or null price leaves the
								// previous text in place.
								SpannableString ss = new SpannableString(price +"元");
								//价格变小的地方
								ss.setSpan(new RelativeSizeSpan(0.4f),price.length(), ss.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
								tv_price.setText(ss);
							}
							OrderDetailDto.OrderCommentEntity comment = orderDetailDto.getOrderComment();
							if(comment!=null){
								// An order already has a comment when its comment id is non-empty,
								// and then the button hides so the same order cannot be commented
								// again.
								boolean hasComment = !TextUtils.isEmpty(comment.getId());
								// a coach never submits the student's comment
								tv_submit.setVisibility(hasComment||isCoach?View.GONE:View.VISIBLE);
								tv_comment.setText(comment.getContent());
								tv_score.setText(comment.getScore());
								ImgLayoutManager.getManager().layoutImg(ll_content, comment.getImgs(), OrderDetailActivity.this);
							}

						}
					}
				}catch(JsonParseException e){
					e.printStackTrace();
				}
			}
			
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			Intent submitCommentIntent = new Intent(this,SubmitCommentActivity.class);
			submitCommentIntent.putExtra("id", orderId);
			startActivityForResult(submitCommentIntent, SUBMIT_COMMENT);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful comment sets this screen's result to RESULT_OK as well, so
		// OrderListActivity, which started it with SCAN_DETAIL, reloads its first page. The detail
		// is then fetched again to show the new comment.
		if(resultCode==RESULT_OK&&requestCode==SUBMIT_COMMENT){
			setResult(RESULT_OK);
			getOrderDetail();
		}
	}

}
