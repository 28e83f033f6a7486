// Stand-in for afinal's AjaxCallBack<T>: the request callback that FinalHttp delivers on the main
// looper. Every method is concrete and empty, because the app's overrides always call super.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public AjaxCallBack() {
    }

    /** Called first, before the request's single terminal callback. */
    public void onStart() {
    }

    /** The response body as a String for posts; the written target File for downloads. */
    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status for a non-2xx reply (strMsg is then the body), otherwise 0. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }

    /** Called instead of onSuccess/onFailure after HttpHandler.cancel. */
    public void onCancel() {
    }
}
