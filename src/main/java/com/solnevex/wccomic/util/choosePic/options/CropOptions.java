/*
 * Holds the crop request that PicPicker turns into intent extras; every field stays false or 0
 * until the builder sets it.
 */
package com.solnevex.wccomic.util.choosePic.options;

/**
 * Crop settings: aspect ratio aspectX:aspectY, output size outputX x outputY pixels.
 */
public class CropOptions {
    public boolean needCrop;
    public int aspectX, aspectY, outputX, outputY;

    public static class CropOptionsBuilder {
        /**
         * build returns this same instance, not a copy, so later builder calls still change an
         * object already handed out.
         */
        private final CropOptions options = new CropOptions();

        public CropOptionsBuilder needCrop(boolean needCrop) {
            options.needCrop = needCrop;
            return this;
        }

        public CropOptionsBuilder cropSize(int aspectX, int aspectY, int outputX, int outputY) {
            options.aspectX = aspectX;
            options.aspectY = aspectY;
            options.outputX = outputX;
            options.outputY = outputY;
            return this;
        }

        public CropOptions build() {
            return options;
        }
    }
}
