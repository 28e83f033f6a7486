package com.cf.driverstudent.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cf.driverstudent.util.DensityUtil;

/**
 * The home page's banner pager. setOvalLayout fills an indicator row with one dot per banner and
 * keeps the dot of the shown banner selected; with two or more banners it starts in the middle of
 * the adapter's looping range and moves on by itself every few seconds while it is on screen.
 */
public class BannerPager extends ViewPager {
    private static final long INTERVAL = 4000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LinearLayout ovalLayout;
    private int count;
    private boolean listening;
    private boolean scrolling;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // A hidden pager (another tab shown) keeps its place and tries again later.
            if (isShown() && adapter != null && getCurrentItem() + 1 < adapter.getCount()) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public BannerPager(Context context) {
        super(context);
    }

    public BannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebuilds the indicator with count dots drawn from dotSelectorResId. It may be called again
     * on every bind: the row is cleared first and the page listener is added only once. A count
     * of 0 leaves the row empty and stops the auto-advance.
     */
    public void setOvalLayout(Activity activity, LinearLayout ovalLayout, int count, int dotSelectorResId) {
        this.ovalLayout = ovalLayout;
        this.count = count;
        ovalLayout.removeAllViews();
        stopScroll();
        if (count <= 0) {
            return;
        }
        int margin = DensityUtil.dip2px(3);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(activity);
            dot.setImageResource(dotSelectorResId);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            ovalLayout.addView(dot, params);
        }
        if (!listening) {
            listening = true;
            addOnPageChangeListener(new SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    selectDot(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // A finger on the pager holds the auto-advance until the page settles.
                    if (state == SCROLL_STATE_DRAGGING) {
                        handler.removeCallbacks(advance);
                    } else if (state == SCROLL_STATE_IDLE && scrolling) {
                        handler.removeCallbacks(advance);
                        handler.postDelayed(advance, INTERVAL);
                    }
                }
            });
        }
        PagerAdapter adapter = getAdapter();
        if (count > 1 && adapter != null && adapter.getCount() > count && getCurrentItem() < count) {
            // The first banner in the middle of the range, so the user can scroll both ways.
            int middle = adapter.getCount() / 2;
            setCurrentItem(middle - middle % count, false);
        }
        selectDot(getCurrentItem());
        if (count > 1) {
            startScroll();
        }
    }

    private void selectDot(int position) {
        if (ovalLayout == null || count <= 0) {
            return;
        }
        int selected = position % count;
        for (int i = 0; i < ovalLayout.getChildCount(); i++) {
            ovalLayout.getChildAt(i).setSelected(i == selected);
        }
    }

    private void startScroll() {
        scrolling = true;
        handler.removeCallbacks(advance);
        handler.postDelayed(advance, INTERVAL);
    }

    private void stopScroll() {
        scrolling = false;
        handler.removeCallbacks(advance);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (count > 1) {
            startScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScroll();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The activity in the background: no ticking until it comes back.
        if (visibility == View.VISIBLE) {
            if (count > 1) {
                startScroll();
            }
        } else {
            stopScroll();
        }
    }
}
