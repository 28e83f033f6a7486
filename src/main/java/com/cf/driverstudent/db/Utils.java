package com.cf.driverstudent.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
    private static final String DB_NAME = "city.sqlite";

    /**
     * Copies the city database shipped in assets to the path CityDbOpenHelper opens, marks it
     * with the given database version so the helper takes it as current, and records the copy.
     * A failed copy is not recorded, so the next start tries again.
     */
    public static void copyDataBase(int version, Context context) {
        File target = context.getDatabasePath(DB_NAME);
        target.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(DB_NAME);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            LogUtil.d("city database copy failed: " + e);
            return;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(target.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.setVersion(version);
        db.close();
        ProjectApplication.setDatabaseIsCopy(true);
    }
}
