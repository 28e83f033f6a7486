/*
 * Shows a user's profile as the header of a paged list of that user's circle posts, and lets the
 * owner edit the profile. getUploadData reads the mode and ids from the launching Intent and
 * fetches the user; afterRequestInit then fills the header and picks title and buttons by mode.
 * initUploadView builds the header, footer spinner and adapter and asks for page 1. request,
 * setData and close share pageIndex, totalNum and isRequestIng, so that pull-to-refresh and scroll
 * paging never overlap. Picked pictures come back through getPic, which uploads them and stores
 * the new path both on the server and in ProjectApplication's user data.
 */
package com.cf.driverstudent.ui.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.BaseListAdapter;
import com.cf.driverstudent.adapter.PicAdapter;
import com.cf.driverstudent.chat.ui.AddContactDetailActivity;
import com.cf.driverstudent.chat.ui.ChatActivity;
import com.cf.driverstudent.chat.ui.NewFriendsMsgActivity;
import com.cf.driverstudent.chat.widget.CommonDialog;
import com.cf.driverstudent.db.CitySelectDialog;
import com.cf.driverstudent.model.common.Config;
import com.cf.driverstudent.model.dto.CircleDto;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.model.net.NetUtil;
import com.cf.driverstudent.model.net.ProjectAjaxCallBack;
import com.cf.driverstudent.model.remote.CommonRemoteFunction;
import com.cf.driverstudent.ui.me.photo.ScanPhotoActivity;
import com.cf.driverstudent.ui.template.BaseListActivity;
import com.cf.driverstudent.ui.template.BaseUpLoadActivity;
import com.cf.driverstudent.util.CommonUtils;
import com.cf.driverstudent.util.DensityUtil;
import com.cf.driverstudent.util.IntentUtil;
import com.cf.driverstudent.util.Json2ObjUtil;
import com.cf.driverstudent.util.ToastUtil;
import com.easemob.easeui.domain.User;
import com.easemob.easeui.utils.EaseUserUtils;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/***
 * 用户信息
 */
public class PersonMsgComplexActivity extends BaseUpLoadActivity implements View.OnClickListener, BaseUpLoadActivity.HandlePicListener, PtrHandler, AbsListView.OnScrollListener {
    /**
     * Mode read from the "extra_type" extra; afterRequestInit may change it to OTHER_FRIEND_TYPE
     * after the user is loaded.
     */
    private PERSON_MSG_TYPE type;

    // 消息模式
    // MY_MSG_TYPE是自己的消息
    // OTHER_MSG_TYPE是他人的消息
    // OTHER_FRIEND_TYPE是好友消息
    // NEW_FRIENDS_TYPE是新朋友消息
    // CHAT_DETAIL_TYPE是聊天详情消息
    public enum PERSON_MSG_TYPE {
        MY_MSG_TYPE,
        OTHER_MSG_TYPE,
        OTHER_FRIEND_TYPE,
        NEW_FRIENDS_TYPE,
        CHAT_DETAIL_TYPE;
    }

    /**
     * Set by the click that opens the picture dialog and read later in getPic: true means the
     * picked image replaces the head picture, false means it replaces the background.
     */
    private boolean isUploadHead;
    private Date birthdayDate;
    /**
     * uid comes from "extra_content" and names the profile to load and whose posts are listed; id
     * comes from "extra_id" and is only sent along with accept or refuse of a friend request.
     */
    private String uid, id;

    private Button scoreBtn,bottomBtn;
    private ImageButton nameEditBtn, genderEditBtn, addressEditBtn;
    /**
     * Toggled by the right title button; while true, taps on the head or background images open
     * the picture dialog instead of the full-screen viewer.
     */
    private boolean isEditing;
    private ImageView headIv, headBgIv, teacherTagIv, genderIv;
    private RatingBar ratingBar;
    private TextView nameTv, addressTv, teacherAgeTv, trainNumTv;
    // 教练才有的
    private RelativeLayout teacherLy, topLy;

    // 新朋友使用的
    private Button acceptBtn, refuseBtn;
    private LinearLayout newFriendTypeLy;

    // 通用的省市区选择对话框
    private CitySelectDialog citySelectDialog;
    /**
     * Rebuilt on each gender edit tap; lastGenderPosition (default 0, the first entry) is its
     * preselected row and changes only after the server accepts a new gender.
     */
    private CommonDialog genderDialog;
    // 性别
    private String genderArr[];
    // 最后一次性别
    private int lastGenderPosition;

    // 用户实体类
    private User user;

    /**
     * The layout id is handed to the base class, which inflates it.
     */
    public PersonMsgComplexActivity() {
        super(R.layout.activity_person_msg_complex);

    }
    /**
     * 刷新界面使用的布局
     */
    protected PtrClassicFrameLayout mFrameLayout;
    /**
     * 基本控件
     */
    protected BaseListAdapter adapter;
    protected ListView lv;
    protected ProgressBar pb;

    /**
     * 分页状态
     */
    protected int pageIndex = 1;
    /**
     * Total post count reported by the server; -1 until a successful page reply arrives or when
     * the reply has no "total".
     */
    protected int totalNum = -1;
    /**
     * True from the moment request sends until close runs; it blocks pull-to-refresh and, through
     * nextPageDue, further page loads, so only one request is in flight.
     */
    protected boolean isRequestIng = false;

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-down is allowed only when the list is scrolled to its top and no page request is
        // running.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && !isRequestIng;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Refresh always reloads from the first page; setData clears the adapter when pageIndex is
        // 1, so old posts are replaced rather than appended.
        pageIndex = 1;
        request(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // At the end of the posts the next page is asked for while fewer than total are shown.
        if (BaseListActivity.nextPageDue(view, scrollState, adapter, isRequestIng, totalNum)) {
            // The index is raised before the request; request's cancel and failure paths and
            // setData's error path step it back, so the same page is asked for again on the next
            // scroll.
            pageIndex++;
            request(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
    @Override
    public void initUploadView() {

        bottomBtn = (Button) findViewById(R.id.bottomBtn);
        newFriendTypeLy = (LinearLayout) findViewById(R.id.newFriendTypeLy);
        // The header is inflated without a parent and added to the ListView below, so its widgets
        // are found through this view and not through findViewById on the activity.
        View view = getLayoutInflater().inflate(R.layout.activity_person_msg_complex_head, null);
        scoreBtn = (Button) view.findViewById(R.id.scoreBtn);
        nameEditBtn = (ImageButton) view.findViewById(R.id.nameEditBtn);
        genderEditBtn = (ImageButton) view.findViewById(R.id.genderEditBtn);
        addressEditBtn = (ImageButton) view.findViewById(R.id.addressEditBtn);
        headIv = (ImageView) view.findViewById(R.id.headIv);
        headBgIv = (ImageView) view.findViewById(R.id.headBgIv);
        genderIv = (ImageView) view.findViewById(R.id.genderIv);
        teacherTagIv = (ImageView) view.findViewById(R.id.teacherTagIv);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        nameTv = (TextView) view.findViewById(R.id.nameTv);
        addressTv = (TextView) view.findViewById(R.id.addressTv);
        teacherAgeTv = (TextView) view.findViewById(R.id.teacherAgeTv);
        trainNumTv = (TextView) view.findViewById(R.id.trainNumTv);
        teacherLy = (RelativeLayout) view.findViewById(R.id.teacherLy);
        topLy = (RelativeLayout) view.findViewById(R.id.topLy);

        headIv.setOnClickListener(this);
        headBgIv.setOnClickListener(this);
        nameEditBtn.setOnClickListener(this);
        genderEditBtn.setOnClickListener(this);
        addressEditBtn.setOnClickListener(this);

        // 初始化数据
        genderArr = new String[]{"男", "女"};

        mFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        mFrameLayout.disableWhenHorizontalMove(true);
        mFrameLayout.setPtrHandler(this);
        mFrameLayout.setKeepHeaderWhenRefresh(true);
        // Starts empty; setData fills the adapter's own list in place and notifies it.
        adapter = new PicAdapter(new ArrayList(), this);

        lv = (ListView) findViewById(R.id.lv_common);
        // Header and footer are added before setAdapter, which older ListView versions require.
        lv.addHeaderView(view);
        lv.setAdapter(adapter);
        final View footView = LayoutInflater.from(this).inflate(R.layout.common_footer_load_more, null);
        pb = (ProgressBar) footView.findViewById(R.id.pb);
        lv.addFooterView(footView);
        lv.setOnScrollListener(this);
        // The footer spinner stays hidden on first-page loads and shows only while later pages are
        // fetched.
        pb.setVisibility(View.GONE);

        // Loads page 1 of posts; false is passed on as ProjectAjaxCallBack's isShow argument.
        request(false);
    }
    @Override
    public void getUploadData() {
        type = (PERSON_MSG_TYPE) getIntent().getSerializableExtra("extra_type");
        uid = getIntent().getStringExtra("extra_content");
        id = getIntent().getStringExtra("extra_id");
        // The profile arrives asynchronously; afterRequestInit, which fills the header, runs only
        // from this callback, so user is null until it returns.
        CommonRemoteFunction.getUserInfo(uid, this, new CommonRemoteFunction.CallBack() {
            @Override
            public void successBackWithString(String result) {
                user = NetUtil.getData(NetUtil.getJsonObject(result), User.class);
                afterRequestInit();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For the own profile, name and gender are re-read from the application-wide user data
        // each time the screen comes back, so changes stored there (for example by
        // PersonRepairActivity) appear without a new fetch. Gender "1" shows the male icon; any
        // other value shows the female icon.
        switch (type) {
            case MY_MSG_TYPE: {
                User tempUser = ProjectApplication.getUserData();
                nameTv.setText(tempUser.nickname);
                if ("1".equals(tempUser.gender)) {
                    genderIv.setImageDrawable(getResources().getDrawable(R.drawable.male));
                } else {
                    genderIv.setImageDrawable(getResources().getDrawable(R.drawable.famale));
                }
            }
            break;
            default:
        }
    }
    private void afterRequestInit() {
        nameTv.setText(user.nickname);
        // A non-empty chat username that EaseUserUtils can resolve turns any incoming mode into
        // OTHER_FRIEND_TYPE, so the bottom button becomes "send message" instead of "add friend".
        if (!TextUtils.isEmpty(user.username) && EaseUserUtils.getUserInfo(user.username) != null) {
            type = PERSON_MSG_TYPE.OTHER_FRIEND_TYPE;
        }
        // 地址
        if (!TextUtils.isEmpty(user.city)) {
            addressTv.setText(user.city);
        }
        // 头像
        CommonUtils.imageLoaderHeadWithUrl(user.picpath, headIv);
        CommonUtils.imageLoaderHeadWithUrl(user.bgpicpath, headBgIv);

        // 教练才有以下信息
        if (user.group_id.equals("2")) {
            // Users whose group_id is "2" get the teacher tag, the teacher info row and a taller
            // top area, 290dp instead of 260dp.
            teacherTagIv.setVisibility(View.VISIBLE);
            teacherLy.setVisibility(View.VISIBLE);
            topLy.getLayoutParams().height = DensityUtil.dip2px(290);

            // 培训次数
            SpannableString trainStr = new SpannableString("培训次数  " + user.trainTotal);
            // The colored span starts at index 5, the second of the two spaces after the
            // four-character label; for a total of 12 the text "培训次数  12" has length 8, so indexes
            // 5 to 8 (" 12") are colored.
            trainStr.setSpan(new ForegroundColorSpan(Color.parseColor("#00baf7")), 5, trainStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            trainNumTv.setText(trainStr);
            // 教龄
            SpannableString ageStr = new SpannableString("教龄  " + user.years);
            // The same scheme for the two-character label: in "教龄  5" the span runs from index 3,
            // the second space, to the end.
            ageStr.setSpan(new ForegroundColorSpan(Color.parseColor("#00baf7")), 3, ageStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            teacherAgeTv.setText(ageStr);

            // 评价
            scoreBtn.setText(user.score);
            // 评价分数换算为1到5星
            if (Double.parseDouble(user.score) > 8) {
                // Thresholds, checked from the top: above 8 gives 5 stars, above 6 gives 4, above
                // 4 gives 3, 2 or more gives 2, and 0 or more gives 1. A score of 8.0 fails the
                // first test and gets 4 stars; 6.0 gets 3; a negative score leaves the rating
                // unchanged.
                ratingBar.setRating(5);
            } else if (Double.parseDouble(user.score) > 6) {
                ratingBar.setRating(4);
            } else if (Double.parseDouble(user.score) > 4) {
                ratingBar.setRating(3);
            } else if (Double.parseDouble(user.score) >= 2) {
                ratingBar.setRating(2);
            } else if (Double.parseDouble(user.score) >= 0) {
                ratingBar.setRating(1);
            }
        } else {
            teacherTagIv.setVisibility(View.GONE);
            teacherLy.setVisibility(View.GONE);
            topLy.getLayoutParams().height = DensityUtil.dip2px(260);
        }

        switch (type) {
            case MY_MSG_TYPE: {
                titleTv.setText("个人信息");
                rightTv.setText("编辑");
                rightTv.setVisibility(View.VISIBLE);
                rightTv.setOnClickListener(this);
                bottomBtn.setVisibility(View.GONE);
            }
            break;
            case OTHER_MSG_TYPE: {
                titleTv.setText("用户信息");
                bottomBtn.setText("添加好友");
                bottomBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The user's own id is compared with the displayed one; only a different
                        // user opens AddContactDetailActivity, with the target id in
                        // "extra_content".
                        String myid = ProjectApplication.getUserData().getId();
                        String id = user.getId();
                        if (!TextUtils.equals(myid, id)) {
                            Intent intent = new Intent(PersonMsgComplexActivity.this, AddContactDetailActivity.class);
                            intent.putExtra("extra_content", id);
                            IntentUtil.startIntent(PersonMsgComplexActivity.this, intent);
                        } else {
                            ToastUtil.showToast("不能添加自己为好友");
                        }
                    }
                });
            }
            break;
            case NEW_FRIENDS_TYPE: {
                titleTv.setText("用户信息");
                newFriendTypeLy.setVisibility(View.VISIBLE);
                bottomBtn.setVisibility(View.GONE);
                // The accept and refuse buttons are looked up and wired only in this mode, since
                // no other mode uses them.
                acceptBtn = (Button) findViewById(R.id.acceptBtn);
                refuseBtn = (Button) findViewById(R.id.refuseBtn);
                refuseBtn.setOnClickListener(this);
                acceptBtn.setOnClickListener(this);
            }
            break;
            case OTHER_FRIEND_TYPE:
                titleTv.setText("用户信息");
                bottomBtn.setText("发送信息");
                bottomBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chat is opened with the chat username, not the numeric id.
                        startActivity(new Intent(PersonMsgComplexActivity.this, ChatActivity.class)
                                .putExtra("userId", user.getUsername()));
                    }
                });
                break;
            case CHAT_DETAIL_TYPE:
                titleTv.setText("用户信息");
                bottomBtn.setText("发送信息");
                bottomBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In this mode the send-message button just closes this screen.
                        finish();
                    }
                });
                break;
            default:
        }
        // The list, header included, is made visible only after the profile has been applied.
        lv.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.headIv: {
                // While editing, the picture dialog of the base class is opened and the flag
                // records that the head picture is the target; otherwise the current head picture
                // opens full-screen in ScanPhotoActivity as a one-item list starting at index 0.
                if (isEditing) {
                    isUploadHead = true;
                    showDialog();
                } else {
                    intent = new Intent(this, ScanPhotoActivity.class);
                    List<String> list = new ArrayList<>();
                    list.add(user.picpath);
                    intent.putExtra("data", (Serializable) list);
                    intent.putExtra("index", 0);
                    IntentUtil.startIntent(this, intent);
                }
            }
            break;
            // Accept sends status "1" (refuse below sends "3") with the requester's id and the id
            // from the Intent; on success RESULT_OK is set with "accept" or "refuse" in
            // "extra_content" and the screen closes.
            case R.id.acceptBtn:
                // 调用后台的同意添加好友
                CommonRemoteFunction.confirmFriendsRequest("1", user.id, id, this, new CommonRemoteFunction.CallBack() {
                    @Override
                    public void successBackWithString(String result) {
                        Intent intent = new Intent(PersonMsgComplexActivity.this, NewFriendsMsgActivity.class);
                        intent.putExtra("extra_content", "accept");
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                break;
            case R.id.refuseBtn:
                // 调用后台的拒绝添加好友
                CommonRemoteFunction.confirmFriendsRequest("3", user.id, id, this, new CommonRemoteFunction.CallBack() {
                    @Override
                    public void successBackWithString(String result) {
                        Intent intent = new Intent(PersonMsgComplexActivity.this, NewFriendsMsgActivity.class);
                        intent.putExtra("extra_content", "refuse");
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                break;
            // Same as the head image, but the flag marks the background as the upload target.
            case R.id.headBgIv: {
                if (isEditing) {
                    isUploadHead = false;
                    showDialog();
                } else {
                    intent = new Intent(this, ScanPhotoActivity.class);
                    List<String> list = new ArrayList<>();
                    list.add(user.bgpicpath);
                    intent.putExtra("data", (Serializable) list);
                    intent.putExtra("index", 0);
                    IntentUtil.startIntent(this, intent);
                }
            }
            break;
            // Opens the nickname editor with the current nickname; the new name is shown by
            // onResume when this screen returns.
            case R.id.nameEditBtn:
                Intent nameIntent = new Intent(this, PersonRepairActivity.class);
                nameIntent.putExtra("extra_type", PersonRepairActivity.TYPE_NICKNAME);
                nameIntent.putExtra("extra_content", user.nickname);
                IntentUtil.startIntent(nameIntent);
                break;
            case R.id.genderEditBtn:
                genderDialog = new CommonDialog(this, genderArr, lastGenderPosition) {
                    @Override
                    public void backWithPosition(final int position) {
                        final AjaxParams params = new AjaxParams();
                        params.put("uid", ProjectApplication.getUserData().getId());
                        // Dialog row 0 maps to gender "1" and any other row to "2", the same codes
                        // onResume reads.
                        if (position == 0) {
                            params.put("gender", "1");
                        } else {
                            params.put("gender", "2");
                        }
                        CommonRemoteFunction.repairGenderRequest(params, PersonMsgComplexActivity.this, new CommonRemoteFunction.CallBack() {
                            @Override
                            public void successBackWithString(String result) {
                                // Only after the server accepts the change are the stored user,
                                // the preselected row and the gender icon updated; on failure they
                                // stay as they were.
                                User user = ProjectApplication.getUserData();
                                user.gender = params.get("gender");
                                ProjectApplication.setUserData(user);
                                lastGenderPosition = position;

                                if (position == 0) {
                                    genderIv.setImageDrawable(getResources().getDrawable(R.drawable.male));
                                } else {
                                    genderIv.setImageDrawable(getResources().getDrawable(R.drawable.famale));
                                }
                            }
                        });
                    }
                };
                genderDialog.show();
                break;
            case R.id.addressEditBtn:
                showCityDialog();
                break;
            // Switches edit mode and the label between "编辑" and "完成", and shows or hides the three
            // edit buttons together. This case has no break and falls into default, which only
            // breaks.
            case R.id.tv_right:
                if (isEditing) {
                    rightTv.setText("编辑");
                    nameEditBtn.setVisibility(View.GONE);
                    genderEditBtn.setVisibility(View.GONE);
                    addressEditBtn.setVisibility(View.GONE);
                    isEditing = false;
                } else {
                    rightTv.setText("完成");
                    nameEditBtn.setVisibility(View.VISIBLE);
                    genderEditBtn.setVisibility(View.VISIBLE);
                    addressEditBtn.setVisibility(View.VISIBLE);
                    isEditing = true;
                }
            default:
                break;
        }
    }

    private void showCityDialog() {
        citySelectDialog = new CitySelectDialog(this) {
            @Override
            public void backWithString(final String address) {
                // An empty address, or the literal text "null", means not all province, city and
                // district levels were picked, so nothing is sent and a toast asks for a full
                // choice.
                if (!TextUtils.isEmpty(address) && !"null".equals(address)) {
                    final AjaxParams params = new AjaxParams();
                    params.put("uid", ProjectApplication.getUserData().getId());
                    params.put("city", address);
                    ToastUtil.showToast(address);
                    // The address text, the label and the stored user change only when the server
                    // reports success.
                    CommonRemoteFunction.repairAddressRequest(params, PersonMsgComplexActivity.this, new CommonRemoteFunction.CallBack() {
                        @Override
                        public void successBackWithString(String result) {
                            User user = ProjectApplication.getUserData();
                            user.city = address;
                            addressTv.setText(address);
                            ProjectApplication.setUserData(user);
                        }
                    });

                } else {
                    ToastUtil.showToast("请选择完所有层级的地址再确定");
                }
            }
        };
        citySelectDialog.show();
    }

    /**
     * Loads page pageIndex of the user's posts, 10 per page.
     */
    private void request(final boolean isShow) {
        AjaxParams params = new AjaxParams();
        params.put("page", String.valueOf(pageIndex));
        params.put("uid", uid);
        params.put("limit", "10");

        isRequestIng = true;
        // Captured when the request starts: true means this is a first-page load, so the footer
        // spinner is neither shown now nor hidden in close.
        final boolean empty = pageIndex == 1;
        if (!empty) {
            pb.setVisibility(View.VISIBLE);
        }
        // Every path ends in close, so isRequestIng is cleared and the refresh header retracts
        // whether the request succeeds, fails or is cancelled.
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.GET_CIRCLE, params, new ProjectAjaxCallBack("", this, isShow) {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                setData(NetUtil.getJsonObject(t.toString()), new TypeToken<ArrayList<CircleDto>>(){}.getType());
                close(empty);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                close(empty);

                // A failed or cancelled later page steps the index back, so the next scroll asks
                // for the same page again; page 1 stays at 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                close(empty);

                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        });
    }

    /**
     * 设置数据
     *
     * @param o
     * @param type
     */
    protected void setData(JSONObject o, Type type) {
        // On a success status the "data" array is parsed into the given type; on an error status
        // the server message is shown and a later page is stepped back, as in request's failure
        // paths.
        if (NetUtil.getStatus(o)) {
            try {
                String jsonString = o.optString("data");
                // Saved for nextPageDue, which compares it with the loaded count to decide whether
                // more pages exist.
                totalNum = o.optInt("total", -1);

                ArrayList list;
                // A missing or empty "data" field counts as an empty page rather than a parse
                // error.
                if (TextUtils.isEmpty(jsonString)) {
                    list = new ArrayList();
                } else {
                    list = Json2ObjUtil.json2Obj(jsonString, type);
                }
                // Page 1 replaces the list and later pages append. An empty page shows "已经到底了" on
                // later pages and "当前无内容" on the first.
                if (pageIndex == 1) {
                    adapter.getData().clear();
                }

                adapter.getData().addAll(list);
                adapter.notifyDataSetChanged();

                if (list == null || list.isEmpty()) {
                    if (pageIndex != 1) {
                        ToastUtil.showToast("已经到底了");
                    } else {
                        ToastUtil.showToast("当前无内容");
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showToast(NetUtil.getErrorMsg(o));

            if (pageIndex > 1) {
                pageIndex--;
            }
        }
    }
    /**
     * 获取图片的接口实现
     */
    @Override
    public void getPic(Bitmap bitmap, final String head, Uri headUri) {
        // The upload is started on the main thread, since the callbacks below update views.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // upLoadPic returns the server path of the uploaded file; the second request then
                // saves that path as the head or background picture, chosen by isUploadHead as set
                // by the last image tap.
                upLoadPic(head, 0, new CommonRemoteFunction.CallBack() {
                    @Override
                    public void successBackWithString(String result) {
                        final AjaxParams params = new AjaxParams();
                        params.put("uid", ProjectApplication.getUserData().getId());
                        if (isUploadHead) {
                            params.put("picpath", result);
                            CommonRemoteFunction.repairHeadRequest(
                                    params, PersonMsgComplexActivity.this, new CommonRemoteFunction.CallBack() {
                                        @Override
                                        public void successBackWithString(String result) {
                                            User user = ProjectApplication.getUserData();
                                            user.picpath = params.get("picpath");
                                            ProjectApplication.setUserData(user);

                                            // Images are loaded from the upload host plus
                                            // "/uploads/" plus the returned path; the head picture
                                            // uses a small default stub while loading.
                                            ImageLoaderFactory.getImageLoader().displayImage(
                                                    Config.UPLOAD_IMAGE_HEAD + "/uploads/" + params.get("picpath"),
                                                    headIv,
                                                    ImageLoaderFactory.generateDefaultDisplayImageOptionsWithStubImage(R.drawable.default_image_small));
                                        }
                                    });
                        } else {
                            params.put("bgpicpath", result);
                            CommonRemoteFunction.repairHeadBgRequest(
                                    params, PersonMsgComplexActivity.this, new CommonRemoteFunction.CallBack() {
                                        @Override
                                        public void successBackWithString(String result) {
                                            User user = ProjectApplication.getUserData();
                                            user.bgpicpath = params.get("bgpicpath");
                                            ProjectApplication.setUserData(user);
                                            ImageLoaderFactory.getImageLoader().displayImage(
                                                    Config.UPLOAD_IMAGE_HEAD + "/uploads/" + params.get("bgpicpath"), headBgIv);
                                        }
                                    });
                        }

                        // The local file is deleted as soon as the upload succeeds, right after
                        // the save request is sent and without waiting for its reply.
                        deleteFile(new File(head));
                    }
                });
            }
        });
    }

    /**
     * Ends a page request: unlocks further requests, hides the footer spinner on later pages only
     * (it is shown only for them) and always ends the pull-to-refresh state.
     */
    private void close(boolean empty) {
        isRequestIng = false;

        if (!empty) {
            pb.setVisibility(View.GONE);
        }

        mFrameLayout.refreshComplete();
    }
}
