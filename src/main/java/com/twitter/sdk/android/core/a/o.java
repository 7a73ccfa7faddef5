package com.twitter.sdk.android.core.a;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class o implements Serializable {
    @SerializedName("name")
    public String a;
    @SerializedName("profile_image_url")
    public String b;
    @SerializedName("profile_image_url_https")
    public String c;
}
