/*
 * Shows the current user's notifications as a paged list. initViews builds an adapter that renders
 * each MsgDto's title, description and creation time, and that opens MsgDetailActivity with the
 * item's href when a row is tapped; it then requests the first page. request sends the user id and
 * the inherited pageIndex to GET_MSG_LIST through the base class's postList. callSuccess hands the
 * reply to setData together with the generic type needed to parse it into MsgDto items.
 */
package com.cf.driverstudent.ui.me;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.BaseListAdapter;
import com.cf.driverstudent.adapter.ViewHolder;
import com.cf.driverstudent.model.dto.MsgDto;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.ui.template.BaseListActivity;
import com.cf.driverstudent.util.IntentUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MsgListActivity extends BaseListActivity {

    public MsgListActivity() {
        super(R.layout.act_msg_list);
    }

    @Override
    public void initViews() {
        titleTv.setText("消息通知");

        // The adapter starts empty; it is stored in the inherited adapter field and attached to lv
        // just below.
        adapter = new BaseListAdapter<MsgDto>(new ArrayList<MsgDto>(), this) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row is inflated only when no recycled view is given; ViewHolder.get then
                // fetches its child views.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.act_msg_list_item,null);
                }
                TextView titleTv = ViewHolder.get(convertView, R.id.titleTv);
                TextView timeTv = ViewHolder.get(convertView, R.id.timeTv);
                TextView contentTv = ViewHolder.get(convertView, R.id.contentTv);
                // Held in a final local so the click listener can capture it; the listener is set
                // again on every bind, so a recycled row opens its current item's href, not that
                // of an earlier one.
                final MsgDto msgDto = (MsgDto) getItem(position);
                titleTv.setText(msgDto.title);
                contentTv.setText(msgDto.description);
                timeTv.setText(msgDto.createtime);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MsgListActivity.this,MsgDetailActivity.class);
                        intent.putExtra("extra_content",msgDto.href);
                        IntentUtil.startIntent(MsgListActivity.this,intent);
                    }
                });
                return convertView;
            }
        };
        lv.setAdapter(adapter);

        // Loads the first page as soon as the list is set up; true is passed on to postList as
        // isShow.
        request(true);
    }

    @Override
    public void getDatas() {

    }

    @Override
    protected void request(final boolean isShow) {
        AjaxParams params = new AjaxParams();
        params.put("uid", ProjectApplication.getInstance().getUserData().getId());
        // The page number is sent as text, taken from the base class's pageIndex.
        params.put("page", String.valueOf(pageIndex));
        this.postList(params, FinalHttpFactory.GET_MSG_LIST, isShow);
    }

    @Override
    protected void callSuccess(JSONObject o) {
        // The anonymous TypeToken subclass keeps the full ArrayList<MsgDto> type at runtime, which
        // Gson needs in order to build MsgDto items rather than plain maps.
        setData(o, new TypeToken<ArrayList<MsgDto>>() {
        }.getType());
    }

    @Override
    protected void callFail(Throwable t, int errorNo, String strMsg) {

    }
}
