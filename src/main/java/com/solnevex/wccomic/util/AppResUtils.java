/*
 * Static helpers for screen density, raw asset loading and locale-dependent text conversion.
 * Resources come from either a passed Context or the BaseApplication singleton. Asset bitmaps
 * follow a fixed path: readAssetBytes pulls the whole file, swapHeaderBytes reorders it, and
 * BitmapDecoder decodes the result. The text methods branch on isChineseLocale and hand strings to
 * TextConverter, falling back to the input when conversion throws.
 */
package com.solnevex.wccomic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.lidroid.xutils.bitmap.core.BitmapDecoder;
import com.solnevex.wccomic.base.BaseApplication;
import text.chinese.convert.TextConverter;

import java.io.InputStream;

public class AppResUtils {

    public static float getDensity(){
        return BaseApplication.getInstance().getResources().getDisplayMetrics().density;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
     * + 0.5 = 28.0, so 28.
     */
    public static int dpToPx(int dp) {
        float scale = BaseApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int)((float)dp * scale + 0.5F);
    }

    /**
     * The reordered buffer is what gets decoded, not the asset bytes as read.
     */
    public static Bitmap loadAssetBitmap(Context context, String fileName) {
        return BitmapDecoder.decodeByteArray(swapHeaderBytes(readAssetBytes(context, fileName)));
    }

    /**
     * A null context counts as Chinese. Otherwise both language zh and country CN must match,
     * ignoring case, so zh-TW or zh-HK return false.
     */
    public static boolean isChineseLocale(Context context) {
        if(context == null) {
            return true;
        }
        return context.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("zh") && context.getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("cn");
    }

    // Moves the trailing 200 bytes to the front of the buffer.
    public static byte[] swapHeaderBytes(byte[] data) {
        // The input must hold at least 200 bytes, or the first arraycopy throws. For a 1000-byte
        // array, indices 800..999 land at 0..199 and indices 0..799 shift to 200..999.
        int moveCount = 200;
        byte[] move = new byte[data.length];
        byte[] complete = new byte[data.length];
        System.arraycopy(data, data.length - moveCount, move, 0, moveCount);
        System.arraycopy(data, 0, complete, moveCount, data.length - moveCount);
        System.arraycopy(move, 0, complete, 0, moveCount);
        return complete;
    }

    public static byte[] readAssetBytes(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getResources().getAssets().open(name);
            // The buffer is sized from available() and filled by a single read call. Any exception
            // is printed and turns into a null return, while finally still closes the stream.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Outside zh-CN the text is converted to traditional form. In zh-CN, or when the converter
     * throws, the input comes back unchanged.
     */
    public static String localizeText(Context context, String str) {
        if (isChineseLocale(context)) {
            return str;
        }
        String result;
        try {
            result = TextConverter.getInstance().toTraditional(str);
        } catch (Exception e) {
            result = str;
        }
        return result;
    }

    /**
     * Ignores the context and always attempts the traditional conversion, returning the input if
     * the converter throws.
     */
    public static String localizeTextQuiet(Context context, String str) {
        String result;
        try {
            result = TextConverter.getInstance().toTraditional(str);
        } catch (Exception e) {
            result = str;
        }
        return result;
    }

    /**
     * Uses the same locale gate as localizeText, but converts to simplified form. It logs either
     * the result or the exception at error level under the tag main.
     */
    public static String localizeTextLogged(Context context, String str) {
        if (isChineseLocale(context)) {
            return str;
        }
        String strength;
        try {
            strength = TextConverter.getInstance().toSimplified(str);
            Log.e("main", "setCNText.textnew==" + strength);
        } catch (Exception e) {
            Log.e("main", "setCNText.e==" + e.toString());
            strength = str;
        }
        return strength;
    }

}
