package com.cf.driverstudent.model.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cf.driverstudent.util.ToastUtil;
import com.cf.driverstudent.widget.LoadingDialog;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * The app's request callback. When isShow is set it shows a LoadingDialog with msg while the
 * request runs; every end of the request closes it, and a failed request tells the user.
 * Subclasses call super first and then read the raw body themselves.
 */
public class ProjectAjaxCallBack extends AjaxCallBack<Object> {
    private String msg;
    private Context context;
    private boolean isShow;
    private LoadingDialog loadingDialog;

    public ProjectAjaxCallBack(String msg, Context context, boolean isShow) {
        this.msg = msg;
        this.context = context;
        this.isShow = isShow;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isShow && context instanceof Activity && !((Activity) context).isFinishing()) {
            loadingDialog = new LoadingDialog(context);
            if (!TextUtils.isEmpty(msg)) {
                loadingDialog.setText(msg);
            }
            loadingDialog.show();
        }
    }

    @Override
    public void onSuccess(Object o) {
        super.onSuccess(o);
        dismiss();
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        dismiss();
        ToastUtil.showToast("网络请求失败，请稍后重试");
    }

    @Override
    public void onCancel() {
        super.onCancel();
        dismiss();
    }

    private void dismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
}
