package com.solnevex.wccomic.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * Shares a web page to QQ, Qzone and WeChat. shareType 2 is a web page, the only type the callers
 * send; the QQ result comes back through Tencent.onActivityResultData.
 */
public class ShareUtil {

    public static void shareToQq(int shareType, Tencent tencent, IUiListener listener, Activity activity,
                                 String imageUrl, String url, String title, String summary) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", url);
        params.putString("imageUrl", imageUrl);
        tencent.shareToQQ(activity, params, listener);
    }

    public static void shareToQzone(int shareType, Tencent tencent, IUiListener listener, Activity activity,
                                    String imageUrl, String url, String title, String summary) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", url);
        ArrayList<String> images = new ArrayList<>();
        images.add(imageUrl);
        params.putStringArrayList("imageUrl", images);
        tencent.shareToQzone(activity, params, listener);
    }

    /**
     * scene 0 is a chat, 1 Moments. scaleThumb shrinks the thumbnail to 150 px, under WeChat's
     * 32 KB limit; imagePath is for image shares, which the callers don't send.
     */
    public static void shareToWeChat(boolean scaleThumb, int shareType, IWXAPI api, int scene, Activity activity,
                                     Bitmap thumb, String imagePath, String url, String title, String description) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = description;
        if (thumb != null) {
            message.setThumbImage(scaleThumb ? Bitmap.createScaledBitmap(thumb, 150, 150, true) : thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }
}
