/*
 * Collects the picker settings through a builder that writes plain fields straight into one
 * PicOptions and sends the crop settings to a nested CropOptionsBuilder. The two meet only in
 * build, which puts the finished crop object into cropOptions. PicPicker reads title, multiSelect
 * and cropOptions from the result.
 */
package com.solnevex.wccomic.util.choosePic.options;

/**
 * Picker settings. The picker is the system's, so the look settings (texts, colours, icon) are
 * kept for callers but only title, multiSelect and the crop settings take effect.
 */
public class PicOptions {
    public boolean showCamera;
    public String confirmText;
    public int confirmTextColor;
    public int confirmBackgroundColor;
    public int backIcon;
    public String title;
    public int titleColor;
    public int titleBackgroundColor;
    public String allImagesText;
    public boolean multiSelect;
    public int maxCount;
    /**
     * Starts as an empty CropOptions, so a PicOptions made without the builder still gives
     * PicPicker a non-null crop object with needCrop false.
     */
    public CropOptions cropOptions = new CropOptions();

    public static class PicOptionsBuilder {
        private final PicOptions options = new PicOptions();
        /**
         * needCrop and cropSize go to this builder rather than to options.cropOptions, which keeps
         * its initial empty object until build swaps in this builder's result.
         */
        private final CropOptions.CropOptionsBuilder crop = new CropOptions.CropOptionsBuilder();

        public PicOptionsBuilder showCamera(boolean showCamera) {
            options.showCamera = showCamera;
            return this;
        }

        public PicOptionsBuilder confirmText(String confirmText) {
            options.confirmText = confirmText;
            return this;
        }

        public PicOptionsBuilder confirmTextColor(int color) {
            options.confirmTextColor = color;
            return this;
        }

        public PicOptionsBuilder confirmBackgroundColor(int color) {
            options.confirmBackgroundColor = color;
            return this;
        }

        public PicOptionsBuilder backIcon(int backIcon) {
            options.backIcon = backIcon;
            return this;
        }

        public PicOptionsBuilder title(String title) {
            options.title = title;
            return this;
        }

        public PicOptionsBuilder titleColor(int color) {
            options.titleColor = color;
            return this;
        }

        public PicOptionsBuilder titleBackgroundColor(int color) {
            options.titleBackgroundColor = color;
            return this;
        }

        public PicOptionsBuilder allImagesText(String allImagesText) {
            options.allImagesText = allImagesText;
            return this;
        }

        public PicOptionsBuilder needCrop(boolean needCrop) {
            crop.needCrop(needCrop);
            return this;
        }

        /**
         * Example: cropSize(1, 1, 300, 300) asks for a square crop scaled to 300 x 300 pixels. It
         * takes effect only together with needCrop(true), since pickIntent adds no crop extras
         * otherwise.
         */
        public PicOptionsBuilder cropSize(int aspectX, int aspectY, int outputX, int outputY) {
            crop.cropSize(aspectX, aspectY, outputX, outputY);
            return this;
        }

        public PicOptionsBuilder multiSelect(boolean multiSelect) {
            options.multiSelect = multiSelect;
            return this;
        }

        public PicOptionsBuilder maxCount(int maxCount) {
            options.maxCount = maxCount;
            return this;
        }

        public PicOptions build() {
            // Each build returns the same PicOptions, so building twice yields one shared object.
            options.cropOptions = crop.build();
            return options;
        }
    }
}
