/*
 * Shows the users who praised one circle post, using the base list screen's request-and-parse
 * flow. getDatas reads the post id from the intent extra "id". initViews installs a PraiseAdapter
 * and fires the first request, which posts that id as "cid". callSuccess hands the response to
 * setData as a list of praise entries.
 */
package com.cf.driverstudent.ui.circle;

import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.PraiseAdapter;
import com.cf.driverstudent.model.dto.CircleDto;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.ui.template.BaseListActivity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class PraiseActivity extends BaseListActivity {
    private String id;
    public PraiseActivity(){
        super(R.layout.act_praise);
    }
    @Override
    public void initViews() {
        titleTv.setText("点赞");
        adapter = new PraiseAdapter(new ArrayList(),this);
        lv.setAdapter(adapter);
        request(true);

    }

    @Override
    public void getDatas() {
        // The extra is cast to String. request sends this field as "cid", so it must be read
        // before the first request runs, or a null id is posted.
        id = (String) getIntent().getSerializableExtra("id");
    }

    @Override
    protected void request(boolean isShow) {
        AjaxParams params = new AjaxParams();
        params.put("cid",id);
        postList(params, FinalHttpFactory.GET_CIRCLE_PARISE_LIST,isShow);
    }

    @Override
    protected void callSuccess(JSONObject o) {
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so setData
        // receives ArrayList<CircleDto.PraiselistEntity> instead of a raw list type.
        setData(o,new TypeToken<ArrayList<CircleDto.PraiselistEntity>>(){}.getType());
    }

    /**
     * A failed request gets no screen-specific handling here.
     */
    @Override
    protected void callFail(Throwable t, int errorNo, String strMsg) {

    }
}
