/*
 * Grid adapter for the images picked for a post: each cell loads an image path with Glide and
 * shows a delete button. An extra trailing cell shows an add-image placeholder until the cell
 * limit is reached. Deleting removes the path from the adapter's list and refreshes the grid. The
 * list given to the constructor is kept rather than copied, so the caller adds to that same list
 * and then calls refresh.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import cn.obleno.android.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import image.ImageOptions;

public class PublishedImageAdapter extends BaseAdapter {

    public final List images;

    public final Context context;
    public final LayoutInflater inflater;

    /**
     * Upper limit on cells, including the add cell; see getCount.
     */
    public int maxCount;


    public PublishedImageAdapter(List list, Context context) {
        if (list == null) {
            this.images = new ArrayList();
        } else {
            this.images = list;
        }

        this.context = context;
        this.inflater = LayoutInflater.from(context);

    }

    /**
     * Counts the images plus one add cell, then drops the add cell once that total reaches
     * maxCount. With maxCount 9, three images give 4 cells, while eight images give 8 cells and no
     * add cell. Until setMaxCount is called maxCount is 0, so the add cell never shows.
     */
    @Override
    public int getCount() {
        if (this.images == null) {
            return 1;
        }

        int size = images.size() + 1;

        if (size >= this.maxCount) {


            return (images != null) ? images.size() : 1;
        }
        return size;

    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder imageViewHolder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_published_gride, parent, false);
            imageViewHolder = new ImageViewHolder(convertView);
            convertView.setTag(imageViewHolder);
        } else {
            imageViewHolder = (ImageViewHolder) convertView.getTag();
        }
        // Any position past the last image is the add cell: a fixed placeholder stretched to fill,
        // with the delete button hidden.
        if (this.images == null || position >= this.images.size()) {
            Glide.with(context).load(R.mipmap.up_image).priority(Priority.HIGH).into(imageViewHolder.image);

            imageViewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            imageViewHolder.deleteButton.setVisibility(View.GONE);

        } else {
            // List items are cast to String, so the list must hold image paths or URLs.
            Glide.with(context).load((String) this.images.get(position)).priority(Priority.HIGH).apply(ImageOptions.getInstance().getRequestOptions()).centerCrop().into(imageViewHolder.image);

            imageViewHolder.deleteButton.setVisibility(View.VISIBLE);

            // The listener captures this cell's position; notifyDataSetChanged rebinds the cells,
            // so each listener then holds the position from the latest bind.
            imageViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    PublishedImageAdapter.getImages(PublishedImageAdapter.this).remove(position);
                    PublishedImageAdapter.this.notifyDataSetChanged();
                }
            });

        }

        return convertView;
    }

    public static List getImages(PublishedImageAdapter adapter) {
        return adapter.images;
    }


    /**
     * The argument is used only for the null check; the grid redraws from the list held since
     * construction.
     */
    public void refresh(List list) {
        if (list != null) {
            notifyDataSetChanged();
        }
    }

    public static class ImageViewHolder {
        public final Button deleteButton;
        public final RoundedImageView image;
        public final View itemView;


        public ImageViewHolder(View itemView) {

            this.image = itemView.findViewById(R.id.iv_image);
            this.deleteButton = itemView.findViewById(R.id.bt_del);

            this.itemView = itemView;
        }
    }
}
