package com.solnevex.wccomic.util;

import java.util.List;

/**
 * SQL for CartoonDbHelper: an _id key plus one TEXT column per name. TEXT affinity keeps the DAOs'
 * string arguments (e.g. jifen_type=?"1") matching values put as ints.
 */
public class TableSqlHelper {

    public static String buildCreateTableSql(String table, List<String> columns) {
        StringBuilder sql = new StringBuilder("create table if not exists " + table + " (_id integer primary key autoincrement");
        for (String column : columns) {
            sql.append(", ").append(column).append(" text");
        }
        return sql.append(")").toString();
    }

    public static String buildDropTableSql(String table) {
        return "drop table if exists " + table;
    }
}
