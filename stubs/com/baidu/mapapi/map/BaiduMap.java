// Stand-in for the Baidu Map SDK's BaiduMap, the controller of a MapView. It records the map
// status (centre and zoom) and the info window shown, and has its MapView redraw; a status update
// takes effect at once instead of animating. Main thread only, like the real one.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    private final MapView mapView;
    private LatLng center;
    private float zoom;
    private InfoWindow infoWindow;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        center = update.getTarget();
        zoom = update.getZoom();
        mapView.statusChanged();
    }

    /** Shows window in place of the one shown before. */
    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        mapView.showInfoWindowView(window);
    }

    /** Removes what is drawn on the map (the info window); the map status stays. */
    public void clear() {
        infoWindow = null;
        mapView.showInfoWindowView(null);
    }

    /** The centre of the current status, or null while no status was set. */
    public LatLng getCenter() {
        return center;
    }

    /** The zoom level of the current status, 0 while no status was set. */
    public float getZoom() {
        return zoom;
    }

    /** The info window shown, or null. */
    public InfoWindow getInfoWindow() {
        return infoWindow;
    }
}
