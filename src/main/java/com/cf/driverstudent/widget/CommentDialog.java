/*
 * Shows a dialog docked at the bottom of the screen, spanning its width, with a text field and
 * cancel and confirm buttons. The constructor sets the window layout before onCreate inflates the
 * content and wires both buttons to onClick. Cancel cancels the dialog. Confirm passes the typed
 * text to the CallBack if one was set and leaves the dialog open. The back key cancels the dialog,
 * but touches outside it do not.
 */
package com.cf.driverstudent.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;

public class CommentDialog extends Dialog implements View.OnClickListener {
    private TextView tv_cancel;
    private TextView tv_sure;
    private EditText et_content;
    private CallBack callBack;

    public interface CallBack {
        void onCancel();

        void onSure(String content);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public CommentDialog(Context context) {
        super(context, R.style.custom_dialog);
        setLocation();
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    // 对话框铺满屏幕宽度并停靠在底部
    private void setLocation() {
        // Takes its width from ProjectApplication.DISPLAY_WID, with zero margins and bottom
        // gravity. The decor view's padding is cleared so the content reaches both screen edges.
        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        localLayoutParams.horizontalMargin = 0f;
        localLayoutParams.verticalMargin = 0f;
        localLayoutParams.width = ProjectApplication.DISPLAY_WID;
        localLayoutParams.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(localLayoutParams);
        getWindow().setAttributes(localLayoutParams);
        Window localWindow = getWindow();
        localWindow.getDecorView().setPadding(0, 0, 0, 0);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View localView = LayoutInflater.from(getContext()).inflate(R.layout.common_comment_dialog, null);
        // The minimum width keeps the inflated content as wide as the window, even when its layout
        // wraps its content.
        localView.setMinimumWidth(ProjectApplication.DISPLAY_WID);
        setContentView(localView);
        tv_cancel= (TextView) localView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        tv_sure= (TextView) localView.findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(this);
        et_content= (EditText) localView.findViewById(R.id.et_comment);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.tv_cancel:
            cancel();
            break;
        case R.id.tv_sure:

            if (callBack != null) {
                callBack.onSure(et_content.getText().toString());
            }

            break;
        }
    }
}
