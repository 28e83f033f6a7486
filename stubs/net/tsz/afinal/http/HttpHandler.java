// Stand-in for afinal's HttpHandler<T>: one FinalHttp request, which is also its cancel handle.
// run() performs the transfer with HttpURLConnection on a FinalHttp worker thread: a POST (form,
// multipart or a raw entity) or a GET into a file. Its callbacks are posted to the main looper.
// The public constructors and run() exist for FinalHttp, which lives in another package.
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class HttpHandler<T> implements Runnable {
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;
    private static final int BUFFER_SIZE = 8192;
    private static final String CRLF = "\r\n";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String url;
    /** True for the raw-entity POST; false for a form/multipart POST or a download. */
    private final boolean rawBody;
    private final Header[] headers;
    private final Map<String, String> stringParams;
    private final Map<String, File> fileParams;
    private final HttpEntity entity;
    private final String contentType;
    private final File target;
    private final AjaxCallBack<T> callBack;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Set by cancel(). */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /** Set on the main thread by whichever terminal callback is delivered first. */
    private final AtomicBoolean finished = new AtomicBoolean();
    private volatile HttpURLConnection connection;

    /** A form POST of params, multipart/form-data when params hold a File. */
    public HttpHandler(String url, AjaxParams params, AjaxCallBack<T> callBack) {
        this(url, false, null, params, null, null, null, callBack);
    }

    /** A POST of entity's bytes as they are, with contentType and the extra headers. */
    public HttpHandler(String url, Header[] headers, HttpEntity entity, String contentType,
                       AjaxCallBack<T> callBack) {
        this(url, true, headers, null, entity, contentType, null, callBack);
    }

    /** A GET whose body is written to target; onSuccess then receives target. */
    public HttpHandler(String url, File target, AjaxCallBack<T> callBack) {
        this(url, false, null, null, null, null, target, callBack);
    }

    private HttpHandler(String url, boolean rawBody, Header[] headers, AjaxParams params,
                        HttpEntity entity, String contentType, File target,
                        AjaxCallBack<T> callBack) {
        this.url = url;
        this.rawBody = rawBody;
        this.headers = headers == null ? null : headers.clone();
        // Snapshot now, on the caller's thread, so later puts do not race with the worker.
        this.stringParams = params == null ? null : params.stringParams();
        this.fileParams = params == null ? null : params.fileParams();
        this.entity = entity;
        this.contentType = contentType;
        this.target = target;
        this.callBack = callBack != null ? callBack : new AjaxCallBack<T>() { };
    }

    /**
     * Stops the transfer. Unless a terminal callback was already delivered, the callback then
     * gets onCancel() (posted on the main looper) and no onSuccess/onFailure. Returns false when
     * the request had already finished or been cancelled.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        // mayInterruptIfRunning is ignored in this stub, so the open connection is always
        // disconnected. In afinal, cancel on the AsyncTask-style handler interrupts a running
        // worker only when this argument is true.
        if (finished.get() || !cancelled.compareAndSet(false, true)) {
            return false;
        }
        HttpURLConnection c = connection;
        if (c != null) {
            // Closes the socket, so a blocked read or write ends at once.
            c.disconnect();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finished.compareAndSet(false, true)) {
                    callBack.onCancel();
                }
            }
        });
        return true;
    }

    /** Performs the request on the calling (worker) thread. */
    @Override
    public void run() {
        // This stub never calls callBack.onStart(), so an onStart override never runs for these
        // requests. Afinal's handler delivers onStart on the main thread before it starts the
        // request.
        if (cancelled.get()) {
            return;
        }
        try {
            transfer();
        } catch (Throwable t) {
            if (!cancelled.get()) {
                String msg = t.getMessage() != null ? t.getMessage() : t.toString();
                deliverFailure(t, 0, msg);
            }
        } finally {
            HttpURLConnection c = connection;
            connection = null;
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private void transfer() throws IOException {
        URLConnection opened = new URL(url).openConnection();
        if (!(opened instanceof HttpURLConnection)) {
            throw new IOException("not an http(s) url: " + url);
        }
        HttpURLConnection conn = (HttpURLConnection) opened;
        connection = conn;
        if (cancelled.get()) {
            throw new InterruptedIOException("cancelled");
        }
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        conn.setUseCaches(false);
        if (target != null) {
            conn.setRequestMethod("GET");
        } else {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            writeBody(conn);
        }

        int status = conn.getResponseCode();
        if (status < 200 || status > 299) {
            String body = readText(conn.getErrorStream(), conn.getContentType());
            if (body.isEmpty() && conn.getResponseMessage() != null) {
                body = conn.getResponseMessage();
            }
            deliverFailure(new IOException("HTTP " + status + " from " + url), status, body);
            return;
        }
        if (target != null) {
            deliverSuccess(saveToTarget(conn.getInputStream()));
        } else {
            deliverSuccess(readText(conn.getInputStream(), conn.getContentType()));
        }
    }

    // ---- request bodies ----

    private void writeBody(HttpURLConnection conn) throws IOException {
        if (rawBody) {
            writeEntity(conn);
        } else if (fileParams != null && !fileParams.isEmpty()) {
            writeMultipart(conn);
        } else {
            writeForm(conn);
        }
    }

    private void writeEntity(HttpURLConnection conn) throws IOException {
        if (headers != null) {
            for (Header h : headers) {
                if (h != null) {
                    conn.addRequestProperty(h.getName(), h.getValue());
                }
            }
        }
        String type = contentType;
        if (type == null && entity != null && entity.getContentType() != null) {
            type = entity.getContentType().getValue();
        }
        if (type != null) {
            conn.setRequestProperty("Content-Type", type);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (entity != null) {
            entity.writeTo(bytes);
        }
        writeFixed(conn, bytes.toByteArray());
    }

    private void writeForm(HttpURLConnection conn) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (stringParams != null) {
            for (Map.Entry<String, String> e : stringParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(formEncode(e.getKey())).append('=').append(formEncode(e.getValue()));
            }
        }
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        writeFixed(conn, sb.toString().getBytes(UTF_8));
    }

    private void writeMultipart(HttpURLConnection conn) throws IOException {
        String boundary = "----FinalHttpBoundary" + UUID.randomUUID().toString().replace("-", "");
        // Each part is a byte[] or a File, written in order; the total is known in advance.
        List<Object> parts = new ArrayList<Object>();
        long length = 0;
        for (Map.Entry<String, String> e : stringParams.entrySet()) {
            byte[] part = ("--" + boundary + CRLF
                    + "Content-Disposition: form-data; name=\"" + quote(e.getKey()) + "\"" + CRLF
                    + "Content-Type: text/plain; charset=UTF-8" + CRLF
                    + CRLF + e.getValue() + CRLF).getBytes(UTF_8);
            parts.add(part);
            length += part.length;
        }
        for (Map.Entry<String, File> e : fileParams.entrySet()) {
            File file = e.getValue();
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            byte[] head = ("--" + boundary + CRLF
                    + "Content-Disposition: form-data; name=\"" + quote(e.getKey())
                    + "\"; filename=\"" + quote(file.getName()) + "\"" + CRLF
                    + "Content-Type: " + (mime != null ? mime : "application/octet-stream") + CRLF
                    + CRLF).getBytes(UTF_8);
            byte[] tail = CRLF.getBytes(UTF_8);
            parts.add(head);
            parts.add(file);
            parts.add(tail);
            length += head.length + file.length() + tail.length;
        }
        byte[] end = ("--" + boundary + "--" + CRLF).getBytes(UTF_8);
        parts.add(end);
        length += end.length;

        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(length);
        OutputStream out = conn.getOutputStream();
        try {
            for (Object part : parts) {
                if (part instanceof File) {
                    InputStream in = new FileInputStream((File) part);
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                    }
                } else {
                    out.write((byte[]) part);
                }
            }
        } finally {
            out.close();
        }
    }

    private void writeFixed(HttpURLConnection conn, byte[] body) throws IOException {
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    // ---- responses ----

    private String readText(InputStream in, String responseType) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            copy(in, bytes);
        } finally {
            in.close();
        }
        return new String(bytes.toByteArray(), charsetOf(responseType));
    }

    private File saveToTarget(InputStream in) throws IOException {
        File dest = target.getAbsoluteFile();
        File dir = dest.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            in.close();
            throw new IOException("cannot create directory " + dir);
        }
        // Written beside the target first, so a failed or cancelled download leaves any earlier
        // file in place.
        File part = File.createTempFile("download-", ".part", dir);
        boolean moved = false;
        try {
            OutputStream out = new FileOutputStream(part);
            try {
                copy(in, out);
            } finally {
                out.close();
                in.close();
            }
            if (!part.renameTo(dest)) {
                if (dest.exists() && !dest.delete()) {
                    throw new IOException("cannot overwrite " + dest);
                }
                if (!part.renameTo(dest)) {
                    throw new IOException("cannot move the download to " + dest);
                }
            }
            moved = true;
            return target;
        } finally {
            if (!moved) {
                part.delete();
            }
        }
    }

    // ---- helpers ----

    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while ((n = in.read(buffer)) != -1) {
            if (cancelled.get()) {
                throw new InterruptedIOException("cancelled");
            }
            out.write(buffer, 0, n);
        }
        if (cancelled.get()) {
            throw new InterruptedIOException("cancelled");
        }
    }

    private static String formEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /** Keeps a name or file name inside its quoted Content-Disposition parameter. */
    private static String quote(String s) {
        return s.replace("\"", "%22").replace("\r", " ").replace("\n", " ");
    }

    private static Charset charsetOf(String responseType) {
        if (responseType != null) {
            for (String param : responseType.split(";")) {
                String p = param.trim();
                if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                    try {
                        return Charset.forName(p.substring(8).trim().replace("\"", ""));
                    } catch (RuntimeException ignored) {
                        // unknown charset: fall back to UTF-8
                    }
                }
            }
        }
        return UTF_8;
    }

    @SuppressWarnings("unchecked")
    private void deliverSuccess(final Object result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled.get() && finished.compareAndSet(false, true)) {
                    callBack.onSuccess((T) result);
                }
            }
        });
    }

    private void deliverFailure(final Throwable t, final int errorNo, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled.get() && finished.compareAndSet(false, true)) {
                    callBack.onFailure(t, errorNo, msg);
                }
            }
        });
    }
}
