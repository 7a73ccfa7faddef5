/*
 * Decides whether ad-free status is in effect from two values kept in PrefUtil: a millisecond
 * expiry under date_noad, and a JSON gold_info record whose task progress carries a VIP expiry
 * string. isNoAdActive combines both checks, and the watch-ad limit checks read the same JSON
 * record's task config. Every check re-reads and re-parses preferences on each call, so nothing is
 * cached here.
 */
package com.solnevex.wccomic.util;

import android.text.TextUtils;

import com.solnevex.wccomic.model.record.GoldInfoRecord;
import com.solnevex.wccomic.util.json.GsonHolder;

public class NoAdVipUtils {
    public static void init() {
    }

    /**
     * When parsing fails, the Date built beforehand is kept, so the result is the moment of the
     * call. A caller comparing it with a later now() therefore sees it as already past.
     */
    public static long parseDateToMillis(String dateStr, String format) {
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(format, java.util.Locale.getDefault());
        java.util.Date date = new java.util.Date();
        try {
            date = sdf.parse(dateStr);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    public static boolean isNoAdByDate() {
        return isNoAdDateValid();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /**
     * The expiry must be strictly later than now, so an expiry equal to the current millisecond
     * counts as expired.
     */
    private static boolean isAfterNow(long time) {
        return now() < time;
    }

    /**
     * A null record from Gson or an empty expiry string both mean inactive. Otherwise the expiry
     * is parsed as yyyy-MM-dd HH:mm:ss in the default locale and must still lie in the future.
     */
    public static boolean isNoAdVipActive() {
        String goldJson = PrefUtil.getString("gold_info");
        GoldInfoRecord goldInfoRecord = GsonHolder.getGson().fromJson(goldJson, GoldInfoRecord.class);
        boolean flag = false;
        if (goldInfoRecord == null) {
            flag = false;
        } else if (TextUtils.isEmpty(goldInfoRecord.taskProgress.noAdVipExipreDate)) {
            flag = false;
        } else {
            long exipreDate = parseDateToMillis(goldInfoRecord.taskProgress.noAdVipExipreDate, "yyyy-MM-dd HH:mm:ss");
            flag = isAfterNow(exipreDate);
        }
        return flag;
    }

    public static boolean isNoAdActive() {
        // The date check runs first, so the JSON record is parsed only when date_noad holds no
        // future expiry.
        boolean flag = isNoAdByDate() || isNoAdVipActive();

        return flag;
    }

    private static boolean isNoAdDateValid() {
        long expiredMs = PrefUtil.getLong("date_noad");
        // A stored value 1000 ms ahead gives 1000 > 0, which is active; any value at or before now
        // gives false.
        boolean flag = expiredMs - System.currentTimeMillis() > 0;
        return flag;
    }

    /**
     * A watchAdTimeslimit of -1 or below returns false, any value of 0 or above returns true, and
     * a missing record returns false.
     */
    public static boolean hasWatchAdTimeLimit() {
        String goldJson = PrefUtil.getString("gold_info");
        GoldInfoRecord goldInfoRecord = GsonHolder.getGson().fromJson(goldJson, GoldInfoRecord.class);
        if (goldInfoRecord == null) {
            return false;
        } else if (goldInfoRecord.taskConfig.watchAdTimeslimit > -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Performs the same check as hasWatchAdTimeLimit on a fresh read of gold_info.
     */
    public static boolean hasWatchAdTimeLimitFlag() {
        String goldJson = PrefUtil.getString("gold_info");
        GoldInfoRecord goldInfoRecord = GsonHolder.getGson().fromJson(goldJson, GoldInfoRecord.class);
        if (goldInfoRecord == null) {
            return false;
        } else if (goldInfoRecord.taskConfig.watchAdTimeslimit > -1) {
            return true;
        } else {
            return false;
        }
    }
}
