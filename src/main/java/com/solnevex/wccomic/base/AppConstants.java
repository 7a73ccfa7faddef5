package com.solnevex.wccomic.base;

public class AppConstants {
    /** Pref keys: how many ads, videos and shares the task page has counted. */
    public static final String KEY_AD_NUMS = "ad_nums";
    public static final String KEY_VIDEO_NUMS = "video_nums";
    public static final String KEY_SHARE_NUMS = "share_nums";

    /** System property naming the one server that takes every request, e.g. http://127.0.0.1:8123 */
    public static final String SERVER_PROPERTY = "wccomic.server";

    /**
     * The url with its scheme, host and port replaced by the server setting; unset, the url as it is.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        int scheme = url.indexOf("://");
        if (server == null || server.isEmpty() || scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }
}
