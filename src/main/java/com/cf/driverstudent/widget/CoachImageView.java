/*
 * Draws an image as ImageView does and, after setCoach(true), overlays a coach badge in the
 * bottom-right corner. setCoach loads the badge drawable the first time it is needed and keeps it
 * afterwards. onDraw paints the badge only while the flag is set.
 */
package com.cf.driverstudent.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cf.driverstudent.R;

public class CoachImageView extends ImageView {

    private  boolean isCoach;
    private Drawable drawable;


    public CoachImageView(Context context) {
        super(context);
    }

    public CoachImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoachImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setCoach(boolean isCoach) {
        this.isCoach = isCoach;
        if (isCoach && drawable == null) {
            drawable = getResources().getDrawable(R.drawable.common_coach_logo);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isCoach&&drawable!=null) {
            int wid;
            // The badge is a square a third of the view's width: a width of 90 gives bounds (60,
            // h-30, 90, h). Before the view has a measured width, the drawable's intrinsic width
            // is used instead.
            if (getMeasuredWidth()==0) {
                 wid = drawable.getIntrinsicWidth();
            } else {
                wid = getMeasuredWidth()/3;
            }
            drawable.setBounds(getMeasuredWidth() - wid, getMeasuredHeight() - wid, getMeasuredWidth(), getMeasuredHeight());
            drawable.draw(canvas);
        }


    }
}
