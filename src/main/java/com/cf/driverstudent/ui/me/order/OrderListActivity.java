/*
 * Lists the user's orders in uncommented and commented tabs, and starts commenting on, viewing or
 * paying for an order from the list. request posts the user id and the tab's commentStatus through
 * postList, and callSuccess turns the response into OrderDto rows. Returning from the detail
 * screen or the comment form with RESULT_OK, or a successful Alipay payment, resets pageIndex to 1
 * and requests again. Payment goes either through AliapayManager or by posting a WeChat
 * unified-order XML and handing the returned prepay id to the WeChat API.
 */
package com.cf.driverstudent.ui.me.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.OnCustomListener;
import com.cf.driverstudent.adapter.OrderAdapter;
import com.cf.driverstudent.model.dto.OrderDto;
import com.cf.driverstudent.model.common.Config;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.model.net.ProjectAjaxCallBack;
import com.cf.driverstudent.pay.alipay.AliapayManager;
import com.cf.driverstudent.pay.alipay.PayResult;
import com.cf.driverstudent.pay.wx.WxPayUtils;
import com.cf.driverstudent.ui.template.BaseListActivity;
import com.cf.driverstudent.util.LogUtil;
import com.cf.driverstudent.util.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class OrderListActivity extends BaseListActivity implements
		AdapterView.OnItemClickListener, OnCustomListener {

	/**
	 * Tab filter sent as commentStatus: "1" for the uncommented tab (also the initial value) and
	 * "2" for the other tab.
	 */
	private String commentStatus = "1";
	/**
	 * Request codes for the detail screen and the comment form; onActivityResult treats both the
	 * same way.
	 */
	private static final int SCAN_DETAIL = 222;
	private static final int COMMENT = 2333;

	@ViewInject(id = R.id.rg)
	RadioGroup rg;

	public OrderListActivity() {
		super(R.layout.act_common_order);
	}

	@Override
	protected void request(boolean isShow) {
		AjaxParams params = new AjaxParams();
		params.put("uid", ProjectApplication.getUserData().getId());
		params.put("commentStatus", commentStatus);
		// status is always sent empty; only commentStatus varies between requests.
		params.put("status", "");

		postList(params, FinalHttpFactory.GET_ORDER, isShow);
	}

	@Override
	protected void callSuccess(JSONObject js) {
		// The anonymous TypeToken subclass keeps the generic ArrayList<OrderDto> type so that
		// setData can parse the list.
		setData(js, new TypeToken<ArrayList<OrderDto>>() {
		}.getType());
	}

	@Override
	protected void callFail(Throwable t, int errorNo, String strMsg) {
	}

	@Override
	public void initViews() {
		titleTv.setText("订单评价");
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than rb_uncomment selects the commented list. Switching
				// tabs restarts from page 1 so the new filter begins at its first page.
				if (checkedId == R.id.rb_uncomment) {
					commentStatus = "1";
				} else {
					commentStatus = "2";
				}
				pageIndex = 1;
				request(true);
			}
		});
		adapter = new OrderAdapter(new ArrayList<OrderDto>(), this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		adapter.setListener(this);
		// The first load happens here, after the adapter and listeners are in place.
		request(true);
	}

	@Override
	public void getDatas() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position indexes the adapter directly, and the order's id travels as the "id"
		// extra that OrderDetailActivity reads.
		OrderDto orderDto = (OrderDto)adapter.getItem(position);
		Intent intent = new Intent(this, OrderDetailActivity.class);
		intent.putExtra("id",orderDto.getId());
		startActivityForResult(intent, SCAN_DETAIL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK refreshes; a cancelled detail or comment screen leaves the list as it is.
		if (resultCode == RESULT_OK) {
			if (requestCode == SCAN_DETAIL) {
				this.pageIndex = 1;
				request(true);
			}
			if(requestCode == COMMENT){
				this.pageIndex = 1;
				request(true);
			}
		}
	}

	/**
	 * order is the order's sn and totalFee is its price string; both are passed unchanged to the
	 * chosen payment path.
	 */
	private void showPayDialog(final String order,final String totalFee) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.custom_dialog);
		final String[] items = { "支付宝支付", "微信支付" };
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped item's index: 0 is the Alipay entry, and 1 falls to the
				// WeChat branch.
				if (which == 0) {
					AliapayManager.getInstance().baoPay(order, OrderListActivity.this,
							new AliapayManager.PayCallback() {

								@Override
								public void onSuccess(PayResult result) {
									ToastUtil.showToast("支付成功");
									// Only a successful Alipay payment reloads the list; failed
									// and pending results just show a toast.
									pageIndex = 1;
									request(true);
								}

								@Override
								public void onFailed(PayResult result) {
									ToastUtil.showToast("支付失败");
								}

								@Override
								public void onWait(PayResult result) {
									ToastUtil.showToast("支付中，请稍后刷新");
								}
							}, totalFee);
				} else {
					//微信支付
					 String xml = WxPayUtils.genProductArgs(order, totalFee, WxPayUtils.genNonceStr());
					 LogUtil.d(xml);
					try {
						// The XML is sent as a UTF-8 text/plain body with no form params. If the
						// encoding is rejected, the exception is only printed and no request is
						// sent.
						StringEntity entity = new StringEntity(xml, "UTF-8");
						FinalHttpFactory.getFinalHttp().post(Config.WX_PAY_HEAD + "/pay/unifiedorder", null, entity, "text/plain", new ProjectAjaxCallBack("",OrderListActivity.this,true){

							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								Map<String,String> res = WxPayUtils.decodeXml(t.toString());
								String resultCode = res.get("return_code");
								LogUtil.d(res.toString());
								// The flow continues only when return_code is "SUCCESS": its
								// prepay_id becomes a PayReq sent to the WeChat app, and this path
								// does not reload the list.
								if(TextUtils.equals("SUCCESS", resultCode)){
									PayReq req = WxPayUtils.genPayReq(res.get("prepay_id"));
									ProjectApplication.getInstance().mIwxapi.sendReq(req);
									if(ProjectApplication.getInstance().mIwxapi.getWXAppSupportAPI() >= 570425345){
									}
								}
							}
							
						});
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}

				}
				// The dialog closes as soon as either payment is started; outcomes arrive later
				// through the callbacks.
				dialog.cancel();

			}
		});
		// The back key dismisses the dialog, but taps outside it do not.
		builder.setCancelable(true);
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
	
	@Override
	public void onCustomerListener(View v, int position) {
		// Both buttons act on the row at position, and the comment form reports back under
		// COMMENT.
		final OrderDto orderDto = (OrderDto)adapter.getItem(position);
		switch (v.getId()) {
		case R.id.tv_comment:
			Intent submitCommentIntent = new Intent(this,SubmitCommentActivity.class);
			submitCommentIntent.putExtra("id", orderDto.getId());
			startActivityForResult(submitCommentIntent, COMMENT);
			break;
			
		case R.id.tv_pay:
			//支付
			showPayDialog(orderDto.getSn(),orderDto.getPrice());
			
			break;

		default:
			break;
		}
		
	}
}
