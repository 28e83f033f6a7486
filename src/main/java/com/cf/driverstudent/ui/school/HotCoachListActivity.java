/*
 * Shows a paged list of coaches for the logged-in user and opens a coach's profile on tap.
 * initViews sets up the adapter and makes the first request. request posts the user id and the
 * current pageIndex through the base class's postList, and callSuccess hands the JSON to setData
 * to parse into CoachDto items.
 */
package com.cf.driverstudent.ui.school;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.HotCoachAdapter;
import com.cf.driverstudent.model.dto.CoachDto;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.ui.me.PersonMsgComplexActivity;
import com.cf.driverstudent.ui.template.BaseListActivity;
import com.cf.driverstudent.util.IntentUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 热门教练列表
 */

public class HotCoachListActivity extends BaseListActivity implements AdapterView.OnItemClickListener {
    public HotCoachListActivity() {
        super(R.layout.act_hot_coach);
    }

    @Override
    public void initViews() {
        titleTv.setText("热门教练");
        adapter = new HotCoachAdapter(new ArrayList<CoachDto>(),this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        // true is passed through to postList as its show flag for this first load.
        request(true);
    }

    @Override
    public void getDatas() {
    }

    @Override
    protected void request(boolean isShow) {
        AjaxParams params = new AjaxParams();
        params.put("uid",ProjectApplication.getUserData().getId());
        params.put("page",String.valueOf(pageIndex));
        postList(params,FinalHttpFactory.GET_HOT_COACH,isShow);
    }

    @Override
    protected void callSuccess(JSONObject o) {
        // The TypeToken carries the generic list type to Gson, which a plain class literal cannot
        // do because of erasure.
        setData(o,new TypeToken<ArrayList<CoachDto>>(){}.getType());
    }

    @Override
    protected void callFail(Throwable t, int errorNo, String strMsg) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked coach's id goes out as extra_content, with OTHER_MSG_TYPE as extra_type for
        // the profile screen.
        CoachDto dto = (CoachDto) adapter.getItem(position);
        Intent intent = new Intent(this, PersonMsgComplexActivity.class);
        intent.putExtra("extra_content",dto.getId());
        intent.putExtra("extra_type", PersonMsgComplexActivity.PERSON_MSG_TYPE.OTHER_MSG_TYPE);
        IntentUtil.startIntent(this,intent);
    }
}
