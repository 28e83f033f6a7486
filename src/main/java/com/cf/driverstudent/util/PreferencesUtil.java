/*
 * Keeps settings in the private preferences file "driverstudent". Objects go through Java
 * serialisation and Base64 text; booleans use SharedPreferences' own boolean type. A caller casts
 * what getPreferences returns to the type it stored.
 */
package com.cf.driverstudent.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The app's preferences. Objects are stored Java-serialised (Base64 text), so a restart reads the
 * same object back; a missing or unreadable one reads as null, and storing null removes it.
 */
public class PreferencesUtil {
    private static final String FILE = "driverstudent";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void setPreferences(Context context, String key, Object value) {
        if (value == null) {
            get(context).edit().remove(key).apply();
            return;
        }
        // A failure such as a value that is not Serializable is only logged, and the stored value
        // stays as it was.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing before toByteArray flushes the stream's buffered bytes into bytes; NO_WRAP
            // keeps the text on one line.
            out.close();
            get(context).edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            LogUtil.d("cannot store " + key + ": " + e);
        }
    }

    public static Object getPreferences(Context context, String key) {
        String text = get(context).getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            // Decodes with the same NO_WRAP flag used when storing.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtil.d("cannot read " + key + ": " + e);
            return null;
        }
    }

    /**
     * Booleans are stored as booleans, so they are read back with getBooleanPreferences, not
     * getPreferences.
     */
    public static void setPreferences(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanPreferences(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }
}
