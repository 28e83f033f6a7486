/*
 * RowsAdapter wraps the caller's adapter and lays out cells as header rows, then the items padded
 * to whole rows, then footer rows, mapping each cell back to an item or a spanning view. Adding a
 * header or footer calls setAdapter again, which rebuilds the wrapper from the kept adapter;
 * headers added before any adapter appear once one is set.
 */
package com.cf.driverstudent.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header and footer rows that span all columns. Each header or footer takes a
 * whole row of cells: the first cell holds the view at the grid's full width, the others are
 * empty. Item positions reported to listeners count those cells.
 */
public class GridViewWithHeaderAndFooter extends GridView {
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private ListAdapter adapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v) {
        headers.add(v);
        setAdapter(adapter);
    }

    public void addFooterView(View v) {
        footers.add(v);
        setAdapter(adapter);
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // A null adapter clears the grid even when headers or footers exist, as there is nothing
        // to wrap.
        super.setAdapter(adapter == null ? null : new RowsAdapter(adapter));
    }

    private int columns() {
        return Math.max(getNumColumns(), 1);
    }

    /** The first cell of a spanning row: measured at the grid's inner width. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context, View child) {
            super(context);
            // A view has one parent, and getView builds a new wrapper each time, so the view
            // leaves its old wrapper first.
            if (child.getParent() != null) {
                ((ViewGroup) child.getParent()).removeView(child);
            }
            addView(child);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Full inner width, so the spanning view covers all columns rather than one.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** An empty cell as tall as the spanning view of its row. */
    private class Filler extends View {
        private final View row;

        Filler(Context context, View row) {
            super(context);
            this.row = row;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Matches the spanning view's last measured height so the row stays level; a padding
            // cell with no row is 0 tall.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), row == null ? 0 : row.getMeasuredHeight());
        }
    }

    private class RowsAdapter extends BaseAdapter {
        private final ListAdapter items;

        RowsAdapter(ListAdapter items) {
            this.items = items;
            // Forwards data changes so the grid recounts all cells.
            items.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int itemCells() {
            int n = items.getCount();
            // Rounds the item count up to whole rows so footers start on a new row: 5 items in 4
            // columns give (5 + 3) / 4 * 4 = 8 cells.
            return (n + columns() - 1) / columns() * columns();
        }

        @Override
        public int getCount() {
            return (headers.size() + footers.size()) * columns() + itemCells();
        }

        /** The item's position in the wrapped adapter, or -1 for a header, footer or filler cell. */
        private int itemPosition(int position) {
            // Example: 1 header, 4 columns and 5 items: position 4 is item 0, and position 9 gives
            // 5, past the last item, so -1 (a padding cell).
            int item = position - headers.size() * columns();
            return item >= 0 && item < items.getCount() ? item : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because header, footer and padding cells are disabled, so the grid checks
            // isEnabled per cell.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int item = itemPosition(position);
            return item >= 0 && items.isEnabled(item);
        }

        @Override
        public Object getItem(int position) {
            int item = itemPosition(position);
            return item >= 0 ? items.getItem(item) : null;
        }

        @Override
        public long getItemId(int position) {
            int item = itemPosition(position);
            return item >= 0 ? items.getItemId(item) : -1;
        }

        @Override
        public int getViewTypeCount() {
            return items.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int item = itemPosition(position);
            // IGNORE_ITEM_VIEW_TYPE keeps these cells out of recycling, so they never come back as
            // convertView to the wrapped adapter.
            return item >= 0 ? items.getItemViewType(item) : IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int item = itemPosition(position);
            if (item >= 0) {
                return items.getView(item, convertView, parent);
            }
            int headerCells = headers.size() * columns();
            // Both boundaries are multiples of the column count, so a row's first cell is where
            // position % columns() is 0.
            int footerStart = headerCells + itemCells();
            View row = null;
            if (position < headerCells) {
                row = headers.get(position / columns());
            } else if (position >= footerStart) {
                row = footers.get((position - footerStart) / columns());
            }
            if (row != null && position % columns() == 0) {
                return new FullWidthLayout(getContext(), row);
            }
            // Remaining cells of a header or footer row, and padding cells after the last item,
            // where row is null.
            return new Filler(getContext(), row);
        }
    }
}
