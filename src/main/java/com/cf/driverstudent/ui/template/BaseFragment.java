package com.cf.driverstudent.ui.template;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cf.driverstudent.R;

/**
 * Base of the tab screens: inflates the layout, finds the standard title bar when the screen
 * has one, and calls initView(Bundle) once the view is attached to the activity (so a subclass
 * may look its views up through the activity).
 */
public abstract class BaseFragment extends Fragment {
    protected View rootView;
    protected TextView titleTv;
    protected ImageView leftIv, rightIv;
    private int layoutResId;
    private boolean hasTitleBar;

    public BaseFragment(int layoutResId) {
        this(layoutResId, true);
    }

    public BaseFragment(int layoutResId, boolean hasTitleBar) {
        this.layoutResId = layoutResId;
        this.hasTitleBar = hasTitleBar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(layoutResId, container, false);
        if (hasTitleBar) {
            titleTv = (TextView) rootView.findViewById(R.id.tv_title);
            leftIv = (ImageView) rootView.findViewById(R.id.iv_left);
            rightIv = (ImageView) rootView.findViewById(R.id.iv_right);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(savedInstanceState);
    }

    protected abstract void initView(Bundle savedInstanceState);
}
