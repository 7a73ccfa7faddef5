package com.solnevex.wccomic.model;

/**
 * One page picture of a chapter in the reader; also what a read position is saved from.
 */
public class CartoonPicItem {
    public String cartoonId;
    public String articleId;
    public String articleName;
    public String currentPicUrl;
    /** chapter index */
    public int currentIndex;
    /** page within the chapter, from 1 */
    public int picIndex;
    /** pages in the chapter */
    public int picCount;
    /** chapter count when read */
    public String totalCounts;
    public int chenRenCode;

    public CartoonPicItem(String cartoonId, String articleId, String articleName, String currentPicUrl, int currentIndex,
                          int picIndex, int picCount, String totalCounts, int chenRenCode) {
        this.cartoonId = cartoonId;
        this.articleId = articleId;
        this.articleName = articleName;
        this.currentPicUrl = currentPicUrl;
        this.currentIndex = currentIndex;
        this.picIndex = picIndex;
        this.picCount = picCount;
        this.totalCounts = totalCounts;
        this.chenRenCode = chenRenCode;
    }
}
