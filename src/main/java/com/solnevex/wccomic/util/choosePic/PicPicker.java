/*
 * Starts the system image picker for an activity and returns nothing itself. pickImages and
 * pickWithCrop both build their request through pickIntent, and the chosen image arrives later in
 * that activity's onActivityResult under the caller's request code. The single instance holds no
 * state.
 */
package com.solnevex.wccomic.util.choosePic;

import android.app.Activity;
import android.content.Intent;

import com.solnevex.wccomic.util.choosePic.options.CropOptions;
import com.solnevex.wccomic.util.choosePic.options.PicOptions;

/**
 * Picks images with the system picker; the result comes to the activity's onActivityResult with
 * the given request code. Cropping asks the gallery's crop extras.
 */
public class PicPicker {
    private static final PicPicker instance = new PicPicker();

    public static PicPicker getInstance() {
        return instance;
    }

    public void pickImages(Activity activity, PicOptions options, int requestCode) {
        // options.cropOptions is read without a null check. PicOptions starts it as an empty
        // CropOptions, so when no crop was set needCrop is false and no crop extras are added.
        Intent intent = pickIntent(options.cropOptions);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, options.multiSelect);
        // The chooser shows options.title as its heading; pickWithCrop uses neither the chooser
        // nor the multiple-selection extra.
        activity.startActivityForResult(Intent.createChooser(intent, options.title), requestCode);
    }

    public void pickWithCrop(Activity activity, CropOptions options, int requestCode) {
        activity.startActivityForResult(pickIntent(options), requestCode);
    }

    private Intent pickIntent(CropOptions crop) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (crop.needCrop) {
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", crop.aspectX);
            intent.putExtra("aspectY", crop.aspectY);
            intent.putExtra("outputX", crop.outputX);
            intent.putExtra("outputY", crop.outputY);
            intent.putExtra("return-data", true);
        }
        return intent;
    }
}
