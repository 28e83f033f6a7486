/*
 * Builds the home feed: banners, schools, articles, coaches and videos for one city, shown as
 * sections of a single RecyclerView. The city id comes from the user's incity. When that is empty,
 * it comes from a location fix whose city name has 市 removed before it is looked up in CityDao.
 * The first load in initView and pull-to-refresh both go through getCenterData. There the
 * isRequestIng flag lets only one request run at a time, and checkCanDoRefresh also uses it to
 * refuse new pulls. An OK result from the city picker calls autoRefresh, which leads back into
 * onRefreshBegin.
 */
package com.cf.driverstudent.ui.center;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.CenterAdapter;
import com.cf.driverstudent.db.AreaBean;
import com.cf.driverstudent.db.CityDao;
import com.cf.driverstudent.model.dto.ArticleDto;
import com.cf.driverstudent.model.dto.BannerDto;
import com.cf.driverstudent.model.dto.CoachDto;
import com.cf.driverstudent.model.dto.SchoolDto;
import com.cf.driverstudent.model.dto.VideoDto;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.model.net.NetUtil;
import com.cf.driverstudent.model.net.ProjectAjaxCallBack;
import com.cf.driverstudent.model.net.location.BDLocationManager;
import com.cf.driverstudent.ui.me.SelectLocatedCity;
import com.cf.driverstudent.ui.news.SearchNewsActivity;
import com.cf.driverstudent.ui.template.BaseFragment;
import com.cf.driverstudent.util.DensityUtil;
import com.cf.driverstudent.util.IntentUtil;
import com.cf.driverstudent.util.Json2ObjUtil;
import com.cf.driverstudent.widget.zbar.CaptureActivity;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class CenterFragment extends BaseFragment implements View.OnClickListener, PtrHandler {

    private PtrClassicFrameLayout mPtrClassicFrameLayout;
    private RecyclerView mRecyclerView;
    /**
     * True while a GET_CENTER_DATA post is pending; set just before the post and cleared in both
     * callbacks.
     */
    private boolean isRequestIng = false;
    private TextView tv_search;
    private ImageView iv_scan;
    private Button locationBtn;
    /**
     * Request code for the city picker, matched again in onActivityResult.
     */
    private final int requestLocationCode = 1801;

    private CenterAdapter mCenterAdapter;

    public CenterFragment() {
        super(R.layout.frg_center, false);
    }


    @Override
    public void onClick(View v) {
        // Search and scan start their screens directly; the city picker is started for a result so
        // the feed can reload when it returns.
        switch (v.getId()) {
            case R.id.tv_search:
                IntentUtil.startIntent(getActivity(), SearchNewsActivity.class);
                break;
            case R.id.locationBtn:
                Intent intent = new Intent(getActivity(), SelectLocatedCity.class);
                startActivityForResult(intent, requestLocationCode);
                break;
            case R.id.iv_scan:
                Intent add = new Intent(getActivity(), CaptureActivity.class);
                // The "type" extra opens the scanner in add-friend mode.
                add.putExtra("type", CaptureActivity.TYPE_ADD_FRIEND);
                IntentUtil.startIntent(getActivity(), add);
                break;
        }
    }

    @Override
    protected void initView(Bundle instance) {
        mPtrClassicFrameLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptr_frame);
        mPtrClassicFrameLayout.setPtrHandler(this);
        // Horizontal drags do not start a pull, the header stays visible while refreshing, and
        // setResistance(4) makes the pull stiffer than a lower value would.
        mPtrClassicFrameLayout.disableWhenHorizontalMove(true);
        mPtrClassicFrameLayout.setKeepHeaderWhenRefresh(true);
        mPtrClassicFrameLayout.setResistance(4);//设置阻力
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv);

        // Starts empty; getCenterData later swaps in a list of per-section lists.
        mCenterAdapter = new CenterAdapter(new ArrayList<>(), getActivity());
        mRecyclerView.setAdapter(mCenterAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 10dp below every item except the last. For example, with getItemCount() of
                // 5, positions 0 to 3 get the gap and position 4 gets none.
                int position = parent.getChildAdapterPosition(view);
                if (position != mCenterAdapter.getItemCount() - 1) {
                    outRect.set(0, 0, 0, DensityUtil.dip2px(10));
                }
            }
        });

        tv_search = (TextView) rootView.findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
        iv_scan = (ImageView) rootView.findViewById(R.id.iv_scan);
        iv_scan.setOnClickListener(this);
        locationBtn = (Button) rootView.findViewById(R.id.locationBtn);
        locationBtn.setOnClickListener(this);

        // A saved city id is used as it is; otherwise a single location fix is requested.
        String incity = ProjectApplication.getUserData().incity;
        if (!TextUtils.isEmpty(incity)) {
            getCenterData(incity);
        } else {
            BDLocationManager.getInstance().requestLocation(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    // On this first-load path, a null fix or an unknown city leaves the feed
                    // empty, and nothing needs completing because no pull is running. When several
                    // rows match, the first one is used.
                    if (bdLocation != null) {
                        String city = bdLocation.getCity();
                        // replace removes every 市 in the name, not only the trailing one.
                        if (city.endsWith("市")) {
                            city = city.replace("市", "");
                        }
                        CityDao cityDao = new CityDao(getActivity().getApplicationContext());
                        ArrayList<AreaBean> areaBeans = cityDao.getCityWithName(city);
                        if (areaBeans != null && !areaBeans.isEmpty()) {
                            AreaBean areaBean = areaBeans.get(0);
                            getCenterData(String.valueOf(areaBean.id));
                        }
                    }
                    // Location updates stop after the first callback, whether or not it gave a
                    // city.
                    BDLocationManager.getInstance().stop();
                }
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for requestLocationCode reloads. autoRefresh shows the header and
        // calls onRefreshBegin, which reads incity again.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestLocationCode) {
                mPtrClassicFrameLayout.autoRefresh();
            }
        }

    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull is allowed only when the content is scrolled to the top and no request is
        // running.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && !isRequestIng;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        String incity = ProjectApplication.getUserData().incity;
        if (!TextUtils.isEmpty(incity)) {
            getCenterData(incity);
        } else {
            BDLocationManager.getInstance().requestLocation(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    if (bdLocation != null) {
                        String city = bdLocation.getCity();
                        if (city.endsWith("市")) {
                            city = city.replace("市", "");
                        }
                        CityDao cityDao = new CityDao(getActivity().getApplicationContext());
                        ArrayList<AreaBean> areaBeans = cityDao.getCityWithName(city);
                        if (areaBeans != null && !areaBeans.isEmpty()) {
                            AreaBean areaBean = areaBeans.get(0);
                            getCenterData(String.valueOf(areaBean.id));
                        } else {
                            // Each branch that fails to find a city ends the refresh here, so the
                            // header does not keep spinning.
                            mPtrClassicFrameLayout.refreshComplete();
                        }
                    } else {
                        mPtrClassicFrameLayout.refreshComplete();
                    }
                    BDLocationManager.getInstance().stop();

                }
            });
        }
    }

    private void getCenterData(String cityId) {
        // A second call while a request runs only ends the pull indicator; the request already
        // running fills the feed.
        if (isRequestIng) {
            mPtrClassicFrameLayout.refreshComplete();
            return;
        }
        AjaxParams params = new AjaxParams();
        params.put("cityId", cityId);
        isRequestIng = true;
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.GET_CENTER_DATA, params, new ProjectAjaxCallBack("", getActivity(), false) {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                JSONObject jsonObject = NetUtil.getJsonObject(response.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Each key's JSON string is parsed into a typed list and appended in a fixed
                    // order, so index 0 holds banners, 1 schools, 2 news, 3 coaches and 4 videos.
                    ArrayList mList = new ArrayList();
                    if (data != null) {
                        ArrayList<BannerDto> bannerDtos = Json2ObjUtil.json2Obj(data.optString("banner"), new TypeToken<ArrayList<BannerDto>>() {
                        }.getType());
                        mList.add(bannerDtos);
                        ArrayList<SchoolDto> schoolDtos = Json2ObjUtil.json2Obj(data.optString("drivingSchool"), new TypeToken<ArrayList<SchoolDto>>() {
                        }.getType());
                        mList.add(schoolDtos);
                        ArrayList<ArticleDto> newsDto = Json2ObjUtil.json2Obj(data.optString("news"), new TypeToken<ArrayList<ArticleDto>>() {
                        }.getType());
                        mList.add(newsDto);
                        ArrayList<CoachDto> instructor = Json2ObjUtil.json2Obj(data.optString("instructor"), new TypeToken<ArrayList<CoachDto>>() {
                        }.getType());
                        mList.add(instructor);
                        ArrayList<VideoDto> videos = Json2ObjUtil.json2Obj(data.optString("video"), new TypeToken<ArrayList<VideoDto>>() {
                        }.getType());
                        mList.add(videos);

                        // The adapter's list is replaced in place only when the status is good and
                        // data is present; otherwise the old content stays on screen.
                        mCenterAdapter.getData().clear();
                        mCenterAdapter.getData().addAll(mList);
                        mCenterAdapter.notifyDataSetChanged();
                    }
                }
                // Runs for every success response, even one with a bad status, so the indicator
                // and the flag are always reset.
                mPtrClassicFrameLayout.refreshComplete();
                isRequestIng = false;
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Failure resets both in the same way, so a failed request does not block later
                // refreshes.
                mPtrClassicFrameLayout.refreshComplete();
                isRequestIng = false;
            }
        });

    }

}
