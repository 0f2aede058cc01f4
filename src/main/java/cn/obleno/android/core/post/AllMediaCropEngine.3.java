package cn.obleno.android.core.post;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.engine.CropFileEngine;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;

/**
 * 图片裁剪引擎
 */
public class AllMediaCropEngine implements CropFileEngine {

    private final UpPostActivity activity;

    public AllMediaCropEngine(UpPostActivity act) {
        activity = act;
    }

    @Override
    public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
        UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
        uCrop.start(activity, fragment, requestCode);
    }
}
