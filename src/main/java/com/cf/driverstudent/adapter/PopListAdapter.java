/*
 * Lists strings for a popup and highlights one row; getView fills each recycled row's text and
 * sets its selected state from selectedPosition, which the selector in the row layout can show.
 */
package com.cf.driverstudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cf.driverstudent.R;

import java.util.List;

/**
 * Rows of a filter popup; the chosen row is shown selected.
 */
public class PopListAdapter extends BaseListAdapter<String> {
    /**
     * -1 matches no row, so nothing is highlighted until a position is set.
     */
    private int selectedPosition = -1;

    public PopListAdapter(List<String> items, Context context) {
        super(items, context);
    }

    /**
     * Only stores the index; the highlight appears when the adapter next draws its rows.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.common_list_poppupwindow_item, parent, false);
        }
        TextView tv = ViewHolder.get(convertView, R.id.tv_content);
        tv.setText(mList.get(position));
        // Set on every call, so a recycled row loses an earlier highlight.
        tv.setSelected(position == selectedPosition);
        return convertView;
    }
}
