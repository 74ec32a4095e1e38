/*
 * Opens the province/city database, creates both tables if absent, and fills them from the asset
 * file in one transaction only when the provinces table is empty.
 */
package com.dorbelia.tma.goodsfd.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 省市数据库：provinces(_id, name) 与 citys(_id, name, province_id)，
 * 首次使用时由 assets/china_cities.txt（每行 "省名:市1,市2,..."）建表并填充。
 */
public class DbManager {

    public static final String DB_NAME = "china_cities.db";
    public static final String DATA_FILE = "china_cities.txt";

    /**
     * keepOpen 为 false 时准备好数据后即关闭数据库。
     */
    public static synchronized SQLiteDatabase init_db(Context context, boolean keepOpen) {
        // The method is synchronized, so two first-time callers can't both see zero provinces and
        // insert the data twice.
        SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        db.execSQL("create table if not exists provinces (_id integer primary key, name text)");
        db.execSQL("create table if not exists citys (_id integer primary key autoincrement, name text, province_id integer)");
        Cursor cursor = db.rawQuery("select count(*) from provinces", null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        // Only emptiness of provinces decides filling; a failed fill rolls back, leaves it empty,
        // and is retried on the next call.
        if (count == 0) {
            fill(context, db);
        }
        // With keepOpen false the returned handle is already closed, so it can't be queried.
        if (!keepOpen) {
            db.close();
        }
        return db;
    }

    private static void fill(Context context, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(DATA_FILE), "UTF-8"));
            String line;
            // Province ids are assigned 1, 2, 3 and so on in file order and linked to cities
            // through province_id; they are not read from the file.
            int provinceId = 0;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int split = line.indexOf(':');
                // Lines with no colon, or one at position 0, are skipped and don't use up an id.
                if (split <= 0) {
                    continue;
                }
                provinceId++;
                ContentValues province = new ContentValues();
                province.put("_id", provinceId);
                province.put("name", line.substring(0, split));
                db.insert("provinces", null, province);
                // Example: "A:b, ,c" gives province A with cities b and c; blank entries,
                // including the single empty one from "A:", are dropped.
                for (String city : line.substring(split + 1).split(",")) {
                    if (city.trim().length() == 0) {
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    values.put("name", city.trim());
                    values.put("province_id", provinceId);
                    db.insert("citys", null, values);
                }
            }
            reader.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
