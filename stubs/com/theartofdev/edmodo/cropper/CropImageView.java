/*
 * Stand-in for the image cropper's CropImageView, which no registry here serves: only the
 * Guidelines option that the app passes. The stand-in cropper draws no guidelines.
 */
package com.theartofdev.edmodo.cropper;

/**
 * Unlike the library's class, this is not a View.
 */
public class CropImageView {
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
