/*
 * Pages through a list of image URLs, creating a new zoomable PhotoView for each page and removing
 * it from the container when the pager destroys that page. A non-empty URL is loaded by Glide as a
 * Bitmap into a custom target that sets the bitmap on the view once it is ready. A tap sends the
 * view to the click listener, and a long press, possible only after the bitmap has arrived, sends
 * the view with that bitmap to the long-click listener. Both listeners must be set before pages
 * are instantiated to take effect on them.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

/**
 * 图片浏览
 */
public class PhotoPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<String> images;
    private OnPhotoClickListener pageListener;
    private OnPhotoLongClickListener longListener;

    public PhotoPagerAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // The list must be non-null; its size is the page count.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself as the page key, so identity comparison is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A fresh view is made for every page; nothing is recycled between positions.
        final PhotoView photoView = new PhotoView(context);
        container.addView(photoView);
        if (pageListener != null) {
            photoView.setOnClickListener((new PhotoClickListener()));
        }
        // An empty or null URL leaves the page blank and without a long-press handler.
        if (!TextUtils.isEmpty(images.get(position))) {
            Glide.with(context)
                    .asBitmap()
                    .load(images.get(position))
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            photoView.setImageBitmap(resource);
                            if (longListener != null) {
                                // The handler is attached only once the bitmap exists, so a long
                                // press before loading finishes does nothing.
                                photoView.setOnLongClickListener(new PhotoClickListener(resource));
                            }
                        }

                        // Left empty, so the view keeps its current image when Glide clears the
                        // request.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
        return photoView;
    }

    public class PhotoClickListener implements View.OnClickListener, View.OnLongClickListener {
        private Bitmap bitmap;

        /**
         * Used for taps only; the bitmap stays null because onClick never reads it.
         */
        public PhotoClickListener() {
        }

        public PhotoClickListener(Bitmap bitmap) {
            this.bitmap = bitmap;
        }


        @Override
        public void onClick(View v) {
            pageListener.onPhotoClick(v);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true marks the long press as handled, so no tap is reported when the
            // finger lifts.
            longListener.onPhotoLongClick(v, bitmap);
            return true;
        }
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    public void setOnItemClickListener(OnPhotoClickListener listener) {
        this.pageListener = listener;
    }

    public void setOnItemLongClickListener(OnPhotoLongClickListener listener) {
        this.longListener = listener;
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(View view);
    }

    public interface OnPhotoLongClickListener {
        void onPhotoLongClick(View view, Bitmap bitmap);
    }

}
