// Stand-in for the app's API server, for tests and the start command: the upload path
// upload/upfile and the files it serves back under GET /uploads/<name> (kept in memory, with
// small PNG images drawn at start for the names seed.json lists under "images").
package apiserver;

import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.FilePart;
import apiserver.ApiServer.Request;
import apiserver.ApiServer.Resource;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class UploadPaths {

    private final DataStore store;
    /** Stored files by name under /uploads/, e.g. {@code seed/school1.png}, {@code 3.jpg}. */
    private final Map<String, byte[]> files = new HashMap<>();
    private ApiServer server;
    private int count;

    UploadPaths(DataStore store) {
        this.store = store;
        JsonArray images = store.seed.has("images") ? store.seed.getAsJsonArray("images") : new JsonArray();
        for (JsonElement e : images) {
            JsonObject image = e.getAsJsonObject();
            int rgb = Integer.parseInt(image.get("color").getAsString().replace("#", ""), 16);
            files.put(image.get("name").getAsString(), png(64, 64, rgb));
        }
    }

    void register(ApiServer server) {
        this.server = server;
        server.on("upload/upfile", this::upfile);
        server.onGet("/uploads/", this::file);
    }

    /** Stores the file part {@code Filedata}; data = {picpath: "/name", showpath: full URL}. */
    private Object upfile(Request req) throws ApiError {
        FilePart part = req.files.get("Filedata");
        if (part == null || part.bytes.length == 0) {
            throw new ApiError("请选择要上传的文件");
        }
        String name;
        do {
            name = (++count) + extension(part);
        } while (files.containsKey(name));
        files.put(name, part.bytes);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("picpath", "/" + name);
        data.put("showpath", url(server.baseUrl(), "/" + name));
        return data;
    }

    private Resource file(String name) {
        byte[] bytes = files.get(name);
        return bytes == null ? null : new Resource(type(bytes), bytes);
    }

    /**
     * A stored image path as a full URL: "" stays "", a URL stays as it is, "/uploads/x" and an
     * upload's picpath "/x" (or "x") become base + "/uploads/x".
     */
    static String url(String base, String stored) {
        if (stored == null || stored.isEmpty() || stored.startsWith("http://") || stored.startsWith("https://")) {
            return stored == null ? "" : stored;
        }
        return base + relative(stored);
    }

    /** A stored image path as a path on the server, "/uploads/x" (what Config.DNS is put before). */
    static String relative(String stored) {
        if (stored == null || stored.isEmpty()) {
            return "";
        }
        int at = stored.indexOf("/uploads/");
        if (at >= 0) {
            return stored.substring(at);
        }
        return "/uploads" + (stored.startsWith("/") ? stored : "/" + stored);
    }

    /** The file name's extension when it is a plain one, else ".jpg". */
    private static String extension(FilePart part) {
        String name = part.filename == null ? "" : part.filename.toLowerCase();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot);
        return ext.matches("\\.[a-z0-9]{1,5}") ? ext : ".jpg";
    }

    /** The content type from the first bytes. */
    private static String type(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "image/gif";
        }
        return "application/octet-stream";
    }

    /** A PNG of one colour: 8-bit RGB, every row filter 0. */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < height; y++) {
                    z.write(0);
                    for (int x = 0; x < width; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(head);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[] {8, 2, 0, 0, 0});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", head.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
