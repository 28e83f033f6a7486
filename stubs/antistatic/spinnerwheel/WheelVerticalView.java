// Stand-in for the spinnerwheel library's WheelVerticalView: a vertical ScrollView listing the
// adapter's item views, showing five rows unless its height is fixed by the layout. The current
// item is centred and highlighted (selected, full opacity; the others are faded). Tapping an item
// makes it current; after a scroll or fling the wheel settles on the item nearest the centre.
// Changing listeners hear every change of the current item.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

public class WheelVerticalView extends ScrollView {
    private static final int VISIBLE_ITEMS = 5;
    private static final long SETTLE_DELAY_MS = 100;
    private static final float FADED_ALPHA = 0.35f;

    private final LinearLayout list;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private ArrayWheelAdapter<?> adapter;
    private int currentItem;
    private boolean touching;
    /** Set when the current item must be centred at the next layout. */
    private boolean centreAtLayout = true;

    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (touching) {
                return;
            }
            int nearest = itemNearestCentre();
            if (nearest >= 0) {
                setCurrentItem(nearest);
            }
        }
    };

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        list.removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemsCount();
        for (int i = 0; i < count; i++) {
            View item = adapter.getItem(i, list);
            final int index = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            list.addView(item);
        }
        int old = currentItem;
        currentItem = clamp(currentItem);
        highlight();
        centreAtLayout = true;
        requestLayout();
        notifyChanged(old);
    }

    /** Makes index current (clamped to the items), highlights it and scrolls it to the centre. */
    public void setCurrentItem(int index) {
        int old = currentItem;
        currentItem = clamp(index);
        highlight();
        if (getHeight() > 0 && !isLayoutRequested()) {
            smoothScrollTo(0, scrollYFor(currentItem));
        } else {
            centreAtLayout = true;
        }
        notifyChanged(old);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** listener hears each later change of the current item, with the old and the new index. */
    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void notifyChanged(int old) {
        if (old == currentItem) {
            return;
        }
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, currentItem);
        }
    }

    private int clamp(int index) {
        int count = list.getChildCount();
        if (count == 0) {
            return Math.max(0, index);
        }
        return Math.max(0, Math.min(index, count - 1));
    }

    private void highlight() {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            boolean current = i == currentItem;
            child.setSelected(current);
            child.setAlpha(current ? 1f : FADED_ALPHA);
        }
    }

    private int scrollYFor(int index) {
        if (index >= list.getChildCount()) {
            return 0;
        }
        View child = list.getChildAt(index);
        return Math.max(0, child.getTop() + child.getHeight() / 2 - getHeight() / 2);
    }

    private int itemNearestCentre() {
        int centre = getScrollY() + getHeight() / 2;
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            int distance = Math.abs(child.getTop() + child.getHeight() / 2 - centre);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    private int itemHeight() {
        if (list.getChildCount() == 0) {
            return 0;
        }
        View first = list.getChildAt(0);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        first.measure(unspecified, unspecified);
        return first.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int itemHeight = itemHeight();
        if (mode != MeasureSpec.EXACTLY && itemHeight > 0) {
            int wanted = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
            if (mode == MeasureSpec.AT_MOST) {
                wanted = Math.min(wanted, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(wanted, MeasureSpec.EXACTLY);
        }
        // Blank space above the first and below the last item, so each can reach the centre.
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int pad = Math.max(0, (height - itemHeight) / 2);
        if (list.getPaddingTop() != pad || list.getPaddingBottom() != pad) {
            list.setPadding(0, pad, 0, pad);
            centreAtLayout = true;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (centreAtLayout && getHeight() > 0) {
            centreAtLayout = false;
            scrollTo(0, scrollYFor(currentItem));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            removeCallbacks(settle);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            removeCallbacks(settle);
            postDelayed(settle, SETTLE_DELAY_MS);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Settles once the scroll (a drag, fling or smooth scroll) has been still for a moment.
        removeCallbacks(settle);
        postDelayed(settle, SETTLE_DELAY_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(settle);
        super.onDetachedFromWindow();
    }
}
