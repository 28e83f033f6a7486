package com.cf.driverstudent.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * Adapter over a list that callers change in place through getData(). Subclasses chain their
 * image placeholders onto builder and forward child clicks with passClickEvent.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected List<T> mList;
    protected Context mContext;
    protected OnCustomListener listener;
    protected DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
    protected DisplayImageOptions options;

    public BaseListAdapter(List<T> list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    public List<T> getData() {
        return mList;
    }

    public void setListener(OnCustomListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A click on v reaches the listener (when one is set) with v and the position as given.
     */
    protected void passClickEvent(View v, final int position) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCustomerListener(v, position);
                }
            }
        });
    }

    /**
     * Undoes passClickEvent on a recycled view, so the tap goes to the row.
     */
    protected void disableClick(View v) {
        v.setOnClickListener(null);
        v.setClickable(false);
    }
}
