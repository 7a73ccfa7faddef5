/*
 * Copies a string to the system clipboard, fetching the ClipboardManager from the application
 * instance on each call rather than from a caller's context.
 */
package com.solnevex.wccomic.util;

import android.content.ClipboardManager;
import android.content.Context;

import com.solnevex.wccomic.base.BaseApplication;

/**
 * 剪切板操作
 */

public class ClipboardUtil {
    /**
     * 获取系统剪切板
     */
    public static ClipboardManager getClipboardManager() {
        return (ClipboardManager) BaseApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * 复制内容到剪切板
     *
     * @param copyStr
     */
    public static void copyToClipboard(String copyStr) {
        getClipboardManager().setText(copyStr);
    }
}
