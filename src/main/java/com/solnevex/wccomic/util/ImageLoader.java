package com.solnevex.wccomic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageRequest;
import com.solnevex.wccomic.base.AppConstants;
import com.solnevex.wccomic.net.request.RequestManager;

public class ImageLoader {

    /**
     * Shows placeholder, then the image at url. source is the route area for a url without host
     * (0 main, 1 adult). A reused view shows only the image it last asked for.
     */
    public static void loadImage(Context context, String url, int placeholder, ImageView view, int source) {
        view.setImageResource(placeholder);
        if (TextUtils.isEmpty(url)) {
            view.setTag(null);
            return;
        }
        String fullUrl = AppConstants.serverUrl(ImageUrlHelper.buildImageUrl(context, url, source));
        view.setTag(fullUrl);
        RequestManager.request(new ImageRequest(fullUrl, bitmap -> {
            if (fullUrl.equals(view.getTag())) {
                view.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, error -> {
        }));
    }
}
