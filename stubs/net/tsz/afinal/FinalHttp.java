// Stand-in for afinal's FinalHttp: the app's HTTP client. It does real HTTP with
// HttpURLConnection on one daemon worker thread, one request at a time in the order sent (so
// replies arrive in that order): form posts (UTF-8), multipart posts when a File was put,
// raw-entity posts and downloads into a file. Each request posts onStart to the main looper,
// then exactly one of onSuccess / onFailure / onCancel, also on the main looper.
// The class and its methods are not final, so tests can subclass it (FinalHttpFactory.setFinalHttp).
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class FinalHttp {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FinalHttp");
            t.setDaemon(true);
            return t;
        }
    });

    /** POSTs params as a UTF-8 form, or as multipart/form-data when a File was put. */
    public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
        AjaxCallBack<Object> cb = cast(callBack);
        start(new HttpHandler<Object>(url, params, cb), cb);
    }

    /** POSTs entity's bytes as they are, with contentType and the given headers (may be null). */
    public void post(String url, Header[] headers, HttpEntity entity, String contentType,
                     AjaxCallBack<? extends Object> callBack) {
        AjaxCallBack<Object> cb = cast(callBack);
        start(new HttpHandler<Object>(url, headers, entity, contentType, cb), cb);
    }

    /**
     * GETs url into target (parent directories created, an existing file replaced), then calls
     * onSuccess(new File(target)). The handle's cancel(true) stops it and leads to onCancel().
     */
    public HttpHandler<File> download(String url, String target, AjaxCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(url, new File(target), callBack);
        start(handler, callBack);
        return handler;
    }

    private static <T> void start(HttpHandler<T> handler, final AjaxCallBack<T> callBack) {
        if (callBack != null) {
            // Posted before the transfer starts, so it precedes every terminal callback, which is
            // posted to the same looper later.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callBack.onStart();
                }
            });
        }
        EXECUTOR.execute(handler);
    }

    @SuppressWarnings("unchecked")
    private static AjaxCallBack<Object> cast(AjaxCallBack<? extends Object> callBack) {
        return (AjaxCallBack<Object>) callBack;
    }
}
