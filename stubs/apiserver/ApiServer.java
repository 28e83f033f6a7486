// Stand-in for the app's API server, for tests and the start command: a small HTTP server on
// 127.0.0.1 (JDK com.sun.net.httpserver + Gson) whose paths work for real on in-memory data.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves {@code /api/<module>/<action>}. Each path is a {@link Handler} in {@link #on}'s registry;
 * the modules (e.g. {@link AccountPaths}) register theirs in the constructor.
 */
public final class ApiServer {

    /** One API path. Returns the reply's {@code data} (null means ""), or a {@link Listing}. */
    public interface Handler {
        Object handle(Request req) throws ApiError;
    }

    /** A refusal: becomes {@code success:false} with this message. */
    public static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;

        public ApiError(String message) {
            super(message);
        }
    }

    /** A list reply: {@code data} = items, top-level {@code total} = all matching items. */
    public static final class Listing {
        final List<?> items;
        final int total;

        public Listing(List<?> items, int total) {
            this.items = items;
            this.total = total;
        }

        /**
         * One page of all: {@code page} (1-based, default 1) of {@code limit} items (default 10);
         * without a {@code page} field the whole list.
         */
        public static Listing page(Request req, List<?> all) {
            if (req.get("page").isEmpty()) {
                return new Listing(all, all.size());
            }
            int page = Math.max(1, number(req.get("page"), 1));
            int size = Math.max(1, number(req.get("limit"), 10));
            long from = Math.min((long) (page - 1) * size, all.size());
            int to = (int) Math.min(from + size, all.size());
            return new Listing(new ArrayList<>(all.subList((int) from, to)), all.size());
        }

        private static int number(String text, int otherwise) {
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }
    }

    /** A file served by GET outside {@code /api/}: its content type and bytes. */
    public static final class Resource {
        final String type;
        final byte[] bytes;

        public Resource(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** The GET files under one prefix; {@code rest} is the path after it. Null means not found. */
    public interface Getter {
        Resource get(String rest);
    }

    /** A file part of a multipart request. */
    public static final class FilePart {
        public final String name;
        public final String filename;
        public final byte[] bytes;

        FilePart(String name, String filename, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** The request's fields (keys kept literally, e.g. {@code picpath[0]}) and files. */
    public static final class Request {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, FilePart> files = new LinkedHashMap<>();

        Request(String path) {
            this.path = path;
        }

        /** The trimmed field, "" when absent. */
        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        /** The trimmed field; refuses the request when it is absent or empty. */
        public String require(String name) throws ApiError {
            String v = get(name);
            if (v.isEmpty()) {
                throw new ApiError("缺少参数: " + name);
            }
            return v;
        }

        /** Fields {@code name[0]}, {@code name[1]}, ... in index order (they arrive unordered). */
        public List<String> indexed(String name) {
            Map<Integer, String> byIndex = new TreeMap<>();
            Pattern p = Pattern.compile(Pattern.quote(name) + "\\[(\\d+)\\]");
            for (Map.Entry<String, String> e : params.entrySet()) {
                Matcher m = p.matcher(e.getKey());
                if (m.matches()) {
                    byIndex.put(Integer.valueOf(m.group(1)), e.getValue());
                }
            }
            return new ArrayList<>(byIndex.values());
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Getter> getters = new LinkedHashMap<>();
    private final DataStore store;
    private HttpServer http;
    private ExecutorService pool;

    private ApiServer(DataStore store) {
        this.store = store;
        new AccountPaths(store).register(this);
        new UploadPaths(store).register(this);
        OrderPaths orders = new OrderPaths(store);
        orders.register(this);
        SchoolPaths schools = new SchoolPaths(store, orders);
        schools.register(this);
        new ProfilePaths(store).register(this);
        FriendPaths friends = new FriendPaths(store);
        friends.register(this);
        CirclePaths circles = new CirclePaths(store);
        circles.register(this);
        NewsPaths news = new NewsPaths(store, schools);
        news.register(this);
        new HomePaths(store, schools, news).register(this);
        new MePaths(store, friends, circles, orders).register(this);
    }

    /** Starts on 127.0.0.1:port (0 = any free port), seeded from {@link DataStore#seedPath()}. */
    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer(DataStore.load(DataStore.seedPath()));
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.pool = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.out.println(start(port).baseUrl());
    }

    /** Registers (or replaces) the handler of a path such as {@code "customer/login"}. */
    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** Registers the GET files under a prefix such as {@code "/uploads/"}. */
    public void onGet(String prefix, Getter getter) {
        getters.put(prefix, getter);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public DataStore store() {
        return store;
    }

    /** The last SMS code issued for a phone (a person reads it from the log), or null. */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.lastCode(phone);
        }
    }

    static void log(String line) {
        System.err.println("[apiserver] " + line);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath();
            if (uri.getScheme() == null && uri.getRawAuthority() != null) {
                path = "/" + uri.getRawAuthority() + path; // "//api/..." reads as a host
            }
            path = path.replaceAll("/+", "/");
            if (path.equals("/pay/unifiedorder")) {
                // WeChat Pay's unified order, a billing service: it is refused, so nothing is paid.
                log("POST /pay/unifiedorder (refused: not paid)");
                // The request body is never read here, so no field, signature or amount is checked
                // and every call gets the same FAIL answer; WeChat Pay's real unified order checks
                // the signed request and, for a valid order, answers SUCCESS with a prepay id.
                byte[] xml = "<xml><return_code>FAIL</return_code><return_msg>not paid</return_msg></xml>".getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                ex.sendResponseHeaders(200, xml.length);
                ex.getResponseBody().write(xml);
                ex.close();
                return;
            }
            if (!path.startsWith("/api/") && serveFile(ex, path)) {
                return;
            }
            if (!path.startsWith("/api/")) {
                log(ex.getRequestMethod() + " " + path + " (not found)");
                reply(ex, 404, error("Not found: " + path));
                return;
            }
            Request req = new Request(path.substring(5).replaceAll("/$", ""));
            readParams(ex, req);
            log(ex.getRequestMethod() + " " + req.path + " " + describe(req));
            Handler h = handlers.get(req.path);
            if (h == null) {
                reply(ex, 404, error("Not found: " + req.path));
                return;
            }
            JsonObject body = new JsonObject();
            try {
                Object result;
                synchronized (store) {
                    result = h.handle(req);
                }
                body.addProperty("success", true);
                body.addProperty("error_msg", "");
                if (result instanceof Listing) {
                    body.add("data", GSON.toJsonTree(((Listing) result).items));
                    body.addProperty("total", ((Listing) result).total);
                } else {
                    body.add("data", GSON.toJsonTree(result == null ? "" : result));
                }
            } catch (ApiError e) {
                body = error(e.getMessage());
            }
            reply(ex, 200, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, error("服务器错误"));
        }
    }

    /** Answers a GET under a registered prefix; false when no prefix matches. */
    private boolean serveFile(HttpExchange ex, String path) throws IOException {
        for (Map.Entry<String, Getter> e : getters.entrySet()) {
            if (!path.startsWith(e.getKey())) {
                continue;
            }
            String rest = URLDecoder.decode(path.substring(e.getKey().length()), "UTF-8");
            Resource file;
            synchronized (store) {
                file = ex.getRequestMethod().equals("GET") ? e.getValue().get(rest) : null;
            }
            log(ex.getRequestMethod() + " " + path + (file == null ? " (not found)" : ""));
            if (file == null) {
                reply(ex, 404, error("Not found: " + path));
                return true;
            }
            ex.getResponseHeaders().set("Content-Type", file.type);
            ex.sendResponseHeaders(200, file.bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(file.bytes);
            }
            return true;
        }
        return false;
    }

    private static JsonObject error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        body.addProperty("error_msg", message);
        body.addProperty("data", "");
        return body;
    }

    private static void reply(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String describe(Request req) {
        Map<String, String> shown = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            boolean secret = e.getKey().toLowerCase().contains("password");
            shown.put(e.getKey(), secret ? "***" : e.getValue());
        }
        for (FilePart f : req.files.values()) {
            shown.put(f.name, "<file " + f.filename + ", " + f.bytes.length + " bytes>");
        }
        return shown.toString();
    }

    // ---- request parsing ----

    private static void readParams(HttpExchange ex, Request req) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, req.params);
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (type.toLowerCase().startsWith("multipart/form-data") && boundary.find()) {
            parseMultipart(body, boundary.group(1), req);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Splits a multipart/form-data body: parts with a filename go to files, others to params. */
    static void parseMultipart(byte[] body, String boundary, Request req) {
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        Pattern nameP = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"");
        Pattern fileP = Pattern.compile("(?i)filename=\"([^\"]*)\"");
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= data.length || (data[start] == '-' && data[start + 1] == '-')) {
                break;
            }
            start = indexOf(data, new byte[] {'\n'}, start) + 1;
            int end = indexOf(data, delim, start);
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (end < 0 || headEnd < 0 || headEnd > end) {
                break;
            }
            String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(data, headEnd + 4, end);
            Matcher name = nameP.matcher(head);
            Matcher file = fileP.matcher(head);
            if (name.find()) {
                if (file.find()) {
                    req.files.put(name.group(1), new FilePart(name.group(1), file.group(1), content));
                } else {
                    req.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = end;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
