package com.solnevex.wccomic.model;

/**
 * A Facebook user's profile and access token.
 */
public class FBInfoBean {
    public String id;
    public String token;
    public String first_name;
    public String last_name;
    public String name;
    public String birthday;
    public String updated_time;
    public String email;
    public String gender;
    public String picture;
}
