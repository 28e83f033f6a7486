/*
 * Declares a callback for scroll changes, taking the new and old coordinates.
 */
package com.cf.driverstudent.widget;

public interface ScrollCallBack {
    void onScroll(int x,int y,int oldX,int oldY);
}
