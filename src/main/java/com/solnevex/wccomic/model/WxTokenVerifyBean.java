package com.solnevex.wccomic.model;

/**
 * WeChat's token-check reply; errcode 0 = valid.
 */
public class WxTokenVerifyBean {
    public int errcode;
}
