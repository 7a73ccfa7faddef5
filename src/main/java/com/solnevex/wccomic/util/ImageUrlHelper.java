package com.solnevex.wccomic.util;

import android.content.Context;
import android.text.TextUtils;

import com.solnevex.wccomic.model.record.RouteListRecord;
import com.solnevex.wccomic.util.json.GsonHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Image addresses: the route domains from getRouteDomain.do, and covers kept as paths.
 */
public class ImageUrlHelper {
    private static List<RouteListRecord.Result> routes = new ArrayList<>();

    /** Keeps the routes of a RouteListRecord JSON; "" when there are none. */
    public static void show(Context context, String routesJson) {
        RouteListRecord record = TextUtils.isEmpty(routesJson) ? null
                : GsonHolder.getGson().fromJson(routesJson, RouteListRecord.class);
        routes = record != null && record.routes != null ? record.routes : new ArrayList<>();
    }

    /**
     * A full URL for pic: as it is if it has a host, else under the domain of the route whose
     * routeArea is part (0 main, 1 adult), or of the default route.
     */
    public static String buildImageUrl(Context context, String pic, int part) {
        if (TextUtils.isEmpty(pic) || pic.contains("http")) {
            return pic;
        }
        RouteListRecord.Result chosen = null;
        for (RouteListRecord.Result route : routes) {
            if (route.routeArea == part) {
                chosen = route;
                break;
            }
            if (route.defaultRoute && chosen == null) {
                chosen = route;
            }
        }
        if (chosen == null || TextUtils.isEmpty(chosen.domain)) {
            return pic;
        }
        return chosen.domain + (chosen.domain.endsWith("/") ? "" : "/") + pic;
    }

    /** The path of an image URL without scheme and host, as covers are stored and sent. */
    public static String convert(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl) || !imgUrl.contains("://")) {
            return imgUrl;
        }
        int path = imgUrl.indexOf('/', imgUrl.indexOf("://") + 3);
        return path < 0 ? "" : imgUrl.substring(path + 1);
    }
}
