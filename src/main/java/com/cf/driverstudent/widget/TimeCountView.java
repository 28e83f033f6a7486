/*
 * Draws an animated half-ring gauge. A gradient band fills the ring clockwise from its left end,
 * with dots along the ring, a centre circle and an arrow that turns with the fill. onMeasure sizes
 * the view and builds all geometry in reference units, including a grey mask bitmap with a rounded
 * half-ring hole. onDraw scales the canvas to the view and paints the fill, the mask, the dots,
 * the circle and the arrow, in that order. onSizeChanged starts a ValueAnimator whose frames
 * update currentPosition and redraw, so the geometry must be measured before any frame is drawn.
 */
package com.cf.driverstudent.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.cf.driverstudent.R;
import com.cf.driverstudent.util.DensityUtil;

public class TimeCountView extends View {
    private Bitmap mArrow;
    private Bitmap mDot;
    private Bitmap mCircle;
    private Paint mRestPaint;
    private Paint mFinishPaint;
    private int Wid;
    private int Hei;
    private int centerX;
    private int centerY;
    private float mBigR;
    private float mSmallR;
    private RectF mBigArea;
    private RectF mSmallArea;
    private Path mPath;
    private Paint mAreaPaint;
    private Canvas mCanvas;
    private Bitmap mArea;
    private Path wholeArea;
    private SweepGradient gradient;
    private float mScaleRatio;
    private Matrix mMatrix = new Matrix();
    private ValueAnimator mAnimation;
    /**
     * The filled fraction of the half-ring, from 0 to 1, where 1 means 180 degrees.
     */
    private float currentPosition = 0;
    private float progress = 0.7f;

    public TimeCountView(Context context) {
        super(context);
        initBitmap();
        initPaint();
        initPath();
        initAnimation();
    }

    public TimeCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmap();
        initPaint();
        initPath();
        initAnimation();
    }

    private void initBitmap() {
        mArrow = BitmapFactory.decodeResource(getResources(), R.drawable.time_arrow);
        mDot = BitmapFactory.decodeResource(getResources(), R.drawable.time_count_dot);
        mCircle = BitmapFactory.decodeResource(getResources(), R.drawable.time_count_circle);
    }

    private void initPaint() {
        mRestPaint = new Paint();
        mRestPaint.setAntiAlias(true);
        mRestPaint.setDither(true);
        mRestPaint.setStyle(Paint.Style.FILL);
        mRestPaint.setColor(Color.WHITE);


        mFinishPaint = new Paint();
        mFinishPaint.setAntiAlias(true);
        mFinishPaint.setDither(true);
        mFinishPaint.setStyle(Paint.Style.FILL);

        mAreaPaint = new Paint();
        mAreaPaint.setAntiAlias(true);
        mAreaPaint.setDither(true);
        mAreaPaint.setStyle(Paint.Style.FILL);
        mAreaPaint.setStrokeJoin(Paint.Join.ROUND);
        mAreaPaint.setStrokeCap(Paint.Cap.ROUND);
        mAreaPaint.setColor(Color.RED);
        mAreaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

    }

    private void initPath() {
        mPath = new Path();
        wholeArea = new Path();
    }

    private void initAnimation() {
        // The duration is 3000 ms times the target, so the fill turns at the same speed whatever
        // the target. A target of 0.7 takes 2100 ms, after a 500 ms delay.
        mAnimation = ValueAnimator.ofFloat(0, progress);
        mAnimation.setDuration((long) (3000 * progress));
        mAnimation.setStartDelay(500);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentPosition = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

    }

    /**
     * Stops the animation where it is. currentPosition keeps its last value, so the gauge stays
     * partly filled.
     */
    public void cancel() {
        if (mAnimation != null || mAnimation.isRunning()) {
            mAnimation.cancel();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWid = MeasureSpec.getSize(widthMeasureSpec);
        int measureWidMode = MeasureSpec.getMode(widthMeasureSpec);
        int measureHei = MeasureSpec.getSize(heightMeasureSpec);
        int measureHeiMode = MeasureSpec.getMode(heightMeasureSpec);
        // The reference width is scaled from the arrow bitmap: an arrow 275 px wide gives 720, and
        // the radii below become 240 and 90.
        int WID_IN_PSD = mArrow.getWidth() * 720 / 275;
        int actualWid;
        if (measureWidMode == MeasureSpec.EXACTLY) {
            actualWid = measureWid;
        } else {
            // Without an exact width, the view takes the reference width, capped by the available
            // size. Without an exact height, it takes three fifths of the width: 360 gives 216.
            actualWid = Math.min(measureWid, WID_IN_PSD);
        }
        if (measureHeiMode != MeasureSpec.EXACTLY) {
            measureHei = actualWid * 3 / 5;
        }
        // The ratio between view pixels and reference units. A view 360 px wide against a
        // reference width of 720 gives 0.5, so a 216 px height becomes a Hei of 432.
        mScaleRatio = actualWid / (float) WID_IN_PSD;
        // Wid and Hei are the view's size in reference units, which onDraw scales to the view.
        Wid = WID_IN_PSD;
        Hei = (int) (measureHei / mScaleRatio);
        centerX = Wid / 2;
        // The ring centre sits 10dp (in reference units) plus half the centre circle above the
        // bottom edge, so the circle bitmap stays inside the view.
        centerY = Hei - DensityUtil.dip2px(10) - mCircle.getHeight() / 2;
        mBigR = mArrow.getWidth() * 240f / 275;
        mSmallR = mArrow.getWidth() * 90f / 275;
        mBigArea = new RectF(centerX - mBigR, centerY - mBigR, centerX + mBigR, centerY + mBigR);
        mSmallArea = new RectF(centerX - mSmallR, centerY - mSmallR, centerX + mSmallR, centerY + mSmallR);
        setMeasuredDimension(actualWid, measureHei);

        /**画进度环的镂空区域，区域是带圆角的半圆环，镂空后盖在进度之上*/
        float r = mBigR * 0.1f;

        RectF roundCorner = new RectF();
        // A measure pass lays out the outline anew instead of adding to the last one.
        wholeArea.reset();
        wholeArea.moveTo(centerX - mBigR + r, centerY);
        /*画左下角*/
        roundCorner.set(centerX - mBigR, centerY - 2 * r, centerX - mBigR + 2 * r, centerY);
        wholeArea.arcTo(roundCorner, 90, 90);
        /*以X轴为起点画一个弱弧,开始角度小于所夹角度，这样再接下来的圆弧相切时不会产生多余的线段*/
        float degree = (float) (180 * Math.asin(r / mBigR) / Math.PI);
        wholeArea.arcTo(mBigArea, -180 + degree, 180 - 2 * degree);

        /*画右下角*/
        roundCorner.set(centerX + mBigR - 2 * r, centerY - 2 * r, centerX + mBigR, centerY);
        wholeArea.arcTo(roundCorner, 0, 90);
        wholeArea.lineTo(centerX + mBigR - r, centerY);
        /*内圆的圆角半径取外圆的一半*/
        r = 0.5f * r;
        wholeArea.lineTo(centerX + mSmallR + r, centerY);
        /*画内圆右侧圆角*/
        roundCorner.set(centerX + mSmallR, centerY - 2 * r, centerX + mSmallR + 2 * r, centerY);
        wholeArea.arcTo(roundCorner, 90, 90);
        /*以X轴为起点画一个弱弧,开始角度小于所夹角度，这样再接下来的圆弧相切时不会产生多余的线段*/
        degree = (float) (180 * Math.asin(r / mSmallR) / Math.PI);
        wholeArea.arcTo(mSmallArea, 0 - degree, -(180 - 2 * degree));

        roundCorner.set(centerX - mSmallR - 2 * r, centerY - 2 * r, centerX - mSmallR, centerY);
        wholeArea.arcTo(roundCorner, 0, 90);
        wholeArea.lineTo(centerX - mSmallR - r, centerY);
        wholeArea.close();
        // Rotating the sweep gradient by -180 degrees moves its start from three o'clock to nine
        // o'clock, the left end where the fill begins.
        gradient = new SweepGradient(centerX, centerY, Color.parseColor("#33a3c5"), Color.parseColor("#31b4a2"));
        Matrix tempM = new Matrix();
        tempM.postRotate(-180, centerX, centerY);
        gradient.setLocalMatrix(tempM);
        mFinishPaint.setShader(gradient);
        // The mask is rebuilt on every measure pass. It is a #f0f0f0 bitmap from which the DST_OUT
        // mode of mAreaPaint erases the outline, leaving a transparent rounded half-ring; the
        // paint's red colour only supplies coverage.
        mArea = Bitmap.createBitmap(Wid, Hei, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mArea);
        mCanvas.drawColor(Color.parseColor("#f0f0f0"));
        mCanvas.drawPath(wholeArea, mAreaPaint);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Starts the animation from 0 each time the size changes.
        if (progress > 0) {
            mAnimation.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Everything below is drawn in reference units, which this scale maps onto the view's
        // pixels.
        canvas.scale(mScaleRatio, mScaleRatio);
        drawProgress(canvas);
        drawDot(canvas);
        drawCircle(canvas);
        drawArrow(canvas);
        canvas.restore();
    }

    private void drawCircle(Canvas canvas) {

        int widthOfCircle = mCircle.getWidth();
        // Offsets by half the width on both axes to centre the bitmap on the ring centre, which
        // takes the bitmap to be square.
        canvas.drawBitmap(mCircle, centerX - widthOfCircle / 2, centerY - widthOfCircle / 2, null);
    }

    private void drawArrow(Canvas canvas) {

        mMatrix.reset();
        // Places the arrow left of the centre, with 2% of its width past the centre and its middle
        // on centerY. It then turns clockwise about the centre by the filled angle, so at 0.7 it
        // has turned 126 degrees.
        mMatrix.postTranslate(centerX - mArrow.getWidth() * 98 / 100, centerY - mArrow.getHeight() / 2);
        mMatrix.postRotate(180 * currentPosition, centerX, centerY);
        canvas.drawBitmap(mArrow, mMatrix, null);
    }

    private void drawDot(Canvas canvas) {
        float R = mBigR * 0.85f;
        float rOfDot = mDot.getWidth() / 2;
        // The steps are 9 degrees apart. Skipping i = 0 and i = 20 leaves 19 dots between the
        // ring's two ends, none at the ends themselves.
        double span = Math.PI / 20;
        float tempY = centerY;
        float tempX = centerX;
        for (short i = 0; i <= 20; ++i) {
            if (i == 0 || i == 20) {
                continue;
            }
            // The points run from the left end over the top, at 0.85 of the outer radius.
            // Subtracting the dot radius turns each centre into the bitmap's top-left corner.
            float y = tempY - (float) Math.sin(i * span) * R - rOfDot;
            float x = tempX - (float) Math.cos(i * span) * R - rOfDot;
            canvas.drawBitmap(mDot, x, y, mRestPaint);
        }

    }

    private void drawProgress(Canvas canvas) {
        float sweepAngle = 180 * currentPosition;
        mPath.reset();
        // The finished sector runs along the outer arc clockwise from nine o'clock, then back
        // along the inner arc, closed into a band. A position of 0.7 gives 126 degrees filled and
        // 54 degrees left for the white sector.
        mPath.addArc(mBigArea, -180, sweepAngle);
        mPath.arcTo(mSmallArea, -180 + sweepAngle, -sweepAngle);
        mPath.close();
        canvas.drawPath(mPath, mFinishPaint);
        float restAngle = 180 - sweepAngle;
        mPath.reset();
        mPath.addArc(mBigArea, -180 + sweepAngle, restAngle);
        mPath.arcTo(mSmallArea, 0, -restAngle);
        mPath.close();
        canvas.drawPath(mPath, mRestPaint);
        // The mask goes on last, so it hides the sectors' square ends and everything outside the
        // ring. The dots, the circle and the arrow are drawn above it afterwards.
        canvas.drawBitmap(mArea, 0, 0, null);
    }
}
