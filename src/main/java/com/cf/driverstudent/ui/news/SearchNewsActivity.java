/*
 * Runs a text search over articles, pages through the results and shows them grouped by each
 * result's type in an always-expanded list. A keyboard search action or a pull-to-refresh resets
 * to page 1 and calls request; when scrolling stops at the bottom, the next page is requested.
 * request posts the query, and its callbacks call close, then setData, which merges the page into
 * the adapter's groups. The three share pageIndex, isRequestIng and totalNum: only one request
 * runs at a time, and failed later pages step pageIndex back.
 */
package com.cf.driverstudent.ui.news;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.SearchAdapter;
import com.cf.driverstudent.model.dto.ArticleCategoryDto;
import com.cf.driverstudent.model.dto.SearchDto;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.model.net.NetUtil;
import com.cf.driverstudent.model.net.ProjectAjaxCallBack;
import com.cf.driverstudent.ui.template.BaseActivity;
import com.cf.driverstudent.util.Json2ObjUtil;
import com.cf.driverstudent.util.LogUtil;
import com.cf.driverstudent.util.ToastUtil;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class SearchNewsActivity extends BaseActivity implements PtrHandler,
		AbsListView.OnScrollListener {
	@ViewInject(id = R.id.lv_common)
	ExpandableListView mExpandableListView;
	@ViewInject(id = R.id.ptr_frame)
	PtrClassicFrameLayout ptr_frame;
	@ViewInject(id = R.id.et_search)
	EditText et_search;
	/**
	 * Page to fetch next, starting at 1. Page 1 means a fresh result set that replaces the list,
	 * and any higher page is appended.
	 */
	private int pageIndex;
	/**
	 * True from the start of request until close runs, so overlapping requests are ignored and
	 * pull-to-refresh is refused meanwhile.
	 */
	private boolean isRequestIng;
	private Type type;
	protected SearchAdapter mAdapter;
	private ProgressBar pb;
	/**
	 * Total hit count from the response's "total", or -1 when absent. With -1 the scroll check
	 * size >= totalNum always holds, so no further page is requested.
	 */
	private int totalNum;

	public SearchNewsActivity() {
		super(R.layout.act_serach_news);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			et_search.clearFocus();
			break;
		case R.id.iv_cancel:
			et_search.setText("");
			break;

		default:
			break;
		}
	}

	@Override
	protected void getData() {
		// setData parses the response's "data" array into SearchDto items with this type.
		type = new TypeToken<ArrayList<SearchDto>>() {
		}.getType();
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// The adapter starts with no groups, so the expandGroup loop below has nothing to expand
		// until setData fills it.
		mAdapter = new SearchAdapter(new ArrayList<ArticleCategoryDto>(), this);
		titleTv.setText("搜索");
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					pageIndex = 1;
					request(true);
				}
				// Returning false leaves the editor's own handling of the action in place.
				return false;
			}
		});
		View footer = LayoutInflater.from(this).inflate(
				R.layout.common_footer_load_more, null);
		pb = (ProgressBar) footer.findViewById(R.id.pb);
		mExpandableListView.addFooterView(footer);
		pb.setVisibility(View.GONE);
		mExpandableListView.setAdapter(mAdapter);
		mExpandableListView.setOnScrollListener(this);
		ptr_frame.setPtrHandler(this);
		ptr_frame.setKeepHeaderWhenRefresh(true);
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			mExpandableListView.expandGroup(i);
		}
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming every group click keeps groups from being collapsed by a tap, so
				// results always stay expanded.
				return true;
			}
		});
	}

	private void request(boolean isShow) {
		if (!isRequestIng) {
			isRequestIng = true;
			// Captured per request so close hides the footer spinner only when this request showed
			// it. Page 1 shows no footer, relying on the refresh header or the isShow dialog
			// instead.
			boolean empty = pageIndex == 1;
			if (!empty) {
				pb.setVisibility(View.VISIBLE);
			}
			AjaxParams params = new AjaxParams();
			params.put("page", String.valueOf(pageIndex));
			// The query is read when the request is sent, so each later page repeats whatever text
			// the box holds at that moment.
			params.put("text", et_search.getText().toString());
			FinalHttpFactory.getFinalHttp().post(
					FinalHttpFactory.SEARCH_NEWS, params,
					new ProjectAjaxCallBack("", this,isShow) {
						@Override
						public void onSuccess(Object o) {
							super.onSuccess(o);
							close(empty);
							JSONObject jo = NetUtil.getJsonObject(o.toString());
							// setData handles a failed status too, stepping a later page back.
							setData(jo);
						}

						@Override
						public void onCancel() {
							super.onCancel();
							close(empty);
							// The page not loaded is asked for again by the next scroll.
							if (pageIndex > 1) {
								pageIndex--;
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							close(empty);
							if (pageIndex > 1) {
								pageIndex--;
							}
						}

					});
		}

	}

	private void close(boolean empty) {
		isRequestIng = false;
		if (!empty) {
			pb.setVisibility(View.GONE);
		}
		// Called on every outcome so a pull-to-refresh header is always released.
		ptr_frame.refreshComplete();
	}

	/**
	 * Groups each result under an ArticleCategoryDto named by its type, reusing groups already in
	 * the list. For example, if a group "A" holds 3 items and page 2 returns two "A" items and one
	 * "B" item, "A" grows to 5 and a new group "B" is appended.
	 */
	protected void setData(JSONObject jo) {
		if (NetUtil.getStatus(jo)) {
			try {
				ArrayList<SearchDto> searchDtos;
				String data = jo.optString("data");
				totalNum = jo.optInt("total", -1);
				if(!TextUtils.isEmpty(data)){
				searchDtos = Json2ObjUtil.json2Obj(data, type);
				} else {
					searchDtos = new ArrayList<SearchDto>();
				}
				List<ArticleCategoryDto> mList = mAdapter.getmList();
				if (pageIndex == 1) {
					mList.clear();
				}
				// Built from the groups already shown, so items from later pages join their
				// existing group instead of creating a duplicate.
				HashMap<String, ArticleCategoryDto> nameMap = new HashMap<String, ArticleCategoryDto>();
				for (ArticleCategoryDto dto : mList) {
					nameMap.put(dto.getName(), dto);
				}
				for (SearchDto searchDto : searchDtos) {
					String name = searchDto.getType();
					ArticleCategoryDto articleCategoryDto = nameMap.get(name);
					if (articleCategoryDto == null) {
						articleCategoryDto = new ArticleCategoryDto();
						articleCategoryDto.setName(name);
						nameMap.put(name, articleCategoryDto);
						mList.add(articleCategoryDto);
					}
					articleCategoryDto.getArticleDtos().add(searchDto);
				}
				LogUtil.d(String.valueOf(mList.size()));
				mAdapter.setInfo(et_search.getText().toString());
				mAdapter.notifyDataSetChanged();
				// After this pass every group, including ones first added on this page, ends up
				// expanded.
				for (int i = 0; i < mAdapter.getGroupCount(); i++) {
					mExpandableListView.collapseGroup(i);
				}
				for (int i = 0; i < mAdapter.getGroupCount(); i++) {
					mExpandableListView.expandGroup(i);
				}
				// An empty page on page 1 means there are no results at all; on a later page it
				// means the end of the results was reached.
				if (searchDtos == null || searchDtos.isEmpty()) {
					if (pageIndex != 1) {
						ToastUtil.showToast("已经到底了");
					} else {
						ToastUtil.showToast("当前无内容");
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showToast(NetUtil.getErrorMsg(jo));
			if (pageIndex > 1) {
				pageIndex--;
			}
		}
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			View header) {
		// Refusing a pull while a request runs matters because request would silently skip the
		// call, and refreshComplete would never be reached to release the header.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
				header)
				&& !isRequestIng;
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		pageIndex = 1;
		request(false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			List<ArticleCategoryDto> mList = mAdapter.getmList();
			// 列表不为空且已滑到底部时，若条目数未达到总数则加载下一页
			if (!mList.isEmpty()) {
				// The end of the list is reached when the last visible child's bottom is at or
				// above the list's own bottom.
				int count = mExpandableListView.getChildCount();
				if (mExpandableListView.getBottom() >= mExpandableListView
						.getChildAt(count - 1).getBottom()) {
					if (!isRequestIng) {
						// Counts loaded items across all groups. For example, groups of 8 and 2
						// items with totalNum 10 give size 10, so a toast is shown instead of a
						// request.
						int size = 0;
						for (ArticleCategoryDto articleCategoryDto : mList) {
							size += articleCategoryDto.getArticleDtos().size();
						}
						if (size >= totalNum) {
							ToastUtil.showToast("已经到底了");
							break;
						}
						// Advanced before the request; the failure and cancel paths and a failed
						// status in setData step it back.
						pageIndex++;
						request(false);
					}
				}
			}
			break;

		default:
			break;
		}
	}

}
