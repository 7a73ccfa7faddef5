/*
 * Requests runtime permissions from an Activity, either sending a system request straight away or
 * showing an explanation dialog from DialogUtil first. requestPermissions routes by list size: one
 * permission goes to requestPermissionWithRationale, several go to requestDeniedPermissions, and
 * an empty list only shows a toast. Both paths cast the Context to Activity, so callers must pass
 * an Activity, and results arrive in that Activity's permission callback under requestCode.
 * hasAllPermissions is a separate check that callers can run before or after a request.
 */
package com.solnevex.wccomic.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请
 */

public class PermissionUtil {

    public static void requestPermissionWithRationale(final Context context, final List<String> permissions,
                                                      final int requestCode, String msg) {
        // Throws ClassCastException if context is not an Activity.
        final Activity activity = (Activity) context;
        // Only the first entry of the list is used. When the system reports that a rationale
        // should be shown, the request goes straight out; otherwise the app's own dialog is shown
        // first.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions.get(0))) {
            ActivityCompat.requestPermissions(activity, new String[]{permissions.get(0)}, requestCode);
        } else {
            DialogUtil.showPermissionDialog(context, msg, "", "", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is closed before acting, so a new request or finish does not
                    // leave it on screen.
                    DialogUtil.dismissPermissionDialog();
                    switch (v.getId()) {
                        // Refusing finishes the calling Activity.
                        case R.id.bt_cancel:
                            ((Activity) context).finish();
                            break;
                        case R.id.bt_ok:
                            ActivityCompat.requestPermissions((Activity) context, new String[]{permissions.get(0)}, requestCode);
                            break;
                    }
                }
            });
        }
    }

    public static void requestPermissions(Context context, List<String> permissions, int requestCode, String msg, PermissionUtil.PermissionCloseListener closeListener) {
        // Exactly one permission takes the rationale path; closeListener is not passed there, so
        // it is never called for a single permission.
        if (permissions.size() == 1) {
            requestPermissionWithRationale(context, permissions, requestCode, msg);
        } else if (permissions.size() > 1) {
            requestDeniedPermissions(context, permissions, requestCode, msg, closeListener);
        } else {
            // With an empty list nothing is requested; only a toast appears.
            Toast.makeText(context, BaseApplication.getInstance().getResources().getString(R.string.emptyquanxian), Toast.LENGTH_SHORT).show();
        }
    }

    private static void addIfDenied(Context context, List<String> deniedPermissionList, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            deniedPermissionList.add(permission);
        }
    }

    /**
     * Returns true for an empty list and stops at the first permission not granted.
     */
    public static boolean hasAllPermissions(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static void requestDeniedPermissions(final Context context, List<String> permissions, final int requestCode, String msg, final PermissionUtil.PermissionCloseListener closeListener) {
        // Collects only the permissions not yet granted, so the system request covers just those.
        final List<String> deniedPermissionList = new ArrayList<>();

        for (String permission : permissions) {
            addIfDenied(context, deniedPermissionList, permission);
        }

        // With at least one denied, the dialog explains first; cancel calls closeListener when one
        // is given, and ok requests only the denied set.
        if (deniedPermissionList.size() > 0) {
            DialogUtil.showPermissionDialog(context, msg, "", "", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogUtil.dismissPermissionDialog();
                    switch (v.getId()) {
                        case R.id.bt_cancel:
                            if (closeListener != null) {
                                closeListener.close();
                            }
                            break;
                        case R.id.bt_ok:
                            ActivityCompat.requestPermissions((Activity) context, deniedPermissionList.toArray(new String[deniedPermissionList.size()]), requestCode);
                            break;
                    }
                }
            });
        } else {
            ActivityCompat.requestPermissions((Activity) context, deniedPermissionList.toArray(new String[deniedPermissionList.size()]), requestCode);
        }
    }

    public interface PermissionCloseListener {
        void close();
    }

}
