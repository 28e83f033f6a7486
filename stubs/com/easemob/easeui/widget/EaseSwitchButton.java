// Stand-in for EaseUI's EaseSwitchButton: the app only declares a field of this type, so this is
// a plain view that can also be inflated from a layout.
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class EaseSwitchButton extends View {
    public EaseSwitchButton(Context context) {
        super(context);
    }

    public EaseSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
