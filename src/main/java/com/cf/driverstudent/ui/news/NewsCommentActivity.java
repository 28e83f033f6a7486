/*
 * Shows the paged comments of one article and lets the user post a new comment or reply to another
 * user's comment. The article id arrives as the "id" extra in getDatas and is sent as "aid" with
 * both the list request and each post. The title bar button opens the dialog for a top-level
 * comment. Tapping a comment's text opens it with that comment's author and id as reply targets. A
 * successful post sets RESULT_OK, closes the dialog and reloads from page one.
 */
package com.cf.driverstudent.ui.news;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.NewsCommentAdapter;
import com.cf.driverstudent.adapter.OnCustomListener;
import com.cf.driverstudent.model.dto.NewsCommentDto;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.model.net.NetUtil;
import com.cf.driverstudent.model.net.ProjectAjaxCallBack;
import com.cf.driverstudent.ui.template.BaseListActivity;
import com.cf.driverstudent.util.LogUtil;
import com.cf.driverstudent.util.ToastUtil;
import com.cf.driverstudent.widget.CommentDialog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/***
 * 新闻评论
 */
public class NewsCommentActivity extends BaseListActivity implements OnCustomListener {

    /**
     * Article id. It must be read before initViews calls request, or the first list request goes
     * out without it.
     */
    private String aid;

    public NewsCommentActivity() {
        super(R.layout.act_news_comment);
    }

    @Override
    public void initViews() {
        titleTv.setText("评论");
        rightTv.setText("发表");
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty user and comment ids give a top-level comment, sent without any rid or
                // rcid parameter.
                showCommentDialog("", "");
            }
        });
        rightTv.setVisibility(View.VISIBLE);
        adapter = new NewsCommentAdapter(new ArrayList<>(), this);
        lv.setAdapter(adapter);
        // The adapter reports taps on row views back through onCustomerListener.
        adapter.setListener(this);
        request(true);
    }

    @Override
    public void getDatas() {
        aid = (String) getIntent().getSerializableExtra("id");
    }

    @Override
    protected void request(boolean isShow) {
        AjaxParams params = new AjaxParams();
        params.put("aid", aid);
        params.put("page", String.valueOf(pageIndex));
        postList(params, FinalHttpFactory.GET_NEWS_COMMENT, isShow);
    }


    @Override
    protected void callSuccess(JSONObject o) {
        setData(o, new TypeToken<ArrayList<NewsCommentDto>>() {
        }.getType());
    }

    @Override
    protected void callFail(Throwable t, int errorNo, String strMsg) {

    }

    /**
     * uid is the user being replied to and rcid is the comment being replied to. Either may be
     * empty, and its parameter is then left out. uid is copied into a final local so the inner
     * callback can read it.
     */
    private void showCommentDialog(String uid, final String rcid) {
        final CommentDialog dialog = new CommentDialog(this);
        final String rid = uid;
        dialog.setCallBack(new CommentDialog.CallBack() {
            @Override
            public void onSure(String content) {
                // Empty text is rejected with a toast and no request is sent.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast("回复内容为空");
                } else {
                    AjaxParams params = new AjaxParams();
                    params.put("content", content);
                    // The poster is always the logged-in user taken from the application's user
                    // data.
                    params.put("uid", ProjectApplication.getUserData().getId());
                    if (!TextUtils.isEmpty(rid)) {
                        params.put("rid", rid);
                    }
                    if (!TextUtils.isEmpty(rcid)) {
                        params.put("rcid", rcid);
                    }
                    params.put("aid", aid);
                    LogUtil.d(params.toString());
                    FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.PUBLISH_ARTICLE_COMMENT, params, new
                            ProjectAjaxCallBack("", NewsCommentActivity.this, true) {
                                @Override
                                public void onSuccess(Object o) {
                                    super.onSuccess(o);
                                    JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                                    if (NetUtil.getStatus(jsonObject)) {
                                        ToastUtil.showToast("发布成功");
                                        // RESULT_OK tells the launching screen that a comment was
                                        // added.
                                        setResult(Activity.RESULT_OK);
                                        dialog.cancel();
                                        // Reset to the first page so the new comment appears in a
                                        // fresh load.
                                        pageIndex = 1;
                                        request(true);
                                    }
                                }
                            });
                }
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    @Override
    public void onCustomerListener(View v, int position) {
        // position is used directly as the adapter index.
        NewsCommentDto dto = (NewsCommentDto) adapter.getItem(position);
        switch (v.getId()) {
            case R.id.tv_content:
                // Tapping one's own comment does nothing; only other users' comments open the
                // reply dialog.
                if (!TextUtils.equals(dto.getUid(), ProjectApplication.getUserData().getId())) {
                    showCommentDialog(dto.getUid(), dto.getId());
                }
                break;
        }
    }
}
