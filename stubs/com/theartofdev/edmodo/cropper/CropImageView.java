// Stand-in for the Android Image Cropper library's CropImageView: only its Guidelines enum.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        ON
    }
}
