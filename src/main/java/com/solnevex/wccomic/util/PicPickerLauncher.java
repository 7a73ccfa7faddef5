/*
 * Starts the shared PicPicker with preset options. pickMultipleImages opens a multi-select gallery
 * with indigo title and confirm bars, no camera entry and at most 9 images. pickSquareImage runs a
 * single pick with optional cropping. Both pass the same cropSize arguments; the last argument to
 * the picker is 0 for the gallery and 1 for the single pick.
 */
package com.solnevex.wccomic.util;

import android.app.Activity;
import android.graphics.Color;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.util.choosePic.PicPicker;
import com.solnevex.wccomic.util.choosePic.options.CropOptions;
import com.solnevex.wccomic.util.choosePic.options.PicOptions;

public class PicPickerLauncher {


    /**
     * needCrop only switches cropping on or off; the crop size is set either way.
     */
    public static void pickMultipleImages(Activity context,boolean needCrop) {
        PicOptions options = new PicOptions.PicOptionsBuilder()
                .showCamera(false)
                .confirmText("Confirm")
                .confirmTextColor(Color.WHITE)
                .confirmBackgroundColor(Color.parseColor("#3F51B5"))
                .backIcon(R.drawable.ic_back)
                .title("Images")
                .titleColor(Color.WHITE)
                .titleBackgroundColor(Color.parseColor("#3F51B5"))
                .allImagesText("All Images")
                .needCrop(needCrop)
                .cropSize(1,1,400,400)
                .multiSelect(true)
                .maxCount(9)
                .build();

        PicPicker.getInstance().pickImages(context,options,0);
    }



    public static void pickSquareImage(Activity activity,boolean crop) {
        CropOptions cropOptions = new CropOptions.CropOptionsBuilder().needCrop(crop)
                .cropSize(1,1,400,400).build();

        PicPicker.getInstance().pickWithCrop(activity,cropOptions,1);
    }
}
