/*
 * Shows ClassSearchBean entries as RecyclerView rows, each with a rounded image, a name, and a
 * count with a marker icon that appear only for a positive count. The constructor keeps the
 * caller's list itself, and replaceItems refills that same list in place, so the caller and the
 * adapter share one list. onBindViewHolder hands each row to bindItem. When a listener has been
 * set, bindItem also attaches an ItemClickListener holding a snapshot of the bean's id, name,
 * special-community flag and thirds array.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.bean.ClassSearchBean;
import cn.obleno.android.utils.BaseUtils;
import cn.obleno.android.utils.NumberUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ClassSearchAdapter extends RecyclerView.Adapter {

    private Context context;
    private List items;
    private OnItemClickListener itemClickListener;
    private SearchViewHolder lastViewHolder;
    /**
     * Built once in the constructor and applied to every image load, so all rows share one
     * rounded-corner transform whose radius comes from BaseUtils.getInstance().dip2px(3).
     */
    private RequestOptions requestOptions;


    public ClassSearchAdapter(Context context, List items) {
        this.context = context;
        // A null list is replaced by a new empty list, so getItemCount, replaceItems and bindItem
        // can use items without null checks.
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<ClassSearchBean>();
        }
        requestOptions = RequestOptions.bitmapTransform(
                new RoundedCorners(
                        BaseUtils.getInstance().dip2px(3)));
    }

    /**
     * Caches the four child views, looked up once from item_class_search, so binding does not
     * search the view tree again.
     */
    public static class SearchViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;
        private final TextView nameView;
        private final TextView countView;
        private final ImageView hotView;

        public SearchViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_post_class);
            hotView = itemView.findViewById(R.id.hot_post_class);
            nameView = itemView.findViewById(R.id.name_post_class);
            countView = itemView.findViewById(R.id.count_post_class);
        }
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_class_search, parent, false);
        return lastViewHolder = new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((SearchViewHolder) holder, position);
    }

    /**
     * The argument is copied before clearing, so passing the adapter's own list does not empty it
     * before addAll runs. A null argument leaves the rows untouched, and notifyDataSetChanged
     * rebinds every row.
     */
    public void replaceItems(List items) {
        if (items != null) {
            List copy = new ArrayList(items);
            this.items.clear();
            this.items.addAll(copy);
            notifyDataSetChanged();
        }
    }


    /**
     * The click listener is attached only during binding, so a listener set after rows are shown
     * applies only once those rows are bound again. Its values are read now, and later edits to
     * the bean reach it only after the next bind.
     */
    public void bindItem(final SearchViewHolder holder, int position) {
        int holderAdapterPosition = holder.getBindingAdapterPosition();
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new ItemClickListener(
                    position,
                    ((ClassSearchBean)items.get(holderAdapterPosition)).getId(),
                    ((ClassSearchBean)items.get(holderAdapterPosition)).getName(),
                    ((ClassSearchBean)items.get(holderAdapterPosition)).isSpecialCommunity(),
                    ((ClassSearchBean)items.get(holderAdapterPosition)).getThirds()
            ));
        }

        // A null or empty image URL skips loading. Otherwise Glide shows the loading placeholder
        // until the image arrives and the failed image on error.
        if (!TextUtils.isEmpty(((ClassSearchBean) items.get(position)).getImage())) {

            Glide.with(context)
                    .load(((ClassSearchBean) items.get(position)).getImage())
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.mipmap.loading)
                    .error(R.mipmap.failed)
                    .apply(requestOptions)
                    .into(holder.imageView);
        } else {
            // A recycled holder may still carry an earlier row's request or picture, so the
            // request is cleared and the drawable dropped to leave this row blank.
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }

        holder.nameView.setText(((ClassSearchBean) items.get(position)).getName());
        int count = ((ClassSearchBean) items.get(position)).getCount();
        // Only a positive count shows the count and the marker: 7 shows both with the formatted
        // text, while 0 or -1 hides both. INVISIBLE, unlike GONE, keeps their space, so the row
        // layout does not shift.
        if (count > 0) {
            holder.countView.setVisibility(View.VISIBLE);
            holder.hotView.setVisibility(View.VISIBLE);
            holder.countView.setText(NumberUtils.getTenThousandOfANumber(count));
        } else {
            holder.countView.setVisibility(View.INVISIBLE);
            holder.hotView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position, String id, String name, boolean specialCommunity, JSONArray thirds);
    }

    /**
     * Forwards the values captured in bindItem together with the clicked view, reading the
     * adapter's itemClickListener at click time.
     */
    public class ItemClickListener implements View.OnClickListener {

        private final int position;
        private final String id;
        private final String name;
        private final boolean specialCommunity;
        private final JSONArray thirds;

        ItemClickListener(int position, String id, String name, boolean specialCommunity, JSONArray thirds) {
            this.position = position;
            this.id = id;
            this.name = name;
            this.specialCommunity = specialCommunity;
            this.thirds = thirds;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(v, position, id, name, specialCommunity, thirds);
        }
    }
}
