/*
 * Reads area rows from the cf_city table of the shared city database and turns each one into an
 * AreaBean. Every query gets the readable database through the singleton helper and walks the
 * cursor row by row. It skips rows whose subtitle is null or empty, closes the cursor and returns
 * a new list, which is empty when nothing matches. Because the helper is shared, release closes
 * the database for every CityDao at once.
 */
package com.cf.driverstudent.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cf.driverstudent.util.LogUtil;

import java.util.ArrayList;

/**
 * 访问数据的类
 */
public class CityDao {

    /**
     * Process-wide helper from CityDbOpenHelper.getInstance; this object does not own it alone.
     */
    private CityDbOpenHelper dbHelper;

    public CityDao(Context context) {
        dbHelper = CityDbOpenHelper.getInstance(context);
    }

    /**
     * 查询所有的省份的信息
     */
    public ArrayList<AreaBean> getAllProvince() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<AreaBean> areaBeans = new ArrayList<>();
        // Level 1 marks provinces, as described on AreaBean.level.
        String sqlWhere = "SELECT id, pid, subtitle,level FROM 'cf_city' WHERE level = 1";
        Cursor cursor = db.rawQuery(sqlWhere, null);
        while (cursor.moveToNext()) {
            // Columns are looked up by name, so the order of the SELECT list does not matter.
            long id = cursor.getLong(cursor.getColumnIndex("id"));
            long pid = cursor.getLong(cursor.getColumnIndex("pid"));
            long level = cursor.getLong(cursor.getColumnIndex("level"));
            String subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
            AreaBean areaBean = new AreaBean(id, pid, level, subtitle);
            // A row with a null or empty subtitle is dropped, so the list can be shorter than the
            // number of matched rows.
            if (!TextUtils.isEmpty(subtitle)) {
                areaBeans.add(areaBean);
            }
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return areaBeans;
    }

    public ArrayList<AreaBean> getAllCity() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<AreaBean> areaBeans = new ArrayList<>();
        // Level 2 marks prefecture-level cities, with no filter on parent, so the cities of all
        // provinces come back in one list.
        String sqlWhere = "SELECT id, pid, subtitle,level FROM 'cf_city' WHERE level = 2";
        Cursor cursor = db.rawQuery(sqlWhere, null);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("id"));
            long pid = cursor.getLong(cursor.getColumnIndex("pid"));
            long level = cursor.getLong(cursor.getColumnIndex("level"));
            String subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
            AreaBean areaBean = new AreaBean(id, pid, level, subtitle);
            if (!TextUtils.isEmpty(subtitle)) {
                areaBeans.add(areaBean);
            }
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return areaBeans;
    }

    /**
     * 根据id查询某个省份或者市下的城区
     */
    public ArrayList<AreaBean> getAreaWithPid(String patentId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<AreaBean> areaBeans = new ArrayList<>();
        // Matches rows whose pid equals the argument, so passing a province's id lists its direct
        // children.
        String sqlWhere = "SELECT id, pid, subtitle,level FROM 'cf_city' WHERE pid = ?";
        // The id is bound as a text parameter; a null argument is sent as the text "null" through
        // String.valueOf.
        Cursor cursor = db.rawQuery(sqlWhere, new String[]{String.valueOf(patentId)});
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("id"));
            long pid = cursor.getLong(cursor.getColumnIndex("pid"));
            long level = cursor.getLong(cursor.getColumnIndex("level"));
            String subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
            AreaBean areaBean = new AreaBean(id, pid, level, subtitle);
            if (!TextUtils.isEmpty(subtitle)) {
                areaBeans.add(areaBean);
            }
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return areaBeans;
    }

    public ArrayList<AreaBean> getCityWithName(String cityName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<AreaBean> areaBeans = new ArrayList<>();
        // Filters on the title column, which is not selected, so callers match on title but read
        // subtitle from the result; only level-2 rows qualify.
        String sqlWhere = "SELECT id, pid, subtitle,level FROM 'cf_city' WHERE title = ? and level = 2";
        Cursor cursor = db.rawQuery(sqlWhere, new String[]{String.valueOf(cityName)});
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("id"));
            long pid = cursor.getLong(cursor.getColumnIndex("pid"));
            long level = cursor.getLong(cursor.getColumnIndex("level"));
            String subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
            AreaBean areaBean = new AreaBean(id, pid, level, subtitle);
            if (!TextUtils.isEmpty(subtitle)) {
                areaBeans.add(areaBean);
            }
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return areaBeans;
    }
    public ArrayList<AreaBean> getCityWithId(String withId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<AreaBean> areaBeans = new ArrayList<>();
        // Looks up an area by its own id, so the list holds at most one entry when ids are unique.
        String sqlWhere = "SELECT id, pid, subtitle,level FROM 'cf_city' WHERE id = ?";
        LogUtil.d(withId + "aihsdiohaosi");
        Cursor cursor = db.rawQuery(sqlWhere, new String[]{String.valueOf(withId)});
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("id"));
            long pid = cursor.getLong(cursor.getColumnIndex("pid"));
            long level = cursor.getLong(cursor.getColumnIndex("level"));
            String subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
            AreaBean areaBean = new AreaBean(id, pid, level, subtitle);
            if (!TextUtils.isEmpty(subtitle)) {
                areaBeans.add(areaBean);
            }
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return areaBeans;
    }
    /**
     * Closes the database held by the shared helper; a later query on any CityDao reopens it
     * through getReadableDatabase.
     */
    public void release() {
        dbHelper.close();
    }
}
