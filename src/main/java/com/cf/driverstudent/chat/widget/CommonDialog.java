/*
 * Shows the supplied array as a spinner wheel in a full-width dialog pinned to the bottom of the
 * screen, then hands the chosen index to a subclass. onCreate builds the wheel from mData and
 * positions it at mLastPosition. The confirm button reads the wheel's current item, passes it to
 * backWithPosition and then dismisses the dialog. The wheel exists only once onCreate has run, so
 * setCurrentItem must be called after the dialog is shown; before that the field is null.
 */
package com.cf.driverstudent.chat.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.cf.driverstudent.R;

import java.lang.reflect.Field;

public abstract class CommonDialog<T> extends Dialog {


    private WheelVerticalView wheelVerticalView;

    private T[] mData;
    /**
     * Index the wheel starts on; the theme-only constructor leaves it at 0, so the first item is
     * selected.
     */
    private int mLastPosition;

    public CommonDialog(Context context, int theme, T[] data) {
        super(context, theme);
        this.mData = data;
    }

    public CommonDialog(Context context, T[] data, int lastPosition) {
        this(context, R.style.ActionSheetDialogStyle, data);
        this.mLastPosition = lastPosition;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        wheelVerticalView = (WheelVerticalView) findViewById(R.id.wv1);
        ArrayWheelAdapter<T> adapter = new ArrayWheelAdapter<>(getContext(), mData);
        adapter.setItemResource(R.layout.wheel_text_centered);
        adapter.setItemTextResource(R.id.text);
        wheelVerticalView.setViewAdapter(adapter);
        wheelVerticalView.setCurrentItem(mLastPosition);
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read at click time, so it reflects any scrolling or setCurrentItem
                // call since onCreate, and it is reported before the dialog closes.
                backWithPosition(wheelVerticalView.getCurrentItem());
                dismiss();
            }
        });
    }

    /**
     * Receives the zero-based index into mData that the user confirmed, from inside the confirm
     * click handler.
     */
    public abstract void backWithPosition(int i);

    public void setCurrentItem(int i) {
        wheelVerticalView.setCurrentItem(i);
    }

    private void dialogStay(DialogInterface thisDialog) {
        try {
            Field field = thisDialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为false，表示对话框已关闭
            field.set(thisDialog, false);
            thisDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
