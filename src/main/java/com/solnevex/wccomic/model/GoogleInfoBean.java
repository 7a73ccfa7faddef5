package com.solnevex.wccomic.model;

/**
 * A Google account's profile and id token; LINE and Twitter fill it too (Twitter adds tokenSecret).
 */
public class GoogleInfoBean {
    public String personName;
    public String personGivenName;
    public String personFamilyName;
    public String personEmail;
    public String personId;
    public String idtoken;
    public String personPhoto;
    public String tokenSecret;
}
