// Stand-in for Easemob's EMCallBack: the result of an asynchronous chat call such as login.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onProgress(int progress, String status);

    void onError(int code, String message);
}
