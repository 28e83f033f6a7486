/*
 * Shows a swipeable pager of the image URLs passed in the launching Intent, and can download the
 * current page's image into an "images" folder under the app's internal files directory. getData
 * reads the URL list and the starting position; initView then builds the adapter from them, so
 * getData has to run first. A page counter such as "3/7" is set once in initView and then
 * refreshed by onPageSelected. Only one download runs at a time, because starting a new one
 * cancels the handler kept from the previous one.
 */
package com.cf.driverstudent.ui.me.photo;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.PhotoAdapter;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.ui.template.BaseActivity;
import com.cf.driverstudent.util.LogUtil;
import com.cf.driverstudent.util.ToastUtil;
import com.cf.driverstudent.widget.CustomViewPager;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * @Describe 图片展示界面
 */
public class ScanPhotoActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Raw list from the "data" extra. Each element is cast to String when the image is saved, so
     * the list must hold URL strings.
     */
    private ArrayList urls;
    /**
     * Starting page from the "index" extra. It is -1 when the extra is absent, and the pager then
     * keeps its default first page.
     */
    private int index;
    @ViewInject(id = R.id.vp)
    CustomViewPager pager;
    @ViewInject(id = R.id.tv_index)
    TextView tv_index;
    private PhotoAdapter adapter;
    /**
     * Download target directory. initView creates it if it is missing, so downloads have a folder
     * to write into.
     */
    private String path = ProjectApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator + "images";
    /**
     * Handle of the latest download, kept so that a new save request can cancel it.
     */
    private HttpHandler<File> mHandler;

    public ScanPhotoActivity() {
        super(R.layout.act_scan_photo, false);
    }

    @Override
    protected void getData() {
        urls = (ArrayList) getIntent().getSerializableExtra("data");
        index = getIntent().getIntExtra("index", -1);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ImageLoaderFactory.getImageLoader().resume();
        adapter = new PhotoAdapter(urls, this);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (index != -1) {
            pager.setCurrentItem(index);
        }
        // The counter is 1-based: with current item 2 and 5 URLs it shows "3/5".
        tv_index.setText((pager.getCurrentItem() + 1) + "/" + urls.size());
        pager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                LogUtil.d(String.valueOf(position));
            }
        });
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_finish:
                finish();
                break;
            case R.id.tv_save:
                // Saves the page visible at click time; pager positions and urls indexes are the
                // same, because the adapter was built from this list.
                String url = (String) urls.get(pager.getCurrentItem());
                downLoadImage(url);
                break;

        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        if (urls != null && !urls.isEmpty()) {
            tv_index.setText((i + 1) + "/" + urls.size());
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private void downLoadImage(String url) {
        // 重新下载，取消上次下载进度
        if (mHandler != null) {
            mHandler.cancel(true);
        }

        // 保存文件
        int index = url.lastIndexOf("/");
        // The name runs from the last "/" to the end, so for ".../pic/b.jpg" it is "/b.jpg", slash
        // included.
        String fileName = url.substring(index);
        ToastUtil.showToast("开始下载");
        // The callbacks toast success with the saved absolute path, or cancellation, or failure.
        // Cancellation also fires when a later save cancels this download.
        mHandler = FinalHttpFactory.getFinalHttp().download(url, path + File.separator + fileName,
                new AjaxCallBack<File>() {
                    @Override
                    public void onSuccess(File file) {
                        ToastUtil.showToast("成功下载：" + file.getAbsolutePath());
                        super.onSuccess(file);
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        ToastUtil.showToast("下载取消");
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        ToastUtil.showToast("下载失败");
                        super.onFailure(t, errorNo, strMsg);
                    }
                });
    }
}
