package com.cf.driverstudent.ui.template;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.util.ToastUtil;

import net.tsz.afinal.FinalActivity;

import java.util.HashMap;

import cn.sharesdk.core.ShareParamsFactory;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Base of the app's screens: sets the layout, finds the standard title bar when the screen has
 * one (leftIv closes the screen), injects the @ViewInject fields, then calls getData() and
 * initView(Bundle) in that order.
 */
public abstract class BaseActivity extends FragmentActivity {
    protected TextView titleTv, rightTv;
    protected ImageView leftIv, rightIv;
    private int layoutResId;
    private boolean hasTitleBar;

    public BaseActivity(int layoutResId) {
        this(layoutResId, true);
    }

    public BaseActivity(int layoutResId, boolean hasTitleBar) {
        this.layoutResId = layoutResId;
        this.hasTitleBar = hasTitleBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        if (hasTitleBar) {
            titleTv = (TextView) findViewById(R.id.tv_title);
            leftIv = (ImageView) findViewById(R.id.iv_left);
            rightIv = (ImageView) findViewById(R.id.iv_right);
            rightTv = (TextView) findViewById(R.id.tv_right);
            leftIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        FinalActivity.initInjectedView(this);
        getData();
        initView(savedInstanceState);
    }

    /**
     * Reads the intent and starts the first requests; runs before initView.
     */
    protected abstract void getData();

    protected abstract void initView(Bundle savedInstanceState);

    /**
     * Shares the bean's @ShareProperty fields (title, text, image and page URL). Without a
     * listener the result is shown as a toast.
     */
    public void share(Object shareBean, PlatformActionListener listener) {
        Platform platform = new Platform(getApplicationContext());
        platform.setPlatformActionListener(listener != null ? listener : new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                ToastUtil.showToast(getString(R.string.ShareSuccess));
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                ToastUtil.showToast(getString(R.string.ShareFail));
            }

            @Override
            public void onCancel(Platform platform, int action) {
                ToastUtil.showToast(getString(R.string.ShareStop));
            }
        });
        platform.share(new Platform.ShareParams(ShareParamsFactory.getInstance().generateParams(shareBean)));
    }
}
