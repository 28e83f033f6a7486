/*
 * Posts the text typed into a single field as a comment on the article whose id arrives in the
 * "aid" extra, and closes the screen once the server reports success. onClick dispatches on the
 * view id, and only tv_submit triggers submit.
 */
package com.cf.driverstudent.ui.news;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cf.driverstudent.R;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.model.net.NetUtil;
import com.cf.driverstudent.model.net.ProjectAjaxCallBack;
import com.cf.driverstudent.ui.template.BaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/***
 * 发布评论
 */
public class PublishNewsCommentActivity extends BaseActivity {

    private String aid;

    @ViewInject(id = R.id.et_comment)
    EditText et_comment;

    public PublishNewsCommentActivity() {
        super(R.layout.act_publish_news_comment);
    }

    @Override
    protected void getData() {
        aid = (String) getIntent().getSerializableExtra("aid");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        titleTv.setText("新闻评论");
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    private void submit() {
        AjaxParams params = new AjaxParams();
        params.put("aid", aid);
        params.put("uid", "");
        // The field's text is sent exactly as typed.
        params.put("content", et_comment.getText().toString());
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.PUBLISH_NEWS_COMMENT, params, new
                ProjectAjaxCallBack("", this, true) {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                        // If the status check fails, the screen stays open with the text still in
                        // the field.
                        if (NetUtil.getStatus(jsonObject)) {
                            finish();
                        }
                    }
                });
    }
}
