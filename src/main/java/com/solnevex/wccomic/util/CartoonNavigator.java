package com.solnevex.wccomic.util;

import android.app.Activity;
import android.content.Intent;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.ui.CartoonInfoAndCatalogActivity;

import java.io.Serializable;

public class CartoonNavigator {

    /**
     * Starts cls. extras alternate key and value (String or Integer values, or any Serializable);
     * an odd last element goes in as "result".
     */
    public static void startActivity(Activity activity, Class<?> cls, Object... extras) {
        Intent intent = new Intent(activity, cls);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
        }
        if (extras.length % 2 == 1) {
            intent.putExtra("result", (Serializable) extras[extras.length - 1]);
        }
        activity.startActivity(intent);
        animateEnter(activity);
    }

    public static void startForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
        animateEnter(activity);
    }

    /** Opens the comic's detail page; chenrenCode 1 is the adult (HW) source. */
    public static void openCartoon(Activity activity, LastUpdateCartoonListRecord.Result result, int chenrenCode) {
        startActivity(activity, CartoonInfoAndCatalogActivity.class, "chenren_code", chenrenCode, result);
    }

    public static void animateEnter(Activity activity) {
        activity.overridePendingTransition(R.anim.trans_pre_in, R.anim.trans_pre_out);
    }

    /** Closes every open screen. */
    public static void exit(Activity activity) {
        ActivityTracker.finishAll();
    }
}
