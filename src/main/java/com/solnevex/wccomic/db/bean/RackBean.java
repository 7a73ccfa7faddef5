package com.solnevex.wccomic.db.bean;

/**
 * A row of table_cartoon_rack: cartoonContent is the JSON of a LastUpdateCartoonListRecord.Result,
 * readTime System.currentTimeMillis() as a string.
 */
public class RackBean {
    public String cartoonId;
    public String cartoonContent;
    public String readTime;

    public RackBean() {
    }

    public RackBean(String cartoonId, String cartoonContent, String readTime) {
        this.cartoonId = cartoonId;
        this.cartoonContent = cartoonContent;
        this.readTime = readTime;
    }
}
