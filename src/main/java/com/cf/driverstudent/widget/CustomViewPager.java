/*
 * A ViewPager subclass with only the constructor layout inflation uses, so it is made from XML
 * alone.
 */
package com.cf.driverstudent.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo viewer's pager.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
