// Stand-in for the app's API server, for tests and the start command: its in-memory data,
// seeded from a plain JSON file (seed.json beside this file). Callers synchronize on the store.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class DataStore {

    /** The User fields of every reply that carries a user (strings, "" when unset). */
    static final String[] USER_FIELDS = {"id", "username", "phone", "nickname", "group_id", "incity",
        "dsid", "picpath", "bgpicpath", "city", "gender", "attestation"};

    /** The seed file as loaded; the path modules take their tables from it with {@link #rows}. */
    public final JsonObject seed;
    /** Users: string fields, including {@code password}. */
    public final List<Map<String, String>> users;
    /** Friendships: one row per pair, {@code uid} and {@code fid} (either way round), createtime. */
    public final List<Map<String, String>> friends;

    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Random random = new Random();

    DataStore(JsonObject seed) {
        this.seed = seed;
        this.users = rows("users");
        this.friends = rows("friends");
    }

    /** System property {@code apiserver.seed}, default {@code stubs/apiserver/seed.json}. */
    static String seedPath() {
        return System.getProperty("apiserver.seed", "stubs/apiserver/seed.json");
    }

    /** Loads the seed file; a missing file gives an empty store. */
    static DataStore load(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            ApiServer.log("no seed file at " + file.getAbsolutePath() + ", starting empty");
            return new DataStore(new JsonObject());
        }
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return new DataStore(JsonParser.parseReader(r).getAsJsonObject());
        }
    }

    /** A fresh mutable copy of a seed array of objects; values become strings (nested ones JSON text). */
    public List<Map<String, String>> rows(String name) {
        List<Map<String, String>> rows = new ArrayList<>();
        JsonArray array = seed.has(name) ? seed.getAsJsonArray(name) : new JsonArray();
        for (JsonElement item : array) {
            Map<String, String> row = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : item.getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                String text = v.isJsonPrimitive() ? v.getAsString() : v.toString();
                row.put(e.getKey(), v.isJsonNull() ? "" : text);
            }
            rows.add(row);
        }
        return rows;
    }

    /** The first row whose field equals value, or null. */
    public static Map<String, String> find(List<Map<String, String>> rows, String field, String value) {
        for (Map<String, String> row : rows) {
            if (value.equals(row.get(field))) {
                return row;
            }
        }
        return null;
    }

    /** One more than the largest numeric id of the rows, as a string. */
    public static String nextId(List<Map<String, String>> rows) {
        long max = 0;
        for (Map<String, String> row : rows) {
            try {
                max = Math.max(max, Long.parseLong(row.get("id")));
            } catch (NumberFormatException e) {
                // a non-numeric id takes no part
            }
        }
        return String.valueOf(max + 1);
    }

    /** A user as replies show it: the User fields (never null) plus any extra, without password. */
    public static Map<String, String> userView(Map<String, String> user) {
        Map<String, String> view = new LinkedHashMap<>();
        for (String field : USER_FIELDS) {
            view.put(field, "");
        }
        view.putAll(user);
        view.remove("password");
        return view;
    }

    /** Whether the two users are friends. */
    public boolean areFriends(String a, String b) {
        return friendship(a, b) != null;
    }

    /** The friendship row of the two users (either way round), or null. */
    public Map<String, String> friendship(String a, String b) {
        for (Map<String, String> row : friends) {
            if (a.equals(row.get("uid")) && b.equals(row.get("fid"))
                    || b.equals(row.get("uid")) && a.equals(row.get("fid"))) {
                return row;
            }
        }
        return null;
    }

    /** Issues a new 6-digit code for the phone, replacing any earlier one, and logs it. */
    public String issueCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        lastCodes.put(phone, code);
        ApiServer.log("code for " + phone + ": " + code);
        return code;
    }

    /** Whether code is the phone's unused code. */
    public boolean codeMatches(String phone, String code) {
        return code.equals(codes.get(phone));
    }

    /** Uses the phone's code up. */
    public void useCode(String phone) {
        codes.remove(phone);
    }

    /** The last code issued for the phone (used up or not), or null. */
    public String lastCode(String phone) {
        return lastCodes.get(phone);
    }
}
