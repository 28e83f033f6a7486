package com.cf.driverstudent.ui.template;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.BaseListAdapter;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.model.net.NetUtil;
import com.cf.driverstudent.model.net.ProjectAjaxCallBack;
import com.cf.driverstudent.util.Json2ObjUtil;
import com.cf.driverstudent.util.ToastUtil;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * A titled screen with a paged list (ptr_frame holding lv_common): pull to refresh reloads page 1,
 * reaching the bottom loads the next page while fewer than total rows are loaded. Subclasses
 * start the first request themselves in initViews().
 */
public abstract class BaseListActivity extends BaseActivity implements PtrHandler, AbsListView.OnScrollListener {
    protected PtrClassicFrameLayout mFrameLayout;
    protected BaseListAdapter adapter;
    protected ListView lv;
    protected ProgressBar pb;
    /** Pages are 1-based. */
    protected int pageIndex = 1;
    /** The total from the last reply, -1 while unknown. */
    protected int totalNum = -1;
    protected boolean isRequestIng;

    public BaseListActivity(int layoutResId) {
        super(layoutResId);
    }

    public abstract void initViews();

    public abstract void getDatas();

    protected abstract void request(boolean isShow);

    /**
     * Gets the whole reply, or null when it is not JSON.
     */
    protected abstract void callSuccess(JSONObject o);

    protected abstract void callFail(Throwable t, int errorNo, String strMsg);

    @Override
    protected void getData() {
        getDatas();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        mFrameLayout.disableWhenHorizontalMove(true);
        mFrameLayout.setPtrHandler(this);
        mFrameLayout.setKeepHeaderWhenRefresh(true);
        View footer = LayoutInflater.from(this).inflate(R.layout.common_footer_load_more, null);
        pb = (ProgressBar) footer.findViewById(R.id.pb);
        initList(footer).setOnScrollListener(this);
        initViews();
    }

    /**
     * Finds the list and adds the load-more footer to it.
     */
    protected AbsListView initList(View footer) {
        lv = (ListView) findViewById(R.id.lv_common);
        lv.addFooterView(footer, null, false);
        return lv;
    }

    protected void postList(AjaxParams params, String url, boolean isShow) {
        isRequestIng = true;
        final boolean firstPage = pageIndex == 1;
        if (!firstPage) {
            pb.setVisibility(View.VISIBLE);
        }
        FinalHttpFactory.getFinalHttp().post(url, params, new ProjectAjaxCallBack("", this, isShow) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                close(firstPage);
                callSuccess(NetUtil.getJsonObject(o.toString()));
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                close(firstPage);
                stepBack();
                callFail(t, errorNo, strMsg);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                close(firstPage);
                stepBack();
            }
        });
    }

    /**
     * Puts the reply's rows in the list: page 1 replaces them, later pages are appended. A failed
     * reply steps the page back, so the next load asks for the same page again.
     */
    protected void setData(JSONObject o, Type type) {
        Integer total = fill(o, type, adapter, pageIndex);
        if (total == null) {
            stepBack();
        } else {
            totalNum = total;
        }
    }

    /**
     * Puts a list reply's rows in the adapter (page 1 replaces them) and returns its total (-1
     * when it has none), or null when the reply failed.
     */
    static Integer fill(JSONObject o, Type type, BaseListAdapter adapter, int pageIndex) {
        if (!NetUtil.getStatus(o)) {
            return null;
        }
        String data = o.optString("data");
        List list = TextUtils.isEmpty(data) ? new ArrayList() : (List) Json2ObjUtil.json2Obj(data, type);
        if (pageIndex == 1) {
            adapter.getData().clear();
        }
        adapter.getData().addAll(list);
        adapter.notifyDataSetChanged();
        if (list.isEmpty()) {
            ToastUtil.showToast(pageIndex == 1 ? "当前无内容" : "已经到底了");
        }
        return o.optInt("total", -1);
    }

    /**
     * Whether the list came to rest with its last row in full view, so the next page is due.
     */
    static boolean atEnd(AbsListView view, int scrollState, BaseListAdapter adapter) {
        int count = view.getChildCount();
        return scrollState == SCROLL_STATE_IDLE && adapter != null && !adapter.getData().isEmpty() && count > 0
                && view.getBottom() >= view.getChildAt(count - 1).getBottom();
    }

    private void stepBack() {
        if (pageIndex > 1) {
            pageIndex--;
        }
    }

    private void close(boolean firstPage) {
        isRequestIng = false;
        if (!firstPage) {
            pb.setVisibility(View.GONE);
        }
        mFrameLayout.refreshComplete();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && !isRequestIng;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        pageIndex = 1;
        request(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (nextPageDue(view, scrollState, adapter, isRequestIng, totalNum)) {
            pageIndex++;
            request(false);
        }
    }

    /**
     * Whether the next page is due: the list came to rest at its end, no request runs and fewer
     * than total rows are shown. At the last row it says so.
     */
    public static boolean nextPageDue(AbsListView view, int scrollState, BaseListAdapter adapter, boolean requesting, int total) {
        if (requesting || !atEnd(view, scrollState, adapter)) {
            return false;
        }
        if (adapter.getData().size() >= total) {
            ToastUtil.showToast("已经到底了");
            return false;
        }
        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
