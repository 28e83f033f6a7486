/*
 * Shows a paged list of circle posts from the server, with a header that appears only when there
 * is new circle activity. initViews sets up an empty adapter and requests page 1. Each onResume
 * asks for the new-message count, and getNewCircleCount attaches the header only when that count
 * is positive. Tapping a row opens the detail screen for a result and remembers the row's adapter
 * index in position, so a CircleDto that comes back can replace that row in place. Returning from
 * the publish screen reloads the list from page 1.
 */
package com.cf.driverstudent.ui.circle;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.CircleAdapter;
import com.cf.driverstudent.model.dto.CircleDto;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.model.net.NetUtil;
import com.cf.driverstudent.model.net.ProjectAjaxCallBack;
import com.cf.driverstudent.ui.template.BaseListActivity;
import com.cf.driverstudent.util.IntentUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class CircleActivity extends BaseListActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. The two values must
     * stay distinct or the results would be handled by the wrong branch.
     */
    private static final int PUBLISH_CIRCLE = 111;
    private static final int SCAN = 112;
    private View header;
    private TextView tv_count;
    private ImageView iv_logo;

    public CircleActivity() {
        super(R.layout.act_circle_list);
    }

    public void publishCircle() {
        Intent intent = new Intent(this, PublishCircleActivity.class);
        startActivityForResult(intent, PUBLISH_CIRCLE);
    }


    /**
     * Inflates and wires the header only; it is not attached to the list here. Only
     * getNewCircleCount adds it, and only when there is news.
     */
    private void initHeader() {
        header = LayoutInflater.from(this).inflate(R.layout.act_circle_header, null);
        tv_count = (TextView) header.findViewById(R.id.tv_count);
        iv_logo = (ImageView) header.findViewById(R.id.iv_logo);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header is detached before leaving. The next onResume calls
                // getNewCircleCount, which adds it back only if the server still reports new
                // items.
                lv.removeHeaderView(header);
                Intent intent = new Intent(CircleActivity.this, NewCircleActivity.class);
                IntentUtil.startIntent(CircleActivity.this, intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as backing out, leaves the list as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == SCAN) {
                // The detail screen puts its refreshed CircleDto under "data". The value of
                // position was saved by onItemClick as an adapter index, so it already excludes
                // the header.
                CircleDto dto = (CircleDto) data.getSerializableExtra("data");
                adapter.getData().set(position, dto);
                adapter.notifyDataSetChanged();
            } else if (requestCode == PUBLISH_CIRCLE) {
                // Reset to the first page so the list is reloaded from the top after publishing.
                pageIndex = 1;
                request(true);
            }
        }
    }

    @Override
    public void initViews() {
        titleTv.setText("驾培圈");
        titleTv.setOnClickListener(this);
        rightIv.setImageResource(R.drawable.frg_circle_publish);
        rightIv.setVisibility(View.VISIBLE);
        rightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishCircle();
            }
        });
        // The adapter starts empty; rows arrive through setData in callSuccess.
        adapter = new CircleAdapter(new ArrayList(), this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        pageIndex = 1;
        request(true);

        initHeader();
    }

    @Override
    public void getDatas() {

    }

    @Override
    protected void request(boolean isShow) {
        AjaxParams params = new AjaxParams();
        // The page comes from pageIndex, with a fixed page size of 10 items.
        params.put("page", String.valueOf(pageIndex));
        params.put("limit", "10");
        postList(params, FinalHttpFactory.GET_CIRCLE, isShow);
    }

    @Override
    protected void callSuccess(JSONObject o) {
        // The anonymous TypeToken subclass keeps the generic type, so setData can parse the
        // response into ArrayList<CircleDto>.
        setData(o, new TypeToken<ArrayList<CircleDto>>() {
        }.getType());
    }

    @Override
    protected void callFail(Throwable t, int errorNo, String strMsg) {

    }

    /**
     * Adapter index of the last opened row, -1 until a row is tapped. onActivityResult reads it
     * when a SCAN result returns.
     */
    private int position = -1;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views, so the header count is subtracted to get the
        // adapter index. For example, with the header shown, list position 3 maps to adapter item
        // 2.
        CircleDto dto = (CircleDto) adapter.getItem(position - lv.getHeaderViewsCount());
        Intent intent = new Intent(this, CircleDetailActivity.class);
        intent.putExtra("id", dto.getId());
        startActivityForResult(intent, SCAN);
        // index into the adapter data, excluding list headers
        this.position = position - lv.getHeaderViewsCount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    private void getNewCircleCount() {
        AjaxParams params = new AjaxParams();
        params.put("uid", ProjectApplication.getUserData().getId());
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.GET_NEW_CIRCLE_COUNT, params, new ProjectAjaxCallBack("", this, false) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        // The header is removed first so it is never added twice. optInt yields 0
                        // for a missing "newinfo", so a missing or zero count leaves the header
                        // off.
                        lv.removeHeaderView(header);
                        int newinfo = data.optInt("newinfo");
                        if (newinfo > 0) {
                            tv_count.setText(newinfo + "条消息");
                            ImageLoaderFactory.getImageLoader().displayImage(data.optString("picpath"), iv_logo);
                            lv.addHeaderView(header);
                        }
                    }
                }
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is fetched on every resume, including the return from NewCircleActivity, so
        // the header reflects what is still unread.
        getNewCircleCount();
    }
}
