/*
 * Shows a paged, filterable list of coaches for booking, using the list plumbing it inherits from
 * BaseListFragment (adapter, lv, pageIndex, postList, setData). A RadioGroup of three tabs opens a
 * ListPopupWindow of options. Picking an option stores its index in typeFlag, dateFlag or
 * orderFlag, goes back to page 1 and requests again, and requestList sends only the filters whose
 * flag is not -1. Row buttons call back through onCustomerListener to open the booking or
 * add-contact screen, while the window field is shared by showListSelectWindow, its listeners and
 * onHiddenChanged.
 */
package com.cf.driverstudent.ui.appointment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.OnCustomListener;
import com.cf.driverstudent.adapter.PopListAdapter;
import com.cf.driverstudent.adapter.StudentAppointmentAdapter;
import com.cf.driverstudent.chat.ui.AddContactDetailActivity;
import com.cf.driverstudent.model.dto.CoachDto;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.ui.template.BaseListFragment;
import com.cf.driverstudent.util.IntentUtil;
import com.cf.driverstudent.util.LogUtil;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class StudentAppointmentFragment extends BaseListFragment implements
        OnCustomListener {

    /**
     * Each flag indexes into typeItems, dateItem or orderItems, and -1 means nothing has been
     * picked, so requestList leaves that parameter out. typeFlag is sent as the raw index, which
     * makes 0 all, 1 C1 and 2 C2.
     */
    private int typeFlag = -1;// 0 所有，1 C1,2 C2
    private int dateFlag = -1;
    private int orderFlag = -1;

    /**
     * Filled in initUploadView with the next ten days, starting tomorrow, so dateFlag 0 is
     * tomorrow.
     */
    private String[] dateItem;
    private String[] typeItems = new String[]{"所有", "手动挡  C1", "自动挡  C2"};
    private String[] orderItems = new String[]{"评分最高", "教龄最长", "培训次数最多"};

    RadioGroup rg;
    /**
     * The popup that is open now, or null; it is set on each show and cleared on a pick and on
     * dismiss.
     */
    private ListPopupWindow window;

    public StudentAppointmentFragment() {
        super(R.layout.frg_appointment_student);
    }

    @Override
    public void initUploadView() {
        adapter = new StudentAppointmentAdapter(new ArrayList<CoachDto>(),
                getActivity());
        lv.setAdapter(adapter);

        titleTv.setText("预约课程");
        leftIv.setVisibility(View.INVISIBLE);

        rg = (RadioGroup) rootView.findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_type:
                        // check reads the button's checked state again, so a popup opens only for
                        // a tab that is really checked.
                        if (check(group, R.id.rb_type)) {
                            showListSelectWindow(typeFlag, typeItems);
                        }
                        break;
                    case R.id.rb_date:
                        if (check(group, R.id.rb_date)) {
                            showListSelectWindow(dateFlag, dateItem);
                        }
                        break;
                    case R.id.rb_order:
                        if (check(group, R.id.rb_order)) {
                            showListSelectWindow(orderFlag, orderItems);
                        }
                        break;
                    // The rg.clearCheck call in onDismiss lands here with checkedId -1, so closing
                    // a popup does not open another.
                    default:
                        break;
                }
            }
        });
        // The calendar is advanced before each format, so today never appears; Calendar.add rolls
        // months over, so on the last day of a month item 0 is the 1st of the next month.
        dateItem = new String[10];
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 10; i++) {
            calendar.add(Calendar.DATE, 1);
            dateItem[i] = sdf.format(calendar.getTime());
        }
        // The first load starts only when getDsid() is non-empty, because requestList sends that
        // value as dsid.
        if (!TextUtils.isEmpty(ProjectApplication.getUserData().getDsid())) {
            requestList(false);
        }
        adapter.setListener(this);
    }

    /**
     * Returns true only when group contains a button with resId and it is checked; a missing id
     * gives false rather than a crash.
     */
    private boolean check(RadioGroup group, int resId) {
        RadioButton btn = (RadioButton) group.findViewById(resId);
        if (btn == null) {
            return false;
        } else {
            return btn.isChecked();
        }
    }

    @Override
    protected void requestList(boolean isShow) {
        // Builds the query from the current page and the filters. For example, typeFlag 1,
        // dateFlag 2 and orderFlag -1 send subject=1 and the date three days ahead, with no sort.
        AjaxParams params = new AjaxParams();
        params.put("uid", ProjectApplication.getUserData().getId());
        params.put("dsid", ProjectApplication.getUserData().getDsid());
        params.put("page", String.valueOf(pageIndex));
        if (typeFlag != -1) {
            params.put("subject", String.valueOf(typeFlag));
        }
        if (orderFlag != -1) {
            params.put("sort", String.valueOf(orderFlag));
        }
        if (dateFlag != -1) {
            params.put("date", dateItem[dateFlag]);
        }
        postList(params, FinalHttpFactory.GET_COACH_LIST, isShow);
    }

    @Override
    protected void callSuccess(JSONObject json) {
        // The anonymous TypeToken captures the generic type ArrayList<CoachDto> so setData can
        // parse the JSON into coach rows.
        setData(json, new TypeToken<ArrayList<CoachDto>>() {
        }.getType());
    }

    @Override
    protected void callFail(Throwable t, int errorNo, String strMsg) {
    }

    /**
     * position highlights the row picked earlier, and -1 leaves no row highlighted; every call
     * builds a new window and adapter.
     */
    private void showListSelectWindow(int position, final String[] items) {
        window = new ListPopupWindow(getActivity());
        final PopListAdapter listAdapter = new PopListAdapter(Arrays.asList(items), getActivity());
        if (position != -1) {
            listAdapter.setSelectedPosition(position);
            listAdapter.notifyDataSetChanged();
        }
        window.setAdapter(listAdapter);
        window.setAnchorView(rg);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.half_black_shape));
        window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The filter is chosen by reference identity of the array, so items must be one of
                // the field arrays themselves; any other array is treated as orderItems.
                if (items == typeItems) {
                    typeFlag = position;
                    LogUtil.d("typeItems");
                } else if (items == dateItem) {
                    dateFlag = position;
                    LogUtil.d("dateItem");
                } else {
                    LogUtil.d("orderItems");
                    orderFlag = position;
                }
                // dismiss also runs onDismiss, which clears window and the tab check.
                window.dismiss();
                window = null;
                //网络请求预约课程列表
                pageIndex = 1;
                requestList(true);
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the reference on every dismiss keeps onHiddenChanged from dismissing a
                // closed window. Unchecking the tab on every close, by a pick or a tap outside, lets
                // a tap on the same tab raise a change and reopen the popup.
                window = null;
                rg.clearCheck();
            }
        });
        window.show();
    }

    /**
     * Called when the hidden state (as returned by {@link #isHidden()} of
     * the fragment has changed.  Fragments start out not hidden; this will
     * be called whenever the fragment changes state from that.
     *
     * @param hidden True if the fragment is now hidden, false if it is not
     *               visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The null check relies on onDismiss clearing window, so only an open popup is dismissed
        // when the fragment is hidden.
        if (hidden && window != null) {
            window.dismiss();
        }
    }

    @Override
    public void onCustomerListener(View v, int position) {
        // Looks up the coach by row position, and the clicked view's id chooses the action. The
        // booking screen gets the whole CoachDto under "data", add-contact gets only the coach id
        // under "extra_content", and other ids do nothing.
        CoachDto dto=(CoachDto)adapter.getItem(position);
        switch (v.getId()) {
            case R.id.tv_appointment:
                Intent intent = new Intent(getActivity(),
                        StudentAppointmentActivity.class);
                intent.putExtra("data", dto);
                IntentUtil.startIntent(getActivity(), intent);
                break;
            case R.id.tv_add_friend:
                Intent friend = new Intent(getActivity(),
                        AddContactDetailActivity.class);
                friend.putExtra("extra_content", dto.getId());
                IntentUtil.startIntent(getActivity(), friend);
                break;
        }
    }
}
