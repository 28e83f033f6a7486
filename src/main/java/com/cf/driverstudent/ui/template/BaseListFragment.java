/*
 * Gives a fragment the same paged list as BaseListActivity, with views found in rootView and the
 * row handling shared through BaseListActivity.fill and nextPageDue. initView wires
 * pull-to-refresh and the load-more footer, then calls initUploadView, where the subclass makes
 * its first requestList call. A subclass builds each request in requestList and can send it with
 * postList; the reply reaches callSuccess, which can pass it to setData. pageIndex, totalNum and
 * isRequestIng are the shared state: a refresh resets the page to 1, scrolling to the end raises
 * it, and a failed or cancelled request lowers it again.
 */
package com.cf.driverstudent.ui.template;

import android.os.Bundle;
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

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import java.lang.reflect.Type;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * BaseListActivity's paged list (ptr_frame holding lv_common) in a tab screen. Subclasses start
 * the first request themselves in initUploadView().
 */
public abstract class BaseListFragment extends BaseFragment implements PtrHandler, AbsListView.OnScrollListener {
    protected PtrClassicFrameLayout mFrameLayout;
    protected BaseListAdapter adapter;
    protected ListView lv;
    protected ProgressBar pb;
    /**
     * The page asked for or last loaded; raised before a next-page request and lowered by stepBack
     * when that request fails.
     */
    protected int pageIndex = 1;
    /**
     * While this is -1, nextPageDue's size check always holds (1 row >= -1), so only the end toast
     * shows and no further page loads until a reply gives a total.
     */
    protected int totalNum = -1;
    /**
     * True while a postList request runs; it blocks both pull-to-refresh and next-page loads, so
     * one page is not asked for twice.
     */
    protected boolean isRequestIng;

    public BaseListFragment(int layoutResId) {
        super(layoutResId);
    }

    public abstract void initUploadView();

    protected abstract void requestList(boolean isShow);

    protected abstract void callSuccess(JSONObject o);

    protected abstract void callFail(Throwable t, int errorNo, String strMsg);

    @Override
    protected void initView(Bundle savedInstanceState) {
        mFrameLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptr_frame);
        mFrameLayout.disableWhenHorizontalMove(true);
        mFrameLayout.setPtrHandler(this);
        mFrameLayout.setKeepHeaderWhenRefresh(true);
        // The footer is added before initUploadView, where a subclass can set the adapter; on
        // older Android addFooterView has to come before setAdapter.
        lv = (ListView) rootView.findViewById(R.id.lv_common);
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.common_footer_load_more, null);
        pb = (ProgressBar) footer.findViewById(R.id.pb);
        lv.addFooterView(footer, null, false);
        lv.setOnScrollListener(this);
        initUploadView();
    }

    protected void postList(AjaxParams params, String url, boolean isShow) {
        isRequestIng = true;
        // Fixed per request, so close treats the progress footer by the page this reply belongs
        // to.
        final boolean firstPage = pageIndex == 1;
        if (!firstPage) {
            pb.setVisibility(View.VISIBLE);
        }
        FinalHttpFactory.getFinalHttp().post(url, params, new ProjectAjaxCallBack("", getActivity(), isShow) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                // close runs before callSuccess, so isRequestIng is already false when the
                // subclass handles the reply.
                close(firstPage);
                callSuccess(NetUtil.getJsonObject(o.toString()));
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                close(firstPage);
                // Stepping back before callFail makes the next scroll ask for the failed page
                // again: page 3 fails, pageIndex returns to 2, and the next load asks for 3.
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
     * As BaseListActivity.setData: page 1 replaces the rows, later pages are appended.
     */
    protected void setData(JSONObject o, Type type) {
        Integer total = BaseListActivity.fill(o, type, adapter, pageIndex);
        // A reply with a failed status steps back like a network failure; otherwise its total
        // becomes the limit for paging.
        if (total == null) {
            stepBack();
        } else {
            totalNum = total;
        }
    }

    private void stepBack() {
        // Kept at 1 or above, so a failed first page or refresh leaves pageIndex at 1.
        if (pageIndex > 1) {
            pageIndex--;
        }
    }

    private void close(boolean firstPage) {
        isRequestIng = false;
        if (!firstPage) {
            pb.setVisibility(View.GONE);
        }
        // Runs for every reply, so the refresh header also closes after later-page loads.
        mFrameLayout.refreshComplete();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && !isRequestIng;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Reset before requestList so the subclass asks for page 1 and fill replaces the rows
        // instead of appending them.
        pageIndex = 1;
        requestList(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With 20 of 45 rows shown, the list at rest at its end and no request running, page 2 is
        // asked for; with 45 of 45, only the end toast shows.
        if (BaseListActivity.nextPageDue(view, scrollState, adapter, isRequestIng, totalNum)) {
            pageIndex++;
            requestList(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
