package com.cf.driverstudent.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.cf.driverstudent.R;

/**
 * Small modal dialog with a spinner and a line of text, shown while a request runs. It cannot be
 * cancelled by the user: it closes when the request ends.
 */
public class LoadingDialog extends Dialog {
    private TextView textTv;

    public LoadingDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        setContentView(R.layout.common_dialog_loading);
        textTv = (TextView) findViewById(R.id.text);
        setCancelable(false);
    }

    public void setText(String msg) {
        textTv.setText(msg);
    }
}
