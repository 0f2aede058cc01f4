package cn.obleno.android.core.post;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.luck.picture.lib.engine.CropFileEngine;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;

public class ImageCropEngine implements CropFileEngine {
    public final UpDraftsActivity activity;

    public ImageCropEngine(UpDraftsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartCrop(@NonNull Fragment fragment, @NonNull Uri srcUri, @NonNull Uri destinationUri, @NonNull ArrayList<String> dataSource, int requestCode) {
        UCrop.of(srcUri, destinationUri, dataSource)
                .start(activity, fragment, requestCode);
    }
}
