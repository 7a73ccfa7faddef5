package com.solnevex.wccomic.model;

/**
 * A row of a local shelf list: type says what object holds.
 */
public class LocalItem {
    public int type;
    public Object object;

    public LocalItem(int type, Object object) {
        this.type = type;
        this.object = object;
    }
}
