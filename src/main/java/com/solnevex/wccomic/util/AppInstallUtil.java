/*
 * Helpers for apps offered in banners: checking and launching an installed package, locating its
 * downloaded APK, keeping its download state under the key download_state plus the package name,
 * and opening the system installer for the file.
 */
package com.solnevex.wccomic.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Banner apps: downloaded by BannerAppService to getApkPath, state kept in the preferences
 * (1 downloading, 2 done, 0 none or failed).
 */
public class AppInstallUtil {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws when the package is not installed, which is read as false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package with no launcher activity gives null and nothing starts.
        if (intent != null) {
            // NEW_TASK lets this start from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static String getApkPath(Context context, String packageName) {
        // The app's own external Downloads folder, e.g. package a.b gives .../a.b.apk.
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), packageName + ".apk").getPath();
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static void setStatus(Context context, int status, String packageName) {
        PrefUtil.put("download_state" + packageName, status);
    }

    public static int getDownloadState(Context context, String packageName) {
        // A package never stored reads as 0, PrefUtil's int default.
        return PrefUtil.getInt("download_state" + packageName);
    }

    /** Opens the installer; from Android 7 the file goes through DownloadProvider. */
    public static void installApk(Context context, String path) {
        File file = new File(path);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".downloadprovider", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; the authority must match a
        // FileProvider declared in the manifest.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
