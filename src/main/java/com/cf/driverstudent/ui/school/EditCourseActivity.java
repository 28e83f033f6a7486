/*
 * Lets the logged-in coach open or close single hours of teaching over the next ten days. A
 * ViewPager of ten dates drives a 15-cell hour grid. Selecting a page turns its date into a
 * yyyy-MM-dd key, then draws the grid from that day's JSON cached in timeMap or fetches it with
 * getCoachTime. Tapping a free or closed hour selects it and shows the bottom bar, whose buttons
 * reach switchStatus through onClick; tapping a booked hour shows the user panel with picture and
 * name instead. After a switch succeeds, the day is fetched again, so the cache and the grid
 * follow the server.
 */
package com.cf.driverstudent.ui.school;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.BaseListAdapter;
import com.cf.driverstudent.adapter.BaseVPAdapter;
import com.cf.driverstudent.adapter.ViewHolder;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.model.net.NetUtil;
import com.cf.driverstudent.model.net.ProjectAjaxCallBack;
import com.cf.driverstudent.ui.template.BaseActivity;
import com.cf.driverstudent.util.DensityUtil;
import com.cf.driverstudent.util.ToastUtil;
import com.cf.driverstudent.widget.ClockTextView;
import com.google.gson.JsonParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 教练编辑课程页面
 */

public class EditCourseActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @ViewInject(id = R.id.vp)
    ViewPager viewPager;
    @ViewInject(id = R.id.gv_time)
    GridView gv_time;
    @ViewInject(id = R.id.ll_user_info)
    LinearLayout ll_user_info;
    @ViewInject(id = R.id.ll_bottom)
    LinearLayout ll_bottom;
    @ViewInject(id = R.id.tv_call)
    TextView tv_call;
    @ViewInject(id = R.id.iv_logo)
    ImageView iv_logo;
    @ViewInject(id = R.id.ll_container)
    LinearLayout ll_container;
    @ViewInject(id = R.id.tv_name)
    TextView tv_name;

    private DateAdapter dateAdapter;
    /**
     * Hour grid adapter. Its list holds the selected hour, if any, and its JSON holds the states
     * of the day now shown.
     */
    private TimeAdapter adapter;
    /**
     * Cache of fetched days, keyed by the yyyy-MM-dd date string, with the server's data object as
     * value. Entries are replaced on each refetch and are only ever added, never removed.
     */
    private HashMap timeMap = new HashMap();
    /**
     * Key of the day now shown. getCoachTime compares replies against it, so a reply for another
     * day only fills the cache.
     */
    private String currentDate;
    /**
     * Set in getData and sent as iid in both the fetch and the switch requests.
     */
    private String coachId;

    public EditCourseActivity(){
        super(R.layout.act_edit_course);

    }

    @Override
    protected void getData() {
        //当前登录教练的id
        coachId = ProjectApplication.getUserData().getId();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        titleTv.setText("编辑课程");
        // Keeps up to three pages on each side alive, so up to seven date views sit in tv_map and
        // can be highlighted.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(DensityUtil.dip2px(60));
        dateAdapter = new DateAdapter(new ArrayList(), this);
        viewPager.setAdapter(dateAdapter);
        viewPager.addOnPageChangeListener(this);
        // The pager reports no selection for its starting page, so the first layout pass selects
        // page 0 by hand. The listener removes itself first, so this runs once; by then the pages
        // are laid out and tv_map holds views to mark.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; older devices need the
                // deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                onPageSelected(0);
            }
        });
        /**
         * 将容器的触摸事件交给ViewPager处理
         */
        ll_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
        gv_time = (GridView) findViewById(R.id.gv_time);
        adapter = new TimeAdapter(new ArrayList(), this);
        gv_time.setAdapter(adapter);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Marks the chosen date among the instantiated views; views the pager creates later start
        // unmarked.
        dateAdapter.setSelected(position);
        Date temp = (Date) dateAdapter.getData().get(position);
        if (temp != null) {
            // The key must match the format of the date sent to the server, because getCoachTime
            // compares its date against currentDate.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            currentDate = sdf.format(temp);
            JSONObject jTime = (JSONObject) timeMap.get(currentDate);
            if (jTime != null) {
                adapter.setTime(jTime);
            } else {
                // Until the day's reply arrives its grid shows no states and no hour is selected.
                adapter.setTime(null);
                getCoachTime(currentDate, coachId);
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Pager adapter over ten consecutive days starting today, one TextView per page. tv_map tracks
     * the views that are alive so that setSelected can restyle them.
     */
    class DateAdapter extends BaseVPAdapter {
        protected HashMap<Integer, TextView> tv_map = new HashMap<Integer, TextView>();

        protected DateAdapter(ArrayList list, Context context) {
            super(list, context);
            Calendar calendar = Calendar.getInstance();
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            for (int i = 0; i < 10; i++) {
                // Calendar is lenient by default, so days past the month end roll over. On the
                // 28th of a 30-day month, i = 5 sets day 33, which becomes the 3rd of the next
                // month.
                // Each day is set on a copy of today, so a rollover does not move later days on.
                Calendar day = (Calendar) calendar.clone();
                day.set(Calendar.DAY_OF_MONTH, dayOfMonth + i);
                list.add(day.getTime());
            }
        }

        @Override
        public int getCount() {
            // Fixed at 10, matching the ten dates the constructor adds.
            return 10;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView tv_date = (TextView) LayoutInflater.from(mContext).inflate(R.layout.schedule_dialog_date_view, null);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
            Date date = (Date) getData().get(position);
            tv_date.setText(simpleDateFormat.format(date));
            container.addView(tv_date);

            // Stored under its position so setSelected can reach it; destroyItem removes it again.
            tv_map.put(position, tv_date);
            return tv_date;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Dropping the entry keeps setSelected from touching views the pager has discarded.
            tv_map.remove(position);
        }

        public void setSelected(int position) {
            Iterator iterator = tv_map.keySet().iterator();
            while (iterator.hasNext()) {
                Integer i = (Integer) iterator.next();
                TextView tv = tv_map.get(i);
                // The Integer key is unboxed for the comparison, so only the page at position is
                // selected and every other live page is cleared.
                tv.setSelected(i == position);
            }

        }
    }

    /**
     * Grid adapter for hours 8:00 through 22:00. totalTime is the shown day's JSON keyed by the
     * hour as a string. mList never holds more than one hour, since a tap only adds when the list
     * is empty.
     */
    private class TimeAdapter extends BaseListAdapter {

        private JSONObject totalTime;

        public void setTime(JSONObject date) {
            // Changing the day also drops the selected hour, so a selection never carries over to
            // another date or survives a refresh.
            this.totalTime = date;
            mList.clear();
            notifyDataSetChanged();
        }

        public TimeAdapter(List mList, Context mContext) {
            super(mList, mContext);

        }

        @Override
        public int getCount() {
            // Fixed at 15 whatever the list holds; position p stands for hour p + 8.
            return 15;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(EditCourseActivity.this).inflate(R.layout.act_edit_course_gv_item, parent, false);

            }
            // Rows are recycled, so the background, text colour, label and click listener are reset
            // before each row is styled.
            convertView.setBackgroundColor(Color.TRANSPARENT);
            convertView.setOnClickListener(null);
            final ClockTextView cv_time = ViewHolder.get(convertView, R.id.cv_time);
            final TextView tv_info = ViewHolder.get(convertView, R.id.tv_info);
            tv_info.setVisibility(View.GONE);
            ImageView iv_time = ViewHolder.get(convertView, R.id.iv_time);
            // Position 0 (08:00) gets the sun icon and position 9 (17:00) gets the moon; other
            // cells clear the image because views are recycled.
            if (position == 0) {
                iv_time.setImageResource(R.drawable.schedule_dialog_sun_logo);
            } else if (position == 9) {
                iv_time.setImageResource(R.drawable.schedule_dialog_moon_logo);
            } else {
                iv_time.setImageBitmap(null);
            }
            final int time = (position + 8);
            Calendar calendar = Calendar.getInstance();
            // Only the hour and minute are shown, so the date part of the Calendar does not
            // matter; position 14 gives 22:00.
            calendar.set(Calendar.HOUR_OF_DAY, position + 8);
            calendar.set(Calendar.MINUTE, 0);
            final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            cv_time.setText(sdf.format(calendar.getTime()));
            cv_time.setTextColor(Color.BLACK);
            // Until a day is loaded, the cells stay plain black and take no taps.
            if (totalTime != null) {
                // Status 0 greys the cell and disables it; 1, 2 and 3 set isAvailable, isBooked
                // and isClose. A missing hour gives -1, which is drawn as enabled but gets no
                // click listener.
                int state = getCurrentHoursState(position + 8);
                final View temp = convertView;
                boolean isEnable = state != 0;
                final boolean isClose = state == 3;
                final boolean isAvailable = state == 1;
                final boolean isBooked = state == 2;
                selectState(time, temp, tv_info, isBooked, cv_time, isClose);

                // Runs after selectState, so the grey overrides the black that selectState set for
                // a state-0 cell.
                if (!isEnable) {
                    cv_time.setTextColor(Color.parseColor("#c9c9c9"));
                    convertView.setOnClickListener(null);

                }

                if (isAvailable || isBooked || isClose) {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isBooked) {
                                if (mList.contains(time)) {
                                    // Boxed so that List.remove(Object) drops the value.
                                    // remove(int) would treat the hour as an index, for example
                                    // index 9 in a one-item list.
                                    mList.remove(new Integer(time));
                                } else {
                                    // A different hour cannot be added while one is selected; the
                                    // selected hour must be tapped again first to clear it.
                                    if (mList.isEmpty()) {
                                        mList.add(time);
                                    }
                                }
                                setBottomState(ll_bottom);
                            } else {
                                JSONObject state = getStatusObj(time);
                                if (state != null) {
                                    // The booked hour's object carries the picpath and nickname
                                    // shown in the user panel.
                                    ImageLoaderFactory.getImageLoader().displayImage(state.optString("picpath"), iv_logo);
                                    tv_name.setText(state.optString("nickname"));
                                    tv_call.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });
                                }
                                setBottomState(ll_user_info);


                            }
                            // Only the tapped cell is restyled; other cells keep their look until
                            // the grid redraws.
                            selectState(time, temp, tv_info, isBooked, cv_time, isClose);
                        }
                    });
                }
            }

            return convertView;
        }

        /**
         * Booked cells always get the tff3b2f shape, white text and the visible order label. Other
         * cells get the t0096ff shape and white text when their hour is in mList. Otherwise they
         * are transparent, with grey text if closed and black if not. Their label shows only while
         * selected and reads closed or open by isClose.
         */
        private void selectState(int time, final View temp, TextView tv_info, boolean isBooked, ClockTextView cv_time, boolean isClose) {
            if (!isBooked) {
                boolean contains = mList.contains(time);
                if (contains) {
                    temp.setBackgroundResource(R.drawable.t0096ff_round_shape);
                    cv_time.setTextColor(Color.WHITE);
                } else {
                    temp.setBackgroundColor(Color.TRANSPARENT);
                    if (isClose) {
                        cv_time.setTextColor(Color.parseColor("#c9c9c9"));
                    } else {
                        cv_time.setTextColor(Color.BLACK);
                    }
                }
                tv_info.setVisibility(contains ? View.VISIBLE : View.GONE);
                if (isClose) {
                    tv_info.setText("已停课");
                } else {
                    tv_info.setText("已开课");

                }
            } else {
                temp.setBackgroundResource(R.drawable.tff3b2f_round_shape);
                tv_info.setText("有订单");
                tv_info.setVisibility(View.VISIBLE);
                cv_time.setTextColor(Color.WHITE);
            }
        }

        /**
         * Reads the hour's object by its string key. For example, {"9":{"status":2}} gives 2 for
         * hour 9. A missing hour gives -1 and a missing status gives 0. totalTime must be set, and
         * any selected hour implies it is, since setTime clears the selection.
         */
        public int getCurrentHoursState(int time) {

            JSONObject stateObj = totalTime.optJSONObject(String.valueOf(time));
            if (stateObj != null) {
                return stateObj.optInt("status");

            }
            return -1;
        }

        public JSONObject getStatusObj(int time) {
            return totalTime.optJSONObject(String.valueOf(time));

        }
    }

    //切换停课开课
    private void switchStatus(final String time, final String status, final String iid) {
        // Captures the day at call time, so the request and the refetch after it use the same date
        // even if the user pages away meanwhile.
        final String date = currentDate;
        AjaxParams params = new AjaxParams();
        params.put("iid", iid);
        params.put("date", date);
        params.put("time", time);
        // onClick passes "1" from tv_sure and "0" from tv_cancel.
        params.put("switch", status);
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.OPEN_COURSE, params, new ProjectAjaxCallBack("", this, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    // On success the changed day is fetched again, which replaces its cached
                    // entry and redraws the grid if that day is still shown.
                    boolean isOpen = TextUtils.equals(status, "1");
                    ToastUtil.showToast((isOpen ? "开课" : "停课") + "成功");
                    getCoachTime(date, iid);
                }
            }
        });
    }

    private void getCoachTime(final String date, String id) {
        AjaxParams params = new AjaxParams();
        params.put("iid", id);
        params.put("date", date);
        // Fetches one day's hour states for the given coach id. The date is final so the callback
        // can file the reply under the day that was asked for.
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.GET_EDIT_COURSE_TIME, params, new ProjectAjaxCallBack("", this, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    try {
                        JSONObject dto = jsonObject.optJSONObject("data");
                        if (dto != null) {
                            // Cached even when another day is shown, so returning to this page
                            // needs no new request.
                            timeMap.put(date, dto);
                            if (TextUtils.equals(currentDate, date)) {
                                adapter.setTime(dto);

                            }
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void setBottomState(View view) {
        // Shows only the panel passed in and hides the other; passing any other view hides both.
        ll_bottom.setVisibility(view == ll_bottom ? View.VISIBLE : View.GONE);
        ll_user_info.setVisibility(view == ll_user_info ? View.VISIBLE : View.GONE);
    }

    /**
     * Acts on the single selected hour. tv_sure sends switch "1" unless the status is 1, and
     * tv_cancel sends "0" only when it is 1; the other cases just show a toast. Booked hours never
     * reach this point, because tapping them does not select.
     */
    public void onClick(View view) {
        if (adapter.getData().isEmpty()) {
            ToastUtil.showToast("请选定时间段");
        } else {
            // The cast unboxes the Integer stored by the grid's click handler.
            final int time = (int) adapter.getData().get(0);
            int status = adapter.getCurrentHoursState(time);
            boolean isOpened = status == 1;
            switch (view.getId()) {
                case R.id.tv_sure:
                    if (!isOpened) {
                        switchStatus(String.valueOf(time), "1", coachId);
                    } else {
                        ToastUtil.showToast("已经开课");
                    }
                    break;
                case R.id.tv_cancel:
                    if (isOpened) {
                        switchStatus(String.valueOf(time), "0", coachId);
                    } else {
                        ToastUtil.showToast("已经停课");

                    }
                    break;
            }

        }
    }
}
