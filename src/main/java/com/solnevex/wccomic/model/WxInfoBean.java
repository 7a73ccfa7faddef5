package com.solnevex.wccomic.model;

/**
 * WeChat's user-info reply.
 */
public class WxInfoBean {
    public String nickname;
    public String unionid;
}
