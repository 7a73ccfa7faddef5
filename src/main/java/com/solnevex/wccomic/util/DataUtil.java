package com.solnevex.wccomic.util;

import android.app.Activity;
import android.content.Intent;

import com.solnevex.wccomic.WebActivity;
import com.solnevex.wccomic.model.record.BannerListRecord;

import java.util.ArrayList;
import java.util.List;

public class DataUtil {

    /**
     * The banners that can be shown, in a new list the caller may add to.
     */
    public static List<BannerListRecord.Result> filterBanners(List<BannerListRecord.Result> banners) {
        List<BannerListRecord.Result> result = new ArrayList<>();
        for (BannerListRecord.Result banner : banners) {
            if (banner != null) {
                result.add(banner);
            }
        }
        return result;
    }

    /** Opens a banner's web page in WebActivity. */
    public static void openUrl(Activity activity, String url) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }
}
