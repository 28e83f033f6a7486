/*
 * Singleton SQLiteOpenHelper for city.sqlite; because onCreate and onUpgrade are empty, the
 * cf_city table that CityDao reads must already exist in that file.
 */
package com.cf.driverstudent.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 辅助管理数据库创建和版本更新的帮助类
 */
public class CityDbOpenHelper extends SQLiteOpenHelper {

    private static CityDbOpenHelper instance;

    private static final String DB_NAME = "city.sqlite";
    /**
     * Raising this makes SQLiteOpenHelper call the empty onUpgrade, which only records the new
     * version.
     */
    public static final int VERSION = 2;

    public CityDbOpenHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Keeps the context from the first call; later calls return the same helper and ignore their
     * argument.
     */
    public static CityDbOpenHelper getInstance(Context context) {
        // 防止重复创建
        if (instance == null) {
            instance = new CityDbOpenHelper(context);
        }

        return instance;
    }

    public static void closeDB() {
        if (instance != null) {
            try {
                SQLiteDatabase db = instance.getReadableDatabase();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the instance makes the next getInstance build a fresh helper.
            instance = null;
        }
    }
}
