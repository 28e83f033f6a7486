/*
 * Lets the user compose a circle post with text and pictures and submit it. Tapping the picture
 * cell opens image selection only while the adapter holds fewer than nine entries. Each finished
 * upload arrives in upLoadSuccess as "uploadPath&displayPath". That string is split so the adapter
 * keeps display paths in getData and server paths in getUploadPath at matching indexes. After
 * setup and after each upload, the grid's height is recomputed to fit every row. publish sends the
 * text, the user id and the indexed server paths, then closes with RESULT_OK when the reply
 * reports success.
 */
package com.cf.driverstudent.ui.circle;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.OnCustomListener;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.model.net.NetUtil;
import com.cf.driverstudent.model.net.ProjectAjaxCallBack;
import com.cf.driverstudent.ui.template.BaseMultiImageUploadActivity;
import com.cf.driverstudent.util.LogUtil;
import com.cf.driverstudent.util.ToastUtil;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class PublishCircleActivity extends BaseMultiImageUploadActivity implements OnCustomListener,View.OnClickListener{
    @ViewInject(id = R.id.et_comment)
    EditText et_content;
    @ViewInject(id = R.id.gv_pic)
    GridView gv_pic;
    public PublishCircleActivity(){
        super(R.layout.act_publish_circle);
    }

    /**
     * Sizes the grid to its full content height by measuring the first item of each row of four
     * (positions 0, 4, 8…) and summing their heights. It then adds vertical spacing once per row
     * plus top and bottom padding. Example: 9 entries give rows at 0, 4 and 8, so 3 rows; with
     * 100px items and 10px spacing that is 300 + 30 plus padding.
     */
    private void fixGridViewHeight() {
        ViewGroup.LayoutParams params = gv_pic.getLayoutParams();
        float totalItemHeight = 0.0f;
        int lineCount = 0;
        // one measured item per row of four
        for (int i = 0; i < adapter.getCount(); i += 4) {
            View item = adapter.getView(i, null, gv_pic);
            ViewGroup.LayoutParams p = item.getLayoutParams();
            // An item built without a parent may have no LayoutParams. It is given match-parent
            // width and wrap-content height before measuring.
            if (p == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Both specs of 0 mean MeasureSpec.UNSPECIFIED, so the measured height is the item's
            // natural unconstrained height.
            item.measure(0, 0);
            int hei = item.getMeasuredHeight();
            totalItemHeight += hei;
            lineCount ++;
        }
        float totalVerticalSpaceing = gv_pic.getVerticalSpacing() * lineCount;
        params.height = (int)(gv_pic.getPaddingTop() + gv_pic.getPaddingBottom() +
                totalItemHeight +totalVerticalSpaceing);
        // The height was written into the view's existing LayoutParams object, so requestLayout is
        // what makes the new size take effect.
        gv_pic.requestLayout();
    }

    @Override
    public void onCustomerListener(View v, int position) {
        switch (v.getId()) {
            case R.id.iv_pic:
                // Nothing happens once nine or more entries are held.
                if(adapter.getData().size()<9){
                    selectImages();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_publish:
                publish();
                break;
            default:
                break;
        }
    }

    private void publish() {
        AjaxParams params = new AjaxParams();
        params.put("content",et_content.getText().toString());
        params.put("uid", ProjectApplication.getUserData().getId());
        // Each server path becomes its own field named picpath[0], picpath[1] and so on, in the
        // order upLoadSuccess added them.
        if(!adapter.getUploadPath().isEmpty()){
            ArrayList<String> data = adapter.getUploadPath();
            for(int i = 0;i<data.size();i++){
                params.put(String.format("picpath[%d]",i),data.get(i));
            }
        }
        LogUtil.d(params.toString());
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.PUBLISH_CIRCLE,params,
                new ProjectAjaxCallBack("",this,true){
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                        // Only a success status shows the toast, sets RESULT_OK for the caller and
                        // closes. Any other reply leaves the form open with its content.
                        if (NetUtil.getStatus(jsonObject)){
                            ToastUtil.showToast("发布成功");
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                } );
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // adapter is used right after the super call, so the base class must have created it by
        // then.
        super.initView(savedInstanceState);
        titleTv.setText("发布动态");
        adapter.setListener(this);
        gv_pic.setAdapter(adapter);
        fixGridViewHeight();
    }

    @Override
    protected void upLoadSuccess(String str) {
        // Only a result with exactly two parts is used. For example, "p&s" stores upload path p
        // and display path s. Any other part count is dropped without feedback.
        String[] datas = str.split("&");
        if(datas!=null&&datas.length == 2){
            String path = datas[0];
            String showpath = datas[1];
            // Both lists grow by one per upload, keeping each display path at the same index as
            // its server path.
            adapter.getData().add(showpath);
            adapter.getUploadPath().add(path);
            adapter.notifyDataSetChanged();
            fixGridViewHeight();
        }
    }
}
