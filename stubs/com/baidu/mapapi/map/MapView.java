// Stand-in for the Baidu Map SDK's MapView. No map tiles exist here, so it draws a plain
// placeholder: a flat background and, once a status is set, a marker dot at the centre. The
// shown info window's view is a child laid out at its point, placed from the map's centre and
// zoom by the Web Mercator projection (256 dp tiles, as web maps use); while no status is set the
// point is taken as the centre. Its BaiduMap records the status and the info window.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private static final int BACKGROUND = Color.rgb(0xF2, 0xEF, 0xE9);
    private static final int MARKER = Color.rgb(0xE5, 0x39, 0x35);
    private static final float TILE_DP = 256f;
    private static final float MARKER_RADIUS_DP = 6f;

    private final BaiduMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private InfoWindow infoWindow;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        setWillNotDraw(false);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The placeholder keeps no renderer running, so there is nothing to resume. */
    public void onResume() {
    }

    /** The placeholder keeps no renderer running, so there is nothing to pause. */
    public void onPause() {
    }

    /** Drops what the map shows. */
    public void onDestroy() {
        map.clear();
    }

    /** Called by BaiduMap when the status changed. */
    void statusChanged() {
        requestLayout();
        invalidate();
    }

    /** Called by BaiduMap: shows window's view in place of the one shown, or none when null. */
    void showInfoWindowView(InfoWindow window) {
        if (infoWindow != null && infoWindow.getView().getParent() == this) {
            removeView(infoWindow.getView());
        }
        infoWindow = window;
        if (window != null) {
            addView(window.getView(), new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow == null) {
            return;
        }
        View view = infoWindow.getView();
        float[] point = toScreen(infoWindow.getPosition());
        int x = Math.round(point[0]) - view.getMeasuredWidth() / 2;
        int y = Math.round(point[1]) + infoWindow.getYOffset() - view.getMeasuredHeight();
        view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        if (map.getCenter() != null) {
            float radius = MARKER_RADIUS_DP * getResources().getDisplayMetrics().density;
            paint.setColor(MARKER);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
    }

    /** The view position of point: the view's centre shows the map's centre. */
    private float[] toScreen(LatLng point) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        LatLng center = map.getCenter();
        if (center == null || point == null) {
            return new float[] {cx, cy};
        }
        double world = TILE_DP * getResources().getDisplayMetrics().density
                * Math.pow(2, map.getZoom());
        double dx = (mercatorX(point) - mercatorX(center)) * world;
        double dy = (mercatorY(point) - mercatorY(center)) * world;
        return new float[] {(float) (cx + dx), (float) (cy + dy)};
    }

    /** Web Mercator x in [0, 1], west to east. */
    private static double mercatorX(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    /** Web Mercator y in [0, 1], north to south (latitudes clamped to the projection's range). */
    private static double mercatorY(LatLng p) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, p.latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
