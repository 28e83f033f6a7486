/*
 * Builds the user's "me" tab. It shows the user's name, avatar and background image, the album,
 * friend and new-message counts as coloured text, and routes each tap to its own screen. initView
 * looks up the views, wires every click to onClick and draws any counts already cached. It also
 * labels the bind entry as either course editing or school binding, chosen by the user's group_id.
 * Each onResume asks the server for fresh counts, stores them on the shared user object held by
 * ProjectApplication and redraws them, then reloads the name and images from that same object.
 */
package com.cf.driverstudent.ui.me;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.model.common.Config;
import com.cf.driverstudent.model.dto.MsgNumDto;
import com.cf.driverstudent.model.net.NetUtil;
import com.cf.driverstudent.model.remote.CommonRemoteFunction;
import com.cf.driverstudent.ui.me.order.OrderListActivity;
import com.cf.driverstudent.ui.me.photo.ScanPhotoActivity;
import com.cf.driverstudent.ui.news.NewsActivity;
import com.cf.driverstudent.ui.school.BindActivity;
import com.cf.driverstudent.ui.school.EditCourseActivity;
import com.cf.driverstudent.ui.template.BaseFragment;
import com.cf.driverstudent.util.CommonUtils;
import com.cf.driverstudent.util.IntentUtil;
import com.cf.driverstudent.widget.RoundedImageView;
import com.cf.driverstudent.widget.zbar.CaptureActivity;
import com.easemob.easeui.domain.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MeFragment extends BaseFragment implements View.OnClickListener {

    private RoundedImageView headIv;
    private ImageButton codeBtn;
    private ImageView headBgIv;
    private TextView nameTv;
    private TextView photoTv;
    private TextView friendTv;
    private TextView msgNumTv;

    private TextView personMsgTv;
    private TextView orderTv;
    private TextView bindTv;
    private TextView timeTv;
    private TextView msgTv;
    private TextView historyTv;

    public MeFragment() {
        super(R.layout.frg_me, true);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        titleTv.setText("驾培工具");
        leftIv.setVisibility(View.GONE);
        // The right title icon becomes the settings button, and the left one is hidden.
        rightIv.setVisibility(View.VISIBLE);
        rightIv.setImageDrawable(getResources().getDrawable(R.drawable.me_setting));
        rightIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                IntentUtil.startIntent(getActivity(), intent);
            }
        });

        // Views are looked up through the activity's whole view hierarchy, not this fragment's own
        // root, so this only works once the fragment's layout is attached to the activity.
        headIv = (RoundedImageView) getActivity().findViewById(R.id.headIv);
        codeBtn = (ImageButton) getActivity().findViewById(R.id.codeBtn);
        headBgIv = (ImageView) getActivity().findViewById(R.id.headBgIv);
        nameTv = (TextView) getActivity().findViewById(R.id.nameTv);
        photoTv = (TextView) getActivity().findViewById(R.id.photoTv);
        friendTv = (TextView) getActivity().findViewById(R.id.friendTv);
        msgNumTv = (TextView) getActivity().findViewById(R.id.msgNumTv);

        personMsgTv = (TextView) getActivity().findViewById(R.id.personMsgTv);
        orderTv = (TextView) getActivity().findViewById(R.id.orderTv);
        bindTv = (TextView) getActivity().findViewById(R.id.bindTv);
        timeTv = (TextView) getActivity().findViewById(R.id.timeTv);
        msgTv = (TextView) getActivity().findViewById(R.id.msgTv);
        historyTv = (TextView) getActivity().findViewById(R.id.historyTv);

        // Must run after the lookups above, because it dereferences every field they assign.
        initClickAction();

        // Draws counts cached on the user by an earlier fetch; if none are cached yet, the
        // layout's own text stays until onResume's request completes.
        updateMsgNum();

        // A group_id of "2" marks a coach; TextUtils.equals returns false for a null group_id, so
        // such users get the school-binding entry.
        boolean isCoach = TextUtils.equals(ProjectApplication
                .getUserData().group_id, "2");

        int resId = 0;
        if (isCoach) {
            resId = R.drawable.frg_me_edit_course;
            bindTv.setText("编辑课程");
        }else {
            resId = R.drawable.me_bind;
            bindTv.setText("绑定驾校");
        }

        // setCompoundDrawables draws a drawable within its current bounds, so the bounds are set
        // to the intrinsic size first; without this the icon would have zero size.
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        // The icon goes in the top slot, above the label text.
        bindTv.setCompoundDrawables(null, drawable, null, null);
    }

    @Override
    public void onResume() {
        // Counts are re-requested on every resume, so returning from the album, friend or message
        // screens shows up-to-date numbers.
        super.onResume();

        // 获取消息数量
        CommonRemoteFunction.getNum(getActivity(),
                new CommonRemoteFunction.CallBack() {

                    @Override
                    public void successBackWithString(String responseInfo) {
                        // The parsed counts are written back onto the shared user and saved
                        // through setUserData, so the next initView or updateMsgNum sees them.
                        MsgNumDto msgNumDto = NetUtil.getData(
                                NetUtil.getJsonObject(responseInfo),
                                MsgNumDto.class);

                        User user = ProjectApplication.getUserData();
                        user.msgNumDto = msgNumDto;
                        ProjectApplication.setUserData(user);

                        updateMsgNum();
                    }
                });

        // Runs straight after the request is started, without waiting for it, so the name and
        // images refresh even if the count request fails.
        User user = ProjectApplication.getUserData();
        if (user != null) {
            nameTv.setText(user.nickname);
            CommonUtils.imageLoaderHeadWithUrl(user.picpath, headIv);
            CommonUtils.imageLoaderHeadWithUrl(user.bgpicpath,
                    headBgIv);
        }
    }

    /**
     * One listener, this fragment, serves every view; onClick tells them apart by view id.
     */
    private void initClickAction() {
        headBgIv.setOnClickListener(this);
        headIv.setOnClickListener(this);
        codeBtn.setOnClickListener(this);
        personMsgTv.setOnClickListener(this);
        orderTv.setOnClickListener(this);
        bindTv.setOnClickListener(this);
        timeTv.setOnClickListener(this);
        msgTv.setOnClickListener(this);
        historyTv.setOnClickListener(this);
        photoTv.setOnClickListener(this);
        friendTv.setOnClickListener(this);
        msgNumTv.setOnClickListener(this);
    }

    /**
     * 更新消息数量
     */
    private void updateMsgNum() {
        // Each label is "count\nlabel" with only the count coloured: the span runs from 0 to the
        // count's length, e.g. circle "12" gives "12\n相册" with characters 0–2 coloured.
        User user = ProjectApplication.getUserData();
        // If no user is loaded or no counts have arrived yet, nothing is changed.
        if (user != null && user.msgNumDto != null) {
            SpannableString spannableString = new SpannableString(
                    user.msgNumDto.circle + "\n相册");
            spannableString.setSpan(
                    new ForegroundColorSpan(getResources().getColor(
                            R.color.t40e261)), 0,
                    user.msgNumDto.circle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            photoTv.setText(spannableString);

            // Here friend is measured through String.valueOf, so for a friend value of 7 the
            // coloured span covers just "7", length 1.
            spannableString = new SpannableString(user.msgNumDto.friend
                    + "\n好友");
            spannableString.setSpan(
                    new ForegroundColorSpan(getResources().getColor(
                            R.color.t00baf7)), 0,
                    String.valueOf(user.msgNumDto.friend).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            friendTv.setText(spannableString);

            spannableString = new SpannableString(user.msgNumDto.newMessage
                    + "\n消息");
            spannableString.setSpan(
                    new ForegroundColorSpan(getResources().getColor(
                            R.color.tff2546)), 0,
                    user.msgNumDto.newMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msgNumTv.setText(spannableString);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.timeTv:
            // The scanner is opened in its start-lesson mode.
            Intent scan = new Intent(getActivity(), CaptureActivity.class);
            scan.putExtra("type", CaptureActivity.TYPE_START_LESSON);
            IntentUtil.startIntent(getActivity(), scan);
            break;
        case R.id.headIv:
            /** 大图显示 */
            Intent headIntent = new Intent(getActivity(),
                    ScanPhotoActivity.class);
            // The photo viewer takes a list of image URLs and a start index; here the list holds
            // only the avatar, opened at index 0.
            List<String> list = new ArrayList<String>();
            list.add(ProjectApplication.getUserData().picpath);
            // The cast selects the putExtra overload that takes a Serializable; ArrayList
            // implements Serializable.
            headIntent.putExtra("data", (Serializable) list);
            headIntent.putExtra("index", 0);
            IntentUtil.startIntent(getActivity(), headIntent);
            break;
        case R.id.headBgIv:
            /** 大图显示 */
            Intent headBgIntent = new Intent(getActivity(),
                    ScanPhotoActivity.class);
            List<String> bgList = new ArrayList<String>();
            // A bgpicpath that already contains "uploads" is used as it is; otherwise it is
            // treated as a bare file name, so "a.jpg" becomes UPLOAD_IMAGE_HEAD +
            // "/uploads/a.jpg".
            if (ProjectApplication.getUserData().bgpicpath.contains("uploads")) {
                bgList.add(ProjectApplication.getUserData().bgpicpath);
            }else {
                String url = Config.UPLOAD_IMAGE_HEAD + "/uploads/" + ProjectApplication.getUserData().bgpicpath;
                bgList.add(url);
            }
            headBgIntent.putExtra("data", (Serializable) bgList);
            headBgIntent.putExtra("index", 0);
            IntentUtil.startIntent(getActivity(), headBgIntent);
            break;
        case R.id.photoTv:
            Intent pic = new Intent(getActivity(), AblumActivity.class);
            IntentUtil.startIntent(getActivity(), pic);
            break;
        case R.id.friendTv:
            IntentUtil.startIntent(new Intent(getActivity(),
                    MyFriendActivity.class));
            break;
        case R.id.msgNumTv:
            IntentUtil.startIntent(new Intent(getActivity(),
                    MsgListActivity.class));
            break;
        case R.id.codeBtn:
            IntentUtil.startIntent(new Intent(getActivity(),
                    GenerateCodeActivity.class));
            break;
        case R.id.personMsgTv:
            // 详细信息界面
            Intent intent = new Intent(getActivity(),
                    PersonMsgComplexActivity.class);
            // Passes the user's own id together with MY_MSG_TYPE, so the detail screen shows the
            // user's own profile.
            intent.putExtra("extra_content", ProjectApplication
                    .getUserData().id);
            intent.putExtra("extra_type",
                    PersonMsgComplexActivity.PERSON_MSG_TYPE.MY_MSG_TYPE);
            IntentUtil.startIntent(getActivity(), intent);
            break;
        case R.id.orderTv:
            // 订单列表
            IntentUtil.startIntent(getActivity(), OrderListActivity.class);
            break;
        case R.id.bindTv:
            // Repeats initView's coach test so the screen opened matches the label drawn there.
            boolean isCoach = TextUtils.equals(ProjectApplication
                    .getUserData().group_id, "2");
            if (isCoach) { // 编辑课程
                IntentUtil.startIntent(getActivity(), EditCourseActivity.class);
            }else {
                IntentUtil.startIntent(getActivity(), BindActivity.class);
            }
            break;
        case R.id.msgTv:
            // 消息列表
            IntentUtil.startIntent(getActivity(), NewsActivity.class);
            break;
        }
    }
}
