// Stand-in for afinal's AjaxParams: the string and file parameters of a FinalHttp post.
// Putting a File makes the request multipart/form-data. The package-private accessors are read
// by HttpHandler, which performs the transfer.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
    private final Map<String, String> strings = new LinkedHashMap<String, String>();
    private final Map<String, File> files = new LinkedHashMap<String, File>();

    /** A null key or value is skipped; an empty value is kept. */
    public void put(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        files.remove(key);
        strings.put(key, value);
    }

    /** Marks the request multipart. Throws when the file is missing or cannot be read. */
    public void put(String key, File file) throws FileNotFoundException {
        if (file == null || !file.isFile() || !file.canRead()) {
            throw new FileNotFoundException(file == null ? "null file"
                    : file.getAbsolutePath() + " (no such readable file)");
        }
        if (key == null) {
            return;
        }
        strings.remove(key);
        files.put(key, file);
    }

    /** The string stored under key, or null. */
    public String get(String key) {
        return strings.get(key);
    }

    /** k=v&... of the string params, then each file param as key=its path (for logging). */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : strings.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        for (Map.Entry<String, File> e : files.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue().getPath());
        }
        return sb.toString();
    }

    /** A copy of the string params, in insertion order. */
    Map<String, String> stringParams() {
        return new LinkedHashMap<String, String>(strings);
    }

    /** A copy of the file params, in insertion order; non-empty means multipart. */
    Map<String, File> fileParams() {
        return new LinkedHashMap<String, File>(files);
    }
}
