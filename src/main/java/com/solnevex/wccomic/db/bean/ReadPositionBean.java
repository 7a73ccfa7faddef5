/*
 * Holds a cartoon's saved chapter position as ReadPositionDao.findByCartoonId reads it back.
 */
package com.solnevex.wccomic.db.bean;

/**
 * A row of table_cartoon_read_position.
 */
public class ReadPositionBean {
    public String cartoonId;
    public String articleId;
    public String articleName;
    public int currentIndex;
    public String totalCounts;
    public int chenRenCode;
}
