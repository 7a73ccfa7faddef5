/*
 * Pairs a RackDao shelf row with the same cartoon's ReadPositionDao entry; cartoonReadBean can be
 * null, since findByCartoonId returns null when nothing is stored.
 */
package com.solnevex.wccomic.model;

import com.solnevex.wccomic.db.bean.RackBean;
import com.solnevex.wccomic.db.bean.ReadPositionBean;

/**
 * A shelf cartoon with its read position.
 */
public class LocalRackBean {
    public RackBean rackBean;
    public ReadPositionBean cartoonReadBean;

    public LocalRackBean(RackBean rackBean, ReadPositionBean cartoonReadBean) {
        this.rackBean = rackBean;
        this.cartoonReadBean = cartoonReadBean;
    }
}
