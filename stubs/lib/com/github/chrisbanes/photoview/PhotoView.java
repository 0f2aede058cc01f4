/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview), which no registry serves: an image view
 * that fits its picture to the page. Pinch zoom is left out.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
