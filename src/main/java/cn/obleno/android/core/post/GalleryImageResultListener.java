/*
 * Receives the result of the image-only picker and passes the items to
 * UpCheckActivity.handleSelectedMedia, the same route the all-media listener uses. A cancelled
 * pick changes nothing.
 */
package cn.obleno.android.core.post;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

public class GalleryImageResultListener implements OnResultCallbackListener<LocalMedia> {
    private final UpCheckActivity activity;

    public GalleryImageResultListener(UpCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ArrayList<LocalMedia> result) {
        activity.handleSelectedMedia(result);
    }

    @Override
    public void onCancel() {
    }
}
