package com.cf.driverstudent.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a list that callers change in place through getData(); each page is a view
 * that subclasses add in instantiateItem.
 */
public abstract class BaseVPAdapter extends PagerAdapter {
    protected List mList;
    protected Context mContext;
    protected OnCustomListener listener;

    public BaseVPAdapter(List list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    public List getData() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
