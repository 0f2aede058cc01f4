/*
 * Forwards media picked in the mixed image-and-video gallery to UpPostActivity.addPickedMedia;
 * cancelling the picker does nothing.
 */
package cn.obleno.android.core.post;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

/**
 * 
 * 图库选择结果回调
 */
public class AllMediaResultCallback implements OnResultCallbackListener<LocalMedia> {

    private final UpPostActivity activity;

    public AllMediaResultCallback(UpPostActivity act) {
        activity = act;
    }

    @Override
    public void onResult(ArrayList<LocalMedia> result) {
        activity.addPickedMedia(result);
    }

    /**
     * Nothing is cleared on cancel, so what was picked earlier stays in the grid.
     */
    @Override
    public void onCancel() {

    }
}
