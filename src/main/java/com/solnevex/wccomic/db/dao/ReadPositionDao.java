/*
 * Saves and restores a reading position per cartoon: insert copies the chapter-level fields of a
 * CartoonPicItem into a row, and findByCartoonId rebuilds a ReadPositionBean from that row. The
 * page-level fields picIndex, picCount and currentPicUrl are not stored, so a restored position
 * names the chapter but not the page.
 */
package com.solnevex.wccomic.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solnevex.wccomic.db.CartoonDbHelper;
import com.solnevex.wccomic.db.bean.ReadPositionBean;
import com.solnevex.wccomic.model.CartoonPicItem;

/**
 * The read position of each cartoon, table_cartoon_read_position: one row per cartoon.
 */
public class ReadPositionDao {
    private static final String TABLE = "table_cartoon_read_position";
    private CartoonDbHelper helper;

    public ReadPositionDao(Context context) {
        helper = new CartoonDbHelper(context);
    }

    /**
     * Stores the position of the item's cartoon, replacing the one stored before.
     */
    public void insert(CartoonPicItem item) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("cartoon_id", item.cartoonId);
        values.put("article_id", item.articleId);
        values.put("article_name", item.articleName);
        values.put("current_index", item.currentIndex);
        // totalCounts is a string and is stored as given; currentIndex and chenRenCode are stored
        // as integers.
        values.put("total_counts", item.totalCounts);
        values.put("chenren_code", item.chenRenCode);
        // Removes any earlier row for this cartoon first, so the insert below leaves one row for
        // the id.
        db.delete(TABLE, "cartoon_id=?", new String[]{item.cartoonId});
        // Runs on the same handle as the delete, after it, so the new values are the only ones
        // kept for this cartoon_id.
        db.insert(TABLE, null, values);
        db.close();
    }

    /**
     * Returns null when no position is stored for the cartoon.
     */
    public ReadPositionBean findByCartoonId(String cartoonId) {
        ReadPositionBean bean = null;
        SQLiteDatabase db = helper.getWritableDatabase();
        // The order of these columns fixes the indexes read below, from 0 for cartoon_id to 5 for
        // chenren_code.
        Cursor cursor = db.query(TABLE, new String[]{"cartoon_id", "article_id", "article_name", "current_index",
                "total_counts", "chenren_code"}, "cartoon_id=?", new String[]{cartoonId}, null, null, null);
        // Reads the first row only; with no row, bean stays null and null is returned.
        if (cursor.moveToNext()) {
            bean = new ReadPositionBean();
            bean.cartoonId = cursor.getString(0);
            bean.articleId = cursor.getString(1);
            bean.articleName = cursor.getString(2);
            bean.currentIndex = cursor.getInt(3);
            bean.totalCounts = cursor.getString(4);
            bean.chenRenCode = cursor.getInt(5);
        }
        cursor.close();
        db.close();
        return bean;
    }

    public void deleteByCartoonId(String cartoonId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(TABLE, "cartoon_id=?", new String[]{cartoonId});
        db.close();
    }

    public void deleteAll() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // A null where-clause clears the positions of every cartoon.
        db.delete(TABLE, null, null);
        db.close();
    }
}
