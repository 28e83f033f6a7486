/*
 * Makes BaseListActivity's paging run on the grid gv_common: the view returned here gets the
 * scroll listener that loads further pages.
 */
package com.cf.driverstudent.ui.template;

import android.view.View;
import android.widget.AbsListView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.widget.GridViewWithHeaderAndFooter;

/**
 * BaseListActivity over a grid: ptr_frame holding gv_common.
 */
public abstract class BaseGridActivity extends BaseListActivity {
    protected GridViewWithHeaderAndFooter gv;

    public BaseGridActivity(int layoutResId) {
        super(layoutResId);
    }

    /**
     * Runs from BaseListActivity.initView before initViews, so gv is set there.
     */
    @Override
    protected AbsListView initList(View footer) {
        gv = (GridViewWithHeaderAndFooter) findViewById(R.id.gv_common);
        gv.addFooterView(footer);
        return gv;
    }
}
