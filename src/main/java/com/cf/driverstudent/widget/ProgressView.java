/*
 * Draws a circular progress ring with the text "current/total" in the middle. onSizeChanged
 * derives the centre, the text's vertical offset and the ring's bounds from the new size. onDraw
 * uses them to paint the text, then an orange arc for the finished share and a grey arc for the
 * rest. The counts start at 11 of 24.
 */
package com.cf.driverstudent.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.cf.driverstudent.util.DensityUtil;

public class ProgressView extends View {
    private int mCurrentClassPosition = 11;
    private int mNumOfClass = 24;
    private int width;
    private int height;
    private Paint mProgressPaint;
    private Paint mTextPaint;
    private float offset;
    private Rect textRect;
    private float centerX;
    private float centerY;
    private int R;
    private RectF mProgressArea;
    private Path mProgressPath;

    public ProgressView(Context context) {
        super(context);
        initParams();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams();
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams();
    }


    private void initParams() {
        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setDither(true);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(DensityUtil.dip2px(5));

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setDither(true);
        mTextPaint.setColor(Color.parseColor("#0096ff"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        mProgressPath = new Path();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        R = width / 2;
        centerX = width / 2f;
        centerY = height / 2f;
        textRect = new Rect();
        String info = mCurrentClassPosition + "/" + mNumOfClass;
        mTextPaint.getTextBounds(info, 0, info.length(), textRect);
        // ascent is negative and descent is positive, so half their sum is the shift from baseline
        // to centre. Drawing at centerY - offset centres the text vertically.
        offset = (mTextPaint.descent() + mTextPaint.ascent()) / 2;

        mProgressArea = new RectF();
        mProgressArea.set(0, 0, width, height);
        int distance = DensityUtil.dip2px(5);
        // The stroke straddles the oval's edge, so insetting by half the stroke width plus 2 px
        // keeps the whole ring inside the view.
        mProgressArea.inset(distance / 2 +2, distance / 2+2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /**draw the text**/
        canvas.drawText(mCurrentClassPosition + "/" + mNumOfClass, centerX, centerY - offset, mTextPaint);
        // Uses float division, with a guard for a zero total; 11 of 24 gives a ratio of about
        // 0.458.
        float ratio = mNumOfClass == 0 ? 0 : mCurrentClassPosition / (float) mNumOfClass;

        /************** draw the progress arc ****************/
        mProgressPaint.setColor(Color.parseColor("#ffa800"));

        // A ratio of 0.458 gives about 165 degrees. The arc starts at -90, twelve o'clock, and
        // runs clockwise; the grey arc starts where it ends and covers the remaining 195 degrees.
        float angle = 360 * ratio;
        canvas.drawArc(mProgressArea, -90, angle, false, mProgressPaint);

        /**draw the background of progress**/
        mProgressPaint.setColor(Color.parseColor("#dcdcdc"));
        canvas.drawArc(mProgressArea, -90 + angle, 360 - angle, false, mProgressPaint);
    }

}
