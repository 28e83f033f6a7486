/*
 * Lists circle posts for the signed-in user a page at a time, shown through a PicAdapter.
 * initViews installs the adapter and fires the first request. Each request posts the inherited
 * pageIndex, the user id and a limit of 10 to the circle endpoint. callSuccess then parses the
 * reply as a list of CircleDto.
 */
package com.cf.driverstudent.ui.me;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.PicAdapter;
import com.cf.driverstudent.model.dto.CircleDto;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.ui.template.BaseListActivity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class AblumActivity extends BaseListActivity {
    public AblumActivity() {
        super(R.layout.act_ablum);
    }

    @Override
    public void initViews() {
        titleTv.setText("相册");
        adapter = new PicAdapter(new ArrayList(),this);
        lv.setAdapter(adapter);
        request(true);
    }

    @Override
    public void getDatas() {

    }

    @Override
    protected void request(boolean isShow) {
        AjaxParams params = new AjaxParams();
        // pageIndex is inherited from the base list screen and only read here, so paging is
        // advanced there.
        params.put("page", String.valueOf(pageIndex));
        params.put("uid",ProjectApplication.getUserData().getId());
        // The limit is sent as the string "10", fixing the page size at ten posts.
        params.put("limit","10");
        postList(params, FinalHttpFactory.GET_CIRCLE,isShow);
    }

    @Override
    protected void callSuccess(JSONObject o) {
        setData(o,new TypeToken<ArrayList<CircleDto>>(){}.getType());
    }

    @Override
    protected void callFail(Throwable t, int errorNo, String strMsg) {

    }
}
