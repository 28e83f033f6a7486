package com.cf.driverstudent.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class ViewFixUtil {

    /**
     * Sizes gv to show every row at once: the top and bottom padding, plus, for each row of
     * numColumns items, the row's first item's measured height and one verticalSpacing. Example:
     * 5 items in 4 columns, 150 px tall, spacing 10 gives 2 rows, so 300 + 20 + padding.
     */
    public static void fixGridViewHeight(GridView gv, ListAdapter adapter, int numColumns,
            int verticalSpacing) {
        if (gv == null || adapter == null) {
            return;
        }
        ViewGroup.LayoutParams params = gv.getLayoutParams();
        if (params == null) {
            return;
        }
        int step = numColumns > 0 ? numColumns : 1;
        int totalItemHeight = 0;
        int lineCount = 0;
        // one measured item per row
        for (int i = 0; i < adapter.getCount(); i += step) {
            View item = adapter.getView(i, null, gv);
            // An item inflated with no parent may have no layout params, so give it some before
            // measuring.
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // 0 is an UNSPECIFIED MeasureSpec both ways, so the item reports its natural height.
            item.measure(0, 0);
            totalItemHeight += item.getMeasuredHeight();
            lineCount++;
        }
        params.height = gv.getPaddingTop() + gv.getPaddingBottom() + totalItemHeight
                + verticalSpacing * lineCount;
        gv.requestLayout();
    }
}
