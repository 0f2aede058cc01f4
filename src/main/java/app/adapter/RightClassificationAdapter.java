/*
 * Shows ClassRightBean entries as rows with an image, a name, and an optional count with a marker
 * icon. Images load through Glide using shared options from ImageOptions, and the count arrives as
 * a string that is parsed while binding. The caller's list is kept in a final field and refilled
 * in place by replaceItems. When a listener is set, each row forwards its bind position and the
 * bean's id, name, special-community flag and thirds array to onItemClick2.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.bean.ClassRightBean;
import cn.obleno.android.utils.NumberUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import image.ImageOptions;

public class RightClassificationAdapter extends RecyclerView.Adapter {

    /**
     * Both fields are final, so the adapter always works on the list fixed in the constructor:
     * replaceItems changes its contents, never the reference.
     */
    private final Context context;
    private final List items;
    private OnItemClickListener itemClickListener;

    public RightClassificationAdapter(Context context, List items) {
        this.context = context;
        // A null list becomes a new empty list, which is what lets getItemCount skip a null check.
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<ClassRightBean>();
        }
    }

    /**
     * Caches the image, name, count and marker views found once in item_right_classification.
     */
    public static class RightViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView imageView;
        private final AppCompatTextView nameView;
        private final AppCompatTextView countView;
        private final AppCompatImageView hotView;

        public RightViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_right_classification);
            hotView = itemView.findViewById(R.id.hot_right_classification);
            nameView = itemView.findViewById(R.id.name_right_classification);
            countView = itemView.findViewById(R.id.count_right_classification);
        }
    }

    @Override
    public RightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_right_classification, parent, false);
        return new RightViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((RightViewHolder) holder, position);
    }

    /**
     * Clears before adding with no copy, so the argument must not be this adapter's own list, or
     * clear would empty it first. A null argument changes nothing.
     */
    public void replaceItems(List items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void bindItem(final RightViewHolder holder, int position) {
        int holderAdapterPosition = holder.getBindingAdapterPosition();
        // The listener is attached only at bind time, with the bean's values read from the list
        // then. A listener set later applies only after rows are rebound.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new ItemClickListener(
                    position,
                    ((ClassRightBean)items.get(holderAdapterPosition)).getId(),
                    ((ClassRightBean)items.get(holderAdapterPosition)).getName(),
                    ((ClassRightBean)items.get(holderAdapterPosition)).isSpecialCommunity(),
                    ((ClassRightBean)items.get(holderAdapterPosition)).getThirds()
            ));
        }

        // A null or empty image URL starts no Glide load; any earlier load is cleared and a white
        // background is set.
        if (!TextUtils.isEmpty(((ClassRightBean) items.get(position)).getImage())) {
            // Placeholder, error image and transform all come from the ImageOptions singleton, not
            // from settings made here.
            Glide.with(context)
                    .load(((ClassRightBean) items.get(position))
                            .getImage())
                    .apply(ImageOptions.getInstance()
                            .getRequestOptions())
                    .into(holder.imageView);
        } else {
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageDrawable(null);
            // The white background is set only in this branch, so a holder later bound with an
            // image keeps it behind the loaded picture.
            holder.imageView.setBackgroundResource(R.color.white);
        }

        holder.nameView.setText(((ClassRightBean) items.get(position)).getName());
        String countString = ((ClassRightBean) items.get(position)).getCount();

        // A null or empty count hides both views. A non-numeric string
        // makes Integer.parseInt throw NumberFormatException.
        if (!TextUtils.isEmpty(countString)) {
            int count = Integer.parseInt(countString);
            // For example, "12" parses to 12 and shows both views with the formatted count, while
            // "0" or "-3" hides them.
            if (count > 0) {
                holder.countView.setVisibility(View.VISIBLE);
                holder.hotView.setVisibility(View.VISIBLE);
                holder.countView.setText(NumberUtils.getTenThousandOfANumber(count));
            } else {
                holder.countView.setVisibility(View.INVISIBLE);
                holder.hotView.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.countView.setVisibility(View.INVISIBLE);
            holder.hotView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // items is final and set in the constructor, so no null check is needed here.
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Holds the values captured in bindItem and passes them, with the clicked view, to the
     * adapter's listener when the row is clicked.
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
            itemClickListener.onItemClick2(v, position, id, name, specialCommunity, thirds);
        }
    }

    public interface OnItemClickListener {
        void onItemClick2(View v, int position, String id, String name, boolean specialCommunity, JSONArray thirds);
    }
}
