/*
 * Defines the local SQLite schema that the DAOs read and write, through SQLiteOpenHelper. There
 * are seven tables: search history, read positions, bookshelf, sign-ins, read counts, collected
 * items and points records, each built by TableSqlHelper from a table name and a column list.
 * onCreate runs when the database file is first created. onUpgrade runs when the stored version is
 * below the one passed to the constructor; it drops every table and recreates it with the same
 * statements, so existing rows are lost on each version bump.
 */
package com.solnevex.wccomic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solnevex.wccomic.util.TableSqlHelper;

import java.util.Arrays;
import java.util.Collections;

public class CartoonDbHelper extends SQLiteOpenHelper {
    public CartoonDbHelper(Context context) {
        // The database file name and schema version 12 are fixed here, and the null argument means
        // the default cursor factory is used. Raising the version makes onUpgrade wipe all seven
        // tables on installed copies; lowering it hits SQLiteOpenHelper's default onDowngrade,
        // which throws.
        super(context, "cartoon.db", null, 12);
    }

    /**
     * Called by the framework the first time getWritableDatabase finds no database file. Table and
     * column names here must match the literal strings the DAOs query, for example the seven
     * table_cartoon_collect_info columns that CollectDao selects.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 搜索记录表
        db.execSQL(TableSqlHelper.buildCreateTableSql("search_history", Arrays.asList("search_content",
                "search_content_time", "search_content_create_time", "search_count")));
        // 阅读记录表
        db.execSQL(TableSqlHelper.buildCreateTableSql("table_cartoon_read_position", Arrays.asList("cartoon_id",
                "article_id", "article_name", "current_index",
                "total_counts", "chenren_code")));
        // 书架表
        db.execSQL(TableSqlHelper.buildCreateTableSql("table_cartoon_rack", Arrays.asList("cartoon_id",
                "cartoon_content", "cartoon_read_time")));
        // 签到表
        db.execSQL(TableSqlHelper.buildCreateTableSql("table_user_sign", Collections.singletonList("column_user_sign_time")));
        // 阅读计数表
        db.execSQL(TableSqlHelper.buildCreateTableSql("table_read_count", Arrays.asList("column_count",
                "column_time")));
        // 收藏列表
        db.execSQL(TableSqlHelper.buildCreateTableSql("table_cartoon_collect_info", Arrays.asList("cartoon_id",
                "cartoon_name", "cartoon_cover", "cartoon_articlename", "cartoon_totals",
                "cartoon_position", "cartoon_read_time")));
        // 积分记录表
        db.execSQL(TableSqlHelper.buildCreateTableSql("table_jifen", Arrays.asList("cartoon_id",
                "cartoon_articleid", "jifen_type", "jifen_time", "jifen_get_count",
                "jifen_pay_count", "jifen_leixing")));
    }

    /**
     * Drops all seven tables whatever oldVersion and newVersion are, then repeats onCreate's
     * statements inline rather than calling onCreate. A schema change therefore has to be made in
     * both methods, or fresh installs and upgraded installs end up with different tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 搜索记录表
        db.execSQL(TableSqlHelper.buildDropTableSql("search_history"));
        // 阅读记录表
        db.execSQL(TableSqlHelper.buildDropTableSql("table_cartoon_read_position"));
        // 书架表
        db.execSQL(TableSqlHelper.buildDropTableSql("table_cartoon_rack"));
        // 签到表
        db.execSQL(TableSqlHelper.buildDropTableSql("table_user_sign"));
        // 阅读计数表
        db.execSQL(TableSqlHelper.buildDropTableSql("table_read_count"));
        // 收藏列表
        db.execSQL(TableSqlHelper.buildDropTableSql("table_cartoon_collect_info"));
        // 积分记录表
        db.execSQL(TableSqlHelper.buildDropTableSql("table_jifen"));

        // 搜索记录表
        db.execSQL(TableSqlHelper.buildCreateTableSql("search_history", Arrays.asList("search_content",
                "search_content_time", "search_content_create_time", "search_count")));
        // 阅读记录表
        db.execSQL(TableSqlHelper.buildCreateTableSql("table_cartoon_read_position", Arrays.asList("cartoon_id",
                "article_id", "article_name", "current_index",
                "total_counts", "chenren_code")));
        // 书架表
        db.execSQL(TableSqlHelper.buildCreateTableSql("table_cartoon_rack", Arrays.asList("cartoon_id",
                "cartoon_content", "cartoon_read_time")));
        // 签到表
        db.execSQL(TableSqlHelper.buildCreateTableSql("table_user_sign", Collections.singletonList("column_user_sign_time")));
        // 阅读计数表
        db.execSQL(TableSqlHelper.buildCreateTableSql("table_read_count", Arrays.asList("column_count",
                "column_time")));
        // 收藏列表
        db.execSQL(TableSqlHelper.buildCreateTableSql("table_cartoon_collect_info", Arrays.asList("cartoon_id",
                "cartoon_name", "cartoon_cover", "cartoon_articlename", "cartoon_totals",
                "cartoon_position", "cartoon_read_time")));
        // 积分记录表
        db.execSQL(TableSqlHelper.buildCreateTableSql("table_jifen", Arrays.asList("cartoon_id",
                "cartoon_articleid", "jifen_type", "jifen_time", "jifen_get_count",
                "jifen_pay_count", "jifen_leixing")));
    }
}
