/*
 * Shows one circle post with its praise list and paged comments, and lets the user praise it or
 * comment on it. getDatas reads the post id from the intent. initViews attaches the header and
 * calls getCircle, which fills the header, then loads praises through getPariseList and reloads
 * comments from page 1 through request. Praising and commenting both refresh by calling getCircle
 * again. Each successful getCircle sets RESULT_OK with the CircleDto under "data", which the list
 * screen uses to replace its row. The id field is set before any request runs, and dto is set by
 * getCircle before getPariseList writes to it.
 */
package com.cf.driverstudent.ui.circle;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.CircleDetailAdapter;
import com.cf.driverstudent.adapter.OnCustomListener;
import com.cf.driverstudent.model.dto.CircleCommentDto;
import com.cf.driverstudent.model.dto.CircleDto;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.model.net.NetUtil;
import com.cf.driverstudent.model.net.ProjectAjaxCallBack;
import com.cf.driverstudent.ui.ImgLayoutManager;
import com.cf.driverstudent.ui.template.BaseListActivity;
import com.cf.driverstudent.util.IntentUtil;
import com.cf.driverstudent.util.Json2ObjUtil;
import com.cf.driverstudent.util.LogUtil;
import com.cf.driverstudent.util.TimeUtil;
import com.cf.driverstudent.util.ToastUtil;
import com.cf.driverstudent.widget.CoachImageView;
import com.cf.driverstudent.widget.CommentDialog;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class CircleDetailActivity extends BaseListActivity implements View.OnClickListener, OnCustomListener {
    private View header;
    private TextView tv_name, tv_content, tv_time, tv_favourite, tv_reply;
    private CoachImageView iv_user;
    private LinearLayout ll_content;
    /**
     * Last post parsed by getCircle; null until the first successful response.
     */
    private CircleDto dto;

    public CircleDetailActivity() {
        super(R.layout.act_circle_detail);
    }

    @Override
    public void initViews() {
        titleTv.setText("正文");
        adapter = new CircleDetailAdapter(new ArrayList(), this);
        lv.setAdapter(adapter);
        ((CircleDetailAdapter) adapter).setListener(this);
        initHeader();
        lv.addHeaderView(header);
        getCircle();
    }

    private void initHeader() {
        header = LayoutInflater.from(this).inflate(R.layout.act_circle_detail_lv_header, null);
        iv_user = (CoachImageView) header.findViewById(R.id.iv_user);
        ll_content = (LinearLayout) header.findViewById(R.id.ll_content);
        tv_name = (TextView) header.findViewById(R.id.tv_name);
        tv_content = (TextView) header.findViewById(R.id.tv_content);
        tv_time = (TextView) header.findViewById(R.id.tv_time);
        tv_reply = (TextView) header.findViewById(R.id.tv_reply);
        tv_reply.setOnClickListener(this);
        tv_favourite = (TextView) header.findViewById(R.id.tv_favourite);
        tv_favourite.setOnClickListener(this);
    }

    /**
     * Post id taken from the "id" extra in getDatas. It is sent as "id" or "cid" in every request
     * made here.
     */
    private String id;

    @Override
    public void getDatas() {
        id = (String) getIntent().getSerializableExtra("id");
    }

    private void getCircle() {
        AjaxParams params = new AjaxParams();
        params.put("id", id);
        params.put("uid", ProjectApplication.getUserData().getId());
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.GET_CIRCLE_DETAIL, params, new ProjectAjaxCallBack("", this, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    // If the "data" field parses to null, the header stays unchanged and no result
                    // is set.
                    dto = Json2ObjUtil.json2Obj(jsonObject.optString("data"), CircleDto.class);
                    if (dto != null) {
                        tv_name.setText(dto.getNickname());
                        tv_favourite.setText(dto.getPraise());
                        tv_reply.setText(dto.getComment());
                        tv_content.setText(dto.getContent());
                        tv_time.setText(TimeUtil.getCutDown(dto.getCreatetime(), "yyyy-MM-dd HH:mm:ss"));
                        // Old image views are cleared before laying out again, so a refresh after
                        // a praise or comment does not stack duplicate images.
                        if (dto.getCpicpath() != null) {
                            ll_content.removeAllViews();
                            ImgLayoutManager.getManager().layoutImg(ll_content, dto.getCpicpath(), CircleDetailActivity.this, true);
                        }

                        // An is_praise value of "1" marks the post as praised by the current user
                        // and sets the selected state of the praise view.
                        boolean isPraised = TextUtils.equals("1", dto.getIs_praise());
                        tv_favourite.setSelected(isPraised);
                        DisplayImageOptions displayImageOptions = ImageLoaderFactory.generateRoundImage(R.drawable.default_head_image, 0);
                        ImageLoaderFactory.getImageLoader().displayImage(dto.getPicpath(), iv_user, displayImageOptions);
                        // A group_id of "2" is passed to setCoach as true; any other value passes
                        // false.
                        boolean isCoach = TextUtils.equals(dto.getGroup_id(), "2");
                        iv_user.setCoach(isCoach);
                        // Every refresh reloads the praise list and the first comment page, so new
                        // praises and comments appear.
                        getPariseList();
                        pageIndex = 1;
                        request(true);

                        tv_favourite.setSelected(TextUtils.equals("1", dto.getIs_praise()));

                        // The result carries the refreshed dto under "data". CircleActivity reads
                        // it for the SCAN request code to update the tapped row.
                        Intent intent = new Intent();
                        intent.putExtra("data", dto);
                        setResult(RESULT_OK, intent);
                    }
                }
            }
        });
    }

    @Override
    protected void request(boolean isShow) {
        AjaxParams params = new AjaxParams();
        // Comments are keyed by the post id as "cid". Unlike the post list, no limit parameter is
        // sent.
        params.put("cid", id);
        params.put("page", String.valueOf(pageIndex));
        postList(params, FinalHttpFactory.GET_CIRCLE_COMMENT, isShow);
    }

    @Override
    protected void callSuccess(JSONObject o) {
        setData(o, new TypeToken<ArrayList<CircleCommentDto>>() {
        }.getType());
    }

    @Override
    protected void callFail(Throwable t, int errorNo, String strMsg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reply:
                // Empty rid and rcid make this a top-level comment; showCommentDialog leaves both
                // parameters out.
                showCommentDialog("", "");
                break;
            case R.id.tv_favourite:
                praise();
                break;
        }
    }

    /**
     * Fetches the users who praised the post and stores them both on dto and in the adapter. If
     * parsing fails, the adapter's praise entries are cleared instead of keeping stale ones.
     */
    private void getPariseList() {
        AjaxParams params = new AjaxParams();
        params.put("cid", id);
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.GET_CIRCLE_PARISE_LIST, params, new ProjectAjaxCallBack("", this, false) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    ArrayList<CircleDto.PraiselistEntity> list;
                    try {
                        list = Json2ObjUtil.json2Obj(jsonObject.optString("data"), new TypeToken<ArrayList<CircleDto.PraiselistEntity>>() {
                        }.getType());
                        // dto is non-null here because this is only called from getCircle after
                        // dto has been checked.
                        dto.setPraiselist(list);
                        ((CircleDetailAdapter) adapter).setEntities(list);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                        ((CircleDetailAdapter) adapter).setEntities(null);
                    }
                    // Runs in both branches, so the list redraws with either the new praise
                    // entries or the cleared state.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onCustomerListener(View v, int position) {
        switch (v.getId()) {
            case R.id.tv_content:
                CircleCommentDto circleDto = (CircleCommentDto) adapter.getItem(position);
                // No dialog opens when the comment's uid equals the current user's id, so the user
                // cannot reply to their own comment.
                if (!TextUtils.equals(circleDto.getUid(), ProjectApplication.getUserData().getId()))
                    showCommentDialog(circleDto.getUid(), circleDto.getId());
                break;
            case R.id.ll_content:
                Intent intent = new Intent(this, PraiseActivity.class);
                intent.putExtra("id", id);
                IntentUtil.startIntent(this, intent);
                break;
        }
    }

    /**
     * On success, the screen refreshes through getCircle, so the praise count and selected state
     * come from the server rather than being changed locally.
     */
    private void praise() {
        AjaxParams params = new AjaxParams();
        params.put("uid", ProjectApplication.getUserData().getId());
        params.put("cid", id);
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.PRAISE_CIRCLE, params, new ProjectAjaxCallBack("", this, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    getCircle();
                    // This marks the result OK at once. When the getCircle started above succeeds,
                    // its callback sets the result again with the dto attached.
                    setResult(RESULT_OK);
                }
            }
        });
    }

    /**
     * For a top-level comment, rid and rcid are empty. For a reply, they carry the target user's
     * id and the target comment's id.
     */
    private void showCommentDialog(final String rid, final String rcid) {
        final CommentDialog dialog = new CommentDialog(this);
        dialog.setCallBack(new CommentDialog.CallBack() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSure(String content) {
                // Empty input only shows a toast; nothing is sent and the dialog stays open.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast("回复内容为空");
                } else {
                    AjaxParams params = new AjaxParams();
                    params.put("content", content);
                    params.put("uid", ProjectApplication.getUserData().getId());
                    // Empty reply ids are left out of the request rather than sent as empty
                    // values.
                    if (!TextUtils.isEmpty(rid)) {
                        params.put("rid", rid);
                    }
                    if (!TextUtils.isEmpty(rcid)) {
                        params.put("rcid", rcid);
                    }
                    params.put("cid", id);
                    LogUtil.d(params.toString());
                    FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.PUBLISH_CIRCLE_COMMENT, params, new ProjectAjaxCallBack("", CircleDetailActivity.this, true) {
                        @Override
                        public void onSuccess(Object o) {
                            super.onSuccess(o);
                            JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                            if (NetUtil.getStatus(jsonObject)) {
                                ToastUtil.showToast("发布成功");
                                setResult(RESULT_OK);
                                // The dialog is closed only after a successful post, then
                                // getCircle reloads the comment count and the first page of
                                // comments.
                                dialog.cancel();
                                getCircle();
                            }
                        }
                    });
                }
            }
        });
        dialog.show();
    }
}
