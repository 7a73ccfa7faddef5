package com.solnevex.wccomic.model;

/**
 * WeChat's access-token reply.
 */
public class WxTokenBean {
    public String access_token;
    public String openid;
}
