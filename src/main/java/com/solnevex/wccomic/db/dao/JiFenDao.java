/*
 * Stores and lists points records in table_jifen, which holds two kinds of rows told apart by
 * jifen_type: 1 for gains and 2 for payments. Gain rows carry a time, the amount gained and
 * jifen_leixing; payment rows also carry cartoon_id and cartoon_articleid. Each method opens, uses
 * and closes the database on its own, and both listings put the newest jifen_time first.
 */
package com.solnevex.wccomic.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solnevex.wccomic.db.CartoonDbHelper;
import com.solnevex.wccomic.db.bean.JiFenBean;

import java.util.ArrayList;
import java.util.List;

public class JiFenDao {
    private CartoonDbHelper helper;

    public JiFenDao(Context context) {
        helper = new CartoonDbHelper(context);
    }

    /**
     * Lists only rows whose jifen_type is 1, newest jifen_time first; returns an empty list if the
     * database is not open.
     */
    public List<JiFenBean> getGainRecords() {
        List<JiFenBean> result = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query("table_jifen",
                    new String[]{"jifen_time", "jifen_get_count", "jifen_leixing"},
                    "jifen_type=?", new String[]{"1"}, null, null, "jifen_time desc");
            while (cursor.moveToNext()) {
                // The type is passed as the constant 1 because the query filter already guarantees
                // it; the cartoon id fields are not read for gains.
                result.add(new JiFenBean(1, cursor.getString(0), cursor.getInt(1), cursor.getString(2)));
            }
            cursor.close();
            db.close();
        }
        return result;
    }

    /**
     * Writes the bean's jifen_type as given, so the bean must carry 1 for the row to show up in
     * getGainRecords. The cartoon and pay-count columns are left unset, and the return value only
     * says whether the database was open.
     */
    public boolean addGainRecord(JiFenBean bean) {
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean isOpen = db.isOpen();
        if (isOpen) {
            ContentValues values = new ContentValues();
            values.put("jifen_type", bean.jifen_type);
            values.put("jifen_time", bean.jifen_time);
            values.put("jifen_get_count", bean.jifen_get_count);
            values.put("jifen_leixing", bean.jifen_leixing);
            db.insert("table_jifen", null, values);
            db.close();
        }
        return isOpen;
    }

    /**
     * Lists only rows whose jifen_type is 2, newest jifen_time first, including the cartoon and
     * chapter ids each payment was made for.
     */
    public List<JiFenBean> getPayRecords() {
        List<JiFenBean> result = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query("table_jifen",
                    new String[]{"cartoon_id", "cartoon_articleid", "jifen_time",
                            "jifen_pay_count", "jifen_leixing"},
                    "jifen_type=?", new String[]{"2"}, null, null, "jifen_time desc");
            while (cursor.moveToNext()) {
                // The constructor arguments are cartoon id, article id, type 2, time, pay amount
                // and jifen_leixing, matching the selected column order 0 to 4.
                result.add(new JiFenBean(cursor.getString(0), cursor.getString(1), 2,
                        cursor.getString(2), cursor.getInt(3), cursor.getString(4)));
            }
            cursor.close();
            db.close();
        }
        return result;
    }

    /**
     * As with gains, the bean's own jifen_type is stored, so it must be 2 for getPayRecords to
     * return the row. jifen_get_count is left unset, and the return value only reflects whether
     * the database was open.
     */
    public boolean addPayRecord(JiFenBean bean) {
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean isOpen = db.isOpen();
        if (isOpen) {
            ContentValues values = new ContentValues();
            values.put("cartoon_id", bean.cartoonId);
            values.put("cartoon_articleid", bean.cartoon_articleid);
            values.put("jifen_type", bean.jifen_type);
            values.put("jifen_time", bean.jifen_time);
            values.put("jifen_pay_count", bean.jifen_pay_count);
            values.put("jifen_leixing", bean.jifen_leixing);
            db.insert("table_jifen", null, values);
            db.close();
        }
        return isOpen;
    }

}
