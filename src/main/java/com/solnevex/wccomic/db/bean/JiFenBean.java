/*
 * Holds one row of table_jifen; each constructor fills the fields of one kind of row and leaves
 * the rest at null or 0.
 */
package com.solnevex.wccomic.db.bean;

/**
 * A row of table_jifen: jifen_type 1 is a gain (jifen_get_count), 2 a payment (jifen_pay_count).
 */
public class JiFenBean {
    public String cartoonId;
    public String cartoon_articleid;
    public int jifen_type;
    public String jifen_time;
    public int jifen_get_count;
    public int jifen_pay_count;
    public String jifen_leixing;

    /**
     * Sets jifen_get_count; cartoonId and cartoon_articleid stay null and jifen_pay_count stays 0,
     * the shape of a jifen_type 1 row.
     */
    public JiFenBean(int jifen_type, String jifen_time, int jifen_get_count, String jifen_leixing) {
        this.jifen_type = jifen_type;
        this.jifen_time = jifen_time;
        this.jifen_get_count = jifen_get_count;
        this.jifen_leixing = jifen_leixing;
    }

    /**
     * Ties jifen_pay_count to a cartoon and an article; jifen_get_count stays 0.
     */
    public JiFenBean(String cartoonId, String cartoon_articleid, int jifen_type, String jifen_time,
                     int jifen_pay_count, String jifen_leixing) {
        this.cartoonId = cartoonId;
        this.cartoon_articleid = cartoon_articleid;
        this.jifen_type = jifen_type;
        this.jifen_time = jifen_time;
        this.jifen_pay_count = jifen_pay_count;
        this.jifen_leixing = jifen_leixing;
    }
}
