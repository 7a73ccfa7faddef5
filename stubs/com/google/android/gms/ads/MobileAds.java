// Stand-in for Google Mobile Ads (MobileAds): no ad loads unless a test calls setFill(true).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    static boolean fill;

    /** Test hook: while true, every ad request is filled. */
    public static void setFill(boolean fill) {
        MobileAds.fill = fill;
    }

    public static boolean isFill() {
        return fill;
    }

    public static void initialize(Context context, String appId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
