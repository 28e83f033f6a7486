/*
 * Lists the current user's new circle messages, fetched in one request by user id with no page
 * parameter. Pull-to-refresh is turned off after a successful load and turned back on after a
 * failure.
 */
package com.cf.driverstudent.ui.circle;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.NewCircleAdapter;
import com.cf.driverstudent.model.dto.CircleInfoDto;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.ui.template.BaseListActivity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class NewCircleActivity extends BaseListActivity {

    public NewCircleActivity() {
        super(R.layout.act_new_circle);
    }

    @Override
    public void initViews() {
        titleTv.setText("新消息");
        adapter = new NewCircleAdapter(new ArrayList(), this);
        lv.setAdapter(adapter);
        // The scroll listener is cleared, and request sends no page number, so a single response
        // fills the whole list.
        lv.setOnScrollListener(null);
        request(true);
    }

    @Override
    public void getDatas() {

    }

    @Override
    protected void request(boolean isShow) {
        AjaxParams params = new AjaxParams();
        params.put("uid", ProjectApplication.getUserData().getId());
        postList(params, FinalHttpFactory.GET_NEW_CIRCLE, isShow);
    }

    @Override
    protected void callSuccess(JSONObject o) {
        setData(o, new TypeToken<ArrayList<CircleInfoDto>>() {
        }.getType());
        // After a successful load, pull-to-refresh is disabled and the shown list stays as loaded.
        mFrameLayout.setPullToRefresh(false);
    }

    @Override
    protected void callFail(Throwable t, int errorNo, String strMsg) {
        // After a failure, pull-to-refresh is enabled again so request can be triggered once more.
        mFrameLayout.setPullToRefresh(true);
    }
}
