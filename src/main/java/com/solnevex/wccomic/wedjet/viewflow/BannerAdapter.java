package com.solnevex.wccomic.wedjet.viewflow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solnevex.wccomic.model.record.BannerListRecord;
import com.solnevex.wccomic.util.ImageLoader;

import java.util.List;

/**
 * One width x height picture per banner. The placeholder shows until the banner's image arrives,
 * and stays for a banner without one (the adult-section banner the list adds itself).
 */
public class BannerAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<BannerListRecord.Result> banners;
    private final int width;
    private final int height;
    private final Bitmap placeholder;
    private final int source;

    public BannerAdapter(Activity activity, List<BannerListRecord.Result> banners, int width, int height, Bitmap placeholder) {
        this(activity, banners, width, height, placeholder, 0);
    }

    /**
     * source: the image route area, as ImageLoader takes it (0 main, 1 adult).
     */
    public BannerAdapter(Activity activity, List<BannerListRecord.Result> banners, int width, int height, Bitmap placeholder, int source) {
        this.activity = activity;
        this.banners = banners;
        this.width = width;
        this.height = height;
        this.placeholder = placeholder;
        this.source = source;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object getItem(int position) {
        return banners.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.loadImage(activity, banners.get(position).bannerImgUrl, 0, view, source);
        // The image is delivered later, so the bitmap placeholder set after the request stays until then.
        view.setImageBitmap(placeholder);
        return view;
    }
}
