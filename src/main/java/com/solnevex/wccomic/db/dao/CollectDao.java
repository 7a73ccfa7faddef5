/*
 * Reads and writes the collected-items table, mapping each row to CollectListRecord.Result. Each
 * method gets the database from its own helper, runs one query, insert, update or delete, and
 * closes the database before returning, so no cursor or connection is kept between calls. Both
 * listings sort by cartoon_read_time descending; addCollect and updateCollect set that column to
 * the current millisecond clock, so recently added or updated items come first.
 */
package com.solnevex.wccomic.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solnevex.wccomic.db.CartoonDbHelper;
import com.solnevex.wccomic.model.record.CollectListRecord;

import java.util.ArrayList;

public class CollectDao {
    private CartoonDbHelper helper;

    public CollectDao(Context context) {
        helper = new CartoonDbHelper(context);
    }

    public ArrayList<CollectListRecord.Result> getCollectList() {
        ArrayList<CollectListRecord.Result> results = new ArrayList<>();
        // If the database reports it is not open, the query is skipped and an empty list is
        // returned.
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query("table_cartoon_collect_info", new String[]{
                    "cartoon_id",
                    "cartoon_name",
                    "cartoon_cover",
                    "cartoon_articlename",
                    "cartoon_totals",
                    "cartoon_position",
                    "cartoon_read_time",
            }, null, null, null, null, "cartoon_read_time desc");
            while (cursor.moveToNext()) {
                // Only columns 0 to 5 reach the Result: cartoon_read_time at index 6 is selected
                // for nothing but the ordering, and totals and position are read as ints.
                results.add(new CollectListRecord.Result(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getInt(4), cursor.getInt(5)));
            }
            cursor.close();
            db.close();
        }
        return results;
    }
    /**
     * Same mapping as getCollectList, one page at a time; an empty list means the offset is past
     * the last row.
     */
    public ArrayList<CollectListRecord.Result> getCollectPage(int limit, int offset) {
        ArrayList<CollectListRecord.Result> results = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query("table_cartoon_collect_info", new String[]{
                    "cartoon_id",
                    "cartoon_name",
                    "cartoon_cover",
                    "cartoon_articlename",
                    "cartoon_totals",
                    "cartoon_position",
                    "cartoon_read_time",
            }, null, null, null, null, "cartoon_read_time desc", offset + "," + limit);
            while (cursor.moveToNext()) {
                results.add(new CollectListRecord.Result(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getInt(4), cursor.getInt(5)));
            }
            cursor.close();
            db.close();
        }
        return results;
    }

    /**
     * Inserts a new row without checking for an existing cartoon_id, so calling it twice for one
     * id stores two rows; isCollected can detect an existing row beforehand. The return value only
     * says whether the database was open; the row id from insert is not examined.
     */
    public boolean addCollect(CollectListRecord.Result record) {
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean isOpen = db.isOpen();
        if (isOpen) {
            ContentValues values = new ContentValues();
            values.put("cartoon_id", record.cartoonId);
            values.put("cartoon_name", record.name);
            values.put("cartoon_cover", record.cover);
            values.put("cartoon_articlename", record.articleName);
            values.put("cartoon_totals", record.totals);
            values.put("cartoon_position", record.position);
            // The read time is stored as the decimal string of the millisecond clock, and this is
            // the value the listings sort on.
            values.put("cartoon_read_time", "" + System.currentTimeMillis());

            db.insert("table_cartoon_collect_info", null, values);
            db.close();
        }
        return isOpen;
    }

    /**
     * Returns true when at least one row has this cartoon_id. Only cartoon_name is selected
     * because just the existence of a row matters.
     */
    public boolean isCollected(String cartoonId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean isOpen = db.isOpen();
        boolean result = false;
        if (isOpen) {
            Cursor cursor = db.query("table_cartoon_collect_info", new String[]{"cartoon_name"},
                    "cartoon_id=?", new String[]{cartoonId}, null, null, null);
            result = cursor.moveToNext();
            cursor.close();
            db.close();
        }
        return result;
    }

    /**
     * Returns null when no row matches or the database is not open; if duplicates exist, the first
     * row the cursor yields is used.
     */
    public CollectListRecord.Result getCollect(String cartoonId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        CollectListRecord.Result result = null;
        if (db.isOpen()) {
            Cursor cursor = db.query("table_cartoon_collect_info", new String[]{
                            "cartoon_name",
                            "cartoon_cover",
                            "cartoon_articlename",
                            "cartoon_totals",
                            "cartoon_position",
                            "cartoon_read_time",
                    },
                    "cartoon_id=?", new String[]{cartoonId}, null, null, null);
            if (cursor.moveToNext()) {
                // Column indexes are shifted down by one compared with getCollectList, because
                // cartoon_id is not selected; the argument fills that slot instead. The read time
                // at index 5 is not passed on.
                result = new CollectListRecord.Result(cartoonId,
                        cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getInt(3), cursor.getInt(4));
            }
            cursor.close();
            db.close();
        }
        return result;
    }

    /**
     * Rewrites every column of the rows matching record.cartoonId and refreshes the read time,
     * which moves the item to the top of both listings. If no row matches, nothing is written and
     * no row is created.
     */
    public void updateCollect(CollectListRecord.Result record){
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("cartoon_id", record.cartoonId);
            values.put("cartoon_name", record.name);
            values.put("cartoon_cover", record.cover);
            values.put("cartoon_articlename", record.articleName);
            values.put("cartoon_totals", record.totals);
            values.put("cartoon_position", record.position);
            values.put("cartoon_read_time", "" + System.currentTimeMillis());
            db.update("table_cartoon_collect_info", values, "cartoon_id=?", new String[]{record.cartoonId});
        }
        db.close();

    }

    /**
     * Deletes every row with this id, so duplicates left by repeated addCollect calls are removed
     * together. The synchronized lock covers only this CollectDao instance.
     */
    public synchronized void removeCollect(String cartoonId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete("table_cartoon_collect_info", "cartoon_id=?", new String[]{cartoonId});
            db.close();
        }
    }
}
