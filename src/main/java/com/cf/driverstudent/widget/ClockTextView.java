/*
 * Shows text in the digital-7 font: each of the three constructors calls setTypeFace after the
 * superclass constructor, so every instance, however it is built, loads the font from the app's
 * assets.
 */
package com.cf.driverstudent.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.File;

public class ClockTextView extends TextView {

    private static final String FONT_DIGITAL_7 = "fonts" + File.separator + "digital-7.ttf";


    public ClockTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeFace();
    }

    public ClockTextView(Context context) {
        super(context);
        setTypeFace();
    }

    public ClockTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeFace();
    }


    /**
     * Builds a new Typeface from the asset on every call, so each view creates its own.
     */
    private void setTypeFace() {
        AssetManager mgr = getContext().getAssets();//得到AssetManager
        Typeface tf = Typeface.createFromAsset(mgr, FONT_DIGITAL_7);
        setTypeface(tf);
    }
}
