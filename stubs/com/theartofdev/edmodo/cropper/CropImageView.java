/*
 * Stand-in for Android Image Cropper's CropImageView (com.theartofdev.edmodo.cropper), not served
 * by any registry: only the guideline setting that the screens pass to CropImage's builder.
 */
package com.theartofdev.edmodo.cropper;

/**
 * Holds only the Guidelines enum, whereas the library's CropImageView is a FrameLayout view with
 * the crop window and its methods, none of which this stub has.
 */
public class CropImageView {

    /** When the crop window shows its guide lines. */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
