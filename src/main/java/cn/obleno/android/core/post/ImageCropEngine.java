/*
 * Crop hook for the image-only picker. It builds a UCrop request from the source and destination
 * Uris and the picker's item list, then starts it with the host activity, fragment and request
 * code.
 */
package cn.obleno.android.core.post;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.engine.CropFileEngine;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;

public class ImageCropEngine implements CropFileEngine {
    private final UpCheckActivity activity;

    public ImageCropEngine(UpCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri,
        ArrayList<String> dataSource, int requestCode) {
        UCrop crop = UCrop.of(srcUri, destinationUri, dataSource);
        crop.start(activity, fragment, requestCode);
    }
}
