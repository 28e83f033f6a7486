/*
 * Lets the user rate and comment on a driving school, with optional photos, and posts the result.
 * The form sits in a header above the photo grid: three rating bars, the text field and a
 * character counter. Each upload result reported by the base class becomes a path in the grid's
 * list. The title bar's publish button sends the ratings, the text and every stored path in one
 * request, and closes the page on success. The school id comes from the "id" intent extra read in
 * getData.
 */
package com.cf.driverstudent.ui.school;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.OnCustomListener;
import com.cf.driverstudent.adapter.PublishPhotoGridAdapter;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.model.net.NetUtil;
import com.cf.driverstudent.model.net.ProjectAjaxCallBack;
import com.cf.driverstudent.ui.template.BaseMultiImageUploadActivity;
import com.cf.driverstudent.util.ToastUtil;
import com.cf.driverstudent.widget.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 发布评论页面
 */

public class PublishSchoolCommentActivity extends BaseMultiImageUploadActivity implements OnCustomListener {


    View header;
    public PublishSchoolCommentActivity() {
        super(R.layout.act_publish_school_comment);
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        titleTv.setText("评论驾校");
        rightTv.setText("发布");
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishCommnet();
            }
        });
        header = LayoutInflater.from(this).inflate(R.layout.act_publish_school_comment_header,null);
        rb_environment = (RatingBar) header.findViewById(R.id.rb_environment);
        rb_installation = (RatingBar) header.findViewById(R.id.rb_installation);
        rb_service = (RatingBar) header.findViewById(R.id.rb_service);
        et_content = (EditText) header.findViewById(R.id.et_content);
        // The watcher writes to tv_count, which is looked up just below; this works because the
        // callback runs only when text changes, after initView has finished.
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the trimmed text, so "  ab " shows 2/200 and blank input shows 0/200.
                if (!TextUtils.isEmpty(s.toString())){
                    tv_count.setText(s.toString().trim().length()+"/200");
                }else{
                    tv_count.setText("0/200");
                }
            }
        });
        tv_count = (TextView) header.findViewById(R.id.tv_count);
        adapter = new PublishPhotoGridAdapter(new ArrayList<String>(),this);
        // The form lives in the grid's header, so it scrolls together with the photos.
        gv_pic.addHeaderView(header);
        adapter.setListener(this);
        gv_pic.setAdapter(adapter);
    }
    @ViewInject(id = R.id.gv_pic)
    GridViewWithHeaderAndFooter gv_pic;
    RatingBar rb_environment;
    RatingBar rb_installation;
    RatingBar rb_service;
    EditText et_content;
    TextView tv_count;
    private String id;

    /**
     * 发布评论
     */
    private void publishCommnet() {
        AjaxParams params = new AjaxParams();
        params.put("sid", ProjectApplication.getUserData().getId());
        params.put("dsid", id);
        // totalScore is always sent as 5. The three scores are RatingBar floats, so four stars
        // goes out as "4.0".
        params.put("totalScore","5");
        params.put("evaluationScore",String.valueOf(rb_environment.getRating()));
        params.put("facilityScore",String.valueOf(rb_installation.getRating()));
        params.put("serviceScore",String.valueOf(rb_service.getRating()));
        params.put("content",et_content.getText().toString());
        // Paths are sent as indexed fields, picpath[0], picpath[1] and so on, in grid order.
        if (!adapter.getData().isEmpty()){
            ArrayList<String> data = (ArrayList<String>) adapter.getData();
            for (int i = 0; i < data.size(); i++) {
                params.put(String.format("picpath[%d]",i),data.get(i));
            }
        }
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.PUBLISH_SCHOOL_COMMENT, params, new ProjectAjaxCallBack("", this, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)){
                    ToastUtil.showToast("评论成功");
                    // Closes only on a success status; otherwise the form stays filled in for
                    // another try.
                    finish();
                }
            }
        });
    }




    @Override
    public void onCustomerListener(View v, int position) {
        switch (v.getId()) {
            case R.id.iv_pic:
                // Offers more images only while fewer than MAX_IMAGES are stored; at the limit the
                // tap does nothing.
                if (adapter.getData().size()<MAX_IMAGES){
                    selectImages();
                }
                break;
        }
    }

    @Override
    protected void upLoadSuccess(String path) {
        // The upload hands "picpath&showpath"; for example, the picpath "/a.jpg" is stored as
        // "/uploads/a.jpg".
        String url = "/uploads"+path.split("&")[0];
        adapter.getData().add(url);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void getData() {
        // The school id arrives as a Serializable extra, is cast to String, and is later sent as
        // dsid.
        id = (String) getIntent().getSerializableExtra("id");
    }
}
