/*
 * Builds a booking form as a list header that sits above the coach's reviews, and BaseListActivity
 * pages those reviews through request and callSuccess. Three requests fill shared fields. getPrice
 * fills prices, and selectDate fills date and the hour grid's times, while the grid and the radio
 * group set hour and the subject. showCost needs both prices and a checked subject, so it runs on
 * both events, whichever comes last. createOrder sends user, coach, day, hour and subject once a
 * subject and an open hour are chosen.
 */
package com.cf.driverstudent.ui.appointment;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.BaseListAdapter;
import com.cf.driverstudent.adapter.PopListAdapter;
import com.cf.driverstudent.adapter.StudentAppointmentCommentAdapter;
import com.cf.driverstudent.model.dto.CoachCommentDto;
import com.cf.driverstudent.model.dto.CoachDto;
import com.cf.driverstudent.model.dto.PriceDto;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.model.net.NetUtil;
import com.cf.driverstudent.model.net.ProjectAjaxCallBack;
import com.cf.driverstudent.ui.me.order.OrderListActivity;
import com.cf.driverstudent.ui.template.BaseListActivity;
import com.cf.driverstudent.util.IntentUtil;
import com.cf.driverstudent.util.ToastUtil;
import com.cf.driverstudent.util.ViewFixUtil;
import com.google.gson.reflect.TypeToken;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Books a lesson with one coach (the CoachDto in the extra "data"): the school's price of each
 * subject, the coach's hours of a chosen day (only open hours can be picked), and the coach's
 * reviews below. A created order is paid in the order list, which opens next.
 */
public class StudentAppointmentActivity extends BaseListActivity implements View.OnClickListener {
    /** Hours shown, 08:00 to 22:00. */
    private static final int FIRST_HOUR = 8, HOURS = 15, DAYS = 10;
    /**
     * Read in getDatas before initViews, which reads its fields at once; every request sends its
     * id as iid.
     */
    private CoachDto coach;
    private RadioGroup rg_class;
    /**
     * Four labels filled from prices[0] to prices[3] by index, so the price reply must hold at
     * least four values.
     */
    private TextView[] tv_prices;
    private TextView tv_date, tv_select_time, tv_total_cost;
    private GridView gv_time;
    private HourAdapter hourAdapter;
    /**
     * Today and the next nine days as yyyy-MM-dd, built once in initViews; selectDate and the date
     * popup index into it by position.
     */
    private List<String> dates = new ArrayList<>();
    /**
     * Null until the price reply succeeds; prices[subject() - 1] is a subject's price.
     */
    private float[] prices;
    /**
     * The day on screen; a reply for the coach's hours is applied only while it still equals this.
     */
    private String date;
    /**
     * Chosen hour of day, 8 to 22, or -1 when none; each day change resets it, and createOrder
     * refuses -1.
     */
    private int hour = -1;

    public StudentAppointmentActivity() {
        super(R.layout.act_appointment_student);
    }

    @Override
    public void getDatas() {
        coach = (CoachDto) getIntent().getSerializableExtra("data");
    }

    @Override
    public void initViews() {
        titleTv.setText("预约教练");
        View header = LayoutInflater.from(this).inflate(R.layout.act_appointment_student_lv_header, null);
        ImageLoaderFactory.getImageLoader().displayImage(coach.getPicpath(), (ImageView) header.findViewById(R.id.iv_logo));
        ((TextView) header.findViewById(R.id.tv_name)).setText(coach.getNickname());
        ((TextView) header.findViewById(R.id.tv_score)).setText("评分 " + coach.getScore());
        rg_class = (RadioGroup) header.findViewById(R.id.rg_class);
        tv_prices = new TextView[]{(TextView) header.findViewById(R.id.tv_price_one), (TextView) header.findViewById(R.id.tv_price_two),
                (TextView) header.findViewById(R.id.tv_price_three), (TextView) header.findViewById(R.id.tv_price_four)};
        tv_date = (TextView) header.findViewById(R.id.tv_date);
        tv_select_time = (TextView) header.findViewById(R.id.tv_select_time);
        tv_total_cost = (TextView) header.findViewById(R.id.tv_total_cost);
        gv_time = (GridView) header.findViewById(R.id.gv_time);
        rg_class.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showCost();
            }
        });
        tv_date.setOnClickListener(this);
        header.findViewById(R.id.tv_submit).setOnClickListener(this);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        // The list starts at today on the device clock, and adding a day past a month's last day
        // moves to the 1st of the next month.
        for (int i = 0; i < DAYS; i++) {
            dates.add(sdf.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        hourAdapter = new HourAdapter();
        gv_time.setAdapter(hourAdapter);
        gv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only open hours can be picked; booked, closed, disabled and not-yet-loaded (-1)
                // cells ignore taps. Position 0 is 08:00 and position 6 is 14:00.
                if (hourAdapter.status(position) == 1) {
                    hour = FIRST_HOUR + position;
                    // Redraws the grid so the new hour turns blue and the previous one loses its
                    // color.
                    hourAdapter.notifyDataSetChanged();
                    tv_select_time.setText(String.format(Locale.CHINA, "%s %02d:00", date, hour));
                }
            }
        });
        ViewFixUtil.fixGridViewHeight(gv_time, hourAdapter, 5, gv_time.getVerticalSpacing());

        // Added before setAdapter, which older Android versions require for headers. Not
        // selectable, so taps on the form do not count as list item clicks.
        lv.addHeaderView(header, null, false);
        adapter = new StudentAppointmentCommentAdapter(new ArrayList<CoachCommentDto>(), this);
        lv.setAdapter(adapter);
        // Prices, today's hours and the first review page load independently, and each reply
        // updates only its own part of the screen.
        getPrice();
        selectDate(0);
        request(true);
    }

    /** The coach's reviews, page by page. */
    @Override
    protected void request(boolean isShow) {
        AjaxParams params = new AjaxParams();
        params.put("iid", coach.getId());
        // pageIndex is kept by BaseListActivity, which moves it as pages load.
        params.put("page", String.valueOf(pageIndex));
        postList(params, FinalHttpFactory.GET_COACH_COMMENT, isShow);
    }

    @Override
    protected void callSuccess(JSONObject o) {
        setData(o, new TypeToken<ArrayList<CoachCommentDto>>() {
        }.getType());
    }

    @Override
    protected void callFail(Throwable t, int errorNo, String strMsg) {

    }

    private void getPrice() {
        AjaxParams params = new AjaxParams();
        params.put("dsid", coach.getDsid());
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.GET_SCHOOL_PRICE, params, new ProjectAjaxCallBack("", this, false) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                // On a failed status prices stays null, so no price or total is shown and showCost
                // does nothing.
                if (NetUtil.getStatus(jsonObject)) {
                    prices = NetUtil.getData(jsonObject, PriceDto.class).getPriceArray();
                    for (int i = 0; i < tv_prices.length; i++) {
                        tv_prices[i].setText("¥" + prices[i]);
                    }
                    // A subject may already be checked before the prices arrive, so the total is
                    // shown now.
                    showCost();
                }
            }
        });
    }

    /** Shows the chosen day and loads the coach's hours of it; the chosen hour is cleared. */
    private void selectDate(int position) {
        date = dates.get(position);
        tv_date.setText(date);
        // Clearing hour and times before the request greys out every cell, so no hour of the
        // previous day can be picked while the new day loads.
        hour = -1;
        tv_select_time.setText("请选择时间");
        hourAdapter.setTimes(null);
        AjaxParams params = new AjaxParams();
        params.put("iid", coach.getId());
        params.put("date", date);
        // Captures the day of this request; if another day is picked before the reply, date
        // differs and the reply is dropped.
        final String requested = date;
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.GET_COACH_TIME, params, new ProjectAjaxCallBack("", this, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                // A reply for a day the user has already left is dropped.
                if (NetUtil.getStatus(jsonObject) && requested.equals(date)) {
                    hourAdapter.setTimes(jsonObject.optJSONObject("data"));
                }
            }
        });
    }

    private int subject() {
        // With the third button checked, indexOfChild gives 2, and the method returns 3. With
        // nothing checked the id is -1, no view is found, indexOfChild gives -1, and the method
        // returns 0. The buttons must be direct children of rg_class, in price order.
        return rg_class.indexOfChild(rg_class.findViewById(rg_class.getCheckedRadioButtonId())) + 1;
    }

    private void showCost() {
        // Example: subject 3 shows prices[2].
        if (prices != null && subject() > 0) {
            tv_total_cost.setText("¥" + prices[subject() - 1]);
        }
    }

    private void createOrder() {
        // Checks the subject first, then the hour, and toasts only the first thing missing.
        if (subject() < 1) {
            ToastUtil.showToast("请选择科目");
            return;
        }
        if (hour < 0) {
            ToastUtil.showToast("请选择时间");
            return;
        }
        AjaxParams params = new AjaxParams();
        params.put("uid", ProjectApplication.getUserData().getId());
        params.put("iid", coach.getId());
        params.put("date", date);
        // The hour goes as a plain number, e.g. "14" for 14:00, and the day goes separately.
        params.put("time", String.valueOf(hour));
        params.put("subject", String.valueOf(subject()));
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.CREATE_ORDER, params, new ProjectAjaxCallBack("提交中", this, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                if (NetUtil.getStatus(NetUtil.getJsonObject(o.toString()))) {
                    ToastUtil.showToast("预约成功，请支付");
                    // The order list opens and this screen closes, so back does not return to a
                    // booked form.
                    IntentUtil.startIntent(StudentAppointmentActivity.this, OrderListActivity.class);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_date:
                final ListPopupWindow window = new ListPopupWindow(this);
                PopListAdapter listAdapter = new PopListAdapter(dates, this);
                // Marks the current day in the popup; picking any day, even the same one, reloads
                // its hours.
                listAdapter.setSelectedPosition(dates.indexOf(date));
                window.setAdapter(listAdapter);
                window.setAnchorView(tv_date);
                window.setModal(true);
                window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        window.dismiss();
                        selectDate(position);
                    }
                });
                window.show();
                break;
            case R.id.tv_submit:
                createOrder();
                break;
        }
    }

    /**
     * The hours of the chosen day: open ones (status 1) can be picked, the picked one is blue,
     * booked ones red, the rest grey.
     */
    private class HourAdapter extends BaseListAdapter<Integer> {
        /**
         * The reply's data object, keyed by hour as text ("8" to "22"), each value an object with
         * a status; null while a day loads.
         */
        private JSONObject times;

        HourAdapter() {
            super(new ArrayList<Integer>(), StudentAppointmentActivity.this);
            for (int i = 0; i < HOURS; i++) {
                // Holds 8 to 22, so position p is hour FIRST_HOUR + p.
                mList.add(FIRST_HOUR + i);
            }
        }

        void setTimes(JSONObject times) {
            this.times = times;
            notifyDataSetChanged();
        }

        /** 0 disabled, 1 open, 2 booked, 3 closed; -1 while the day is not loaded. */
        int status(int position) {
            // Position 6 looks up key "14"; a missing key or no data gives -1.
            JSONObject state = times == null ? null : times.optJSONObject(String.valueOf(FIRST_HOUR + position));
            return state == null ? -1 : state.optInt("status");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view may carry another hour's colors, so every attribute below is set on
            // each call.
            TextView tv = convertView == null ? new TextView(mContext) : (TextView) convertView;
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 12, 0, 12);
            int status = status(position);
            String label = status == 1 ? "可约" : status == 2 ? "已约" : status == 3 ? "停课" : "不可约";
            tv.setText(String.format(Locale.CHINA, "%02d:00\n%s", mList.get(position), label));
            boolean picked = FIRST_HOUR + position == hour;
            // The picked hour wins over its status, then booked is red, and every other state has
            // no background.
            tv.setBackgroundColor(picked ? Color.parseColor("#00baf7") : status == 2 ? Color.parseColor("#ff3b2f") : Color.TRANSPARENT);
            tv.setTextColor(picked || status == 2 ? Color.WHITE : status == 1 ? Color.BLACK : Color.parseColor("#c9c9c9"));
            return tv;
        }
    }
}
