/*
 * Stores the shelf as rows of cartoon id, cartoon JSON and read time, and reads them back as
 * RackBean lists ordered by read time, newest first. Every read goes through query, which builds
 * each RackBean from the columns in COLUMNS order. Writes build ContentValues directly: insert
 * keeps the caller's readTime, while update replaces it with the clock.
 */
package com.solnevex.wccomic.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solnevex.wccomic.db.CartoonDbHelper;
import com.solnevex.wccomic.db.bean.RackBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf, table_cartoon_rack, newest cartoon_read_time first. Like CollectDao, each method opens
 * and closes the database.
 */
public class RackDao {
    private static final String TABLE = "table_cartoon_rack";
    /**
     * Order matters: query reads index 0 as the id, 1 as the content and 2 as the read time.
     */
    private static final String[] COLUMNS = {"cartoon_id", "cartoon_content", "cartoon_read_time"};
    private CartoonDbHelper helper;

    public RackDao(Context context) {
        helper = new CartoonDbHelper(context);
    }

    /**
     * Returns null when the cartoon is not on the shelf.
     */
    public RackBean findByCartoonId(String cartoonId) {
        // If several rows share the id, the newest-first ordering makes the first one the row with
        // the latest read time.
        List<RackBean> result = query("cartoon_id=?", new String[]{cartoonId}, null);
        // A cartoon that is not on the shelf gives an empty list, which becomes null here.
        return result.isEmpty() ? null : result.get(0);
    }

    public List<RackBean> queryAll() {
        return query(null, null, null);
    }

    public List<RackBean> queryPage(int limit, int offset) {
        // Uses SQLite's "offset,limit" form: limit 20 and offset 40 build "40,20", the 41st to
        // 60th newest rows.
        return query(null, null, offset + "," + limit);
    }

    public void insert(RackBean bean) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("cartoon_id", bean.cartoonId);
        values.put("cartoon_content", bean.cartoonContent);
        values.put("cartoon_read_time", bean.readTime);
        // Does not look for an existing row with this id, and stores the bean's readTime exactly
        // as given.
        db.insert(TABLE, null, values);
        db.close();
    }

    /**
     * Stores the content and stamps the row with the current time, which moves it to the top.
     */
    public void update(RackBean bean) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("cartoon_content", bean.cartoonContent);
        // Writes milliseconds as a decimal string, the same form RackBean documents for readTime.
        values.put("cartoon_read_time", "" + System.currentTimeMillis());
        // Matches on the id alone; if no row has that id, nothing changes and no row is added.
        db.update(TABLE, values, "cartoon_id=?", new String[]{bean.cartoonId});
        db.close();
    }

    public void deleteByCartoonId(String cartoonId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(TABLE, "cartoon_id=?", new String[]{cartoonId});
        db.close();
    }

    public void deleteAll() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // A null where-clause removes every row.
        db.delete(TABLE, null, null);
        db.close();
    }

    private List<RackBean> query(String selection, String[] args, String limit) {
        List<RackBean> result = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        // A null selection matches every row, and a null limit returns all matching rows.
        Cursor cursor = db.query(TABLE, COLUMNS, selection, args, null, null, "cartoon_read_time desc", limit);
        while (cursor.moveToNext()) {
            result.add(new RackBean(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }
        // The cursor is closed before the database, after every row has been copied into a
        // RackBean.
        cursor.close();
        db.close();
        return result;
    }
}
