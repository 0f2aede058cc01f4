/*
 * Shows the communities the user has joined as a RecyclerView of items, each with an image and a
 * name, backed by a list of CircleJoinBean. Taps go to an OnTabItemClickListener set by the
 * caller, with the row position, the community id and whether it is a special community. setData
 * replaces the list and redraws every row.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.bean.CircleJoinBean;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import image.ImageOptions;

/**
 * 加入的社区Adapter
 */

public class CircleJoinAdapter extends RecyclerView.Adapter {

    /**
     * A raw list; each element is cast to CircleJoinBean during binding.
     */
    public final List items;
    public OnTabItemClickListener listener;
    public final Context context;


    public CircleJoinAdapter(Context context, List data) {
        if (data != null) {
            items = data;
        } else {
            items = new ArrayList<>();
        }
        this.context = context;
    }

    public void setData(List list) {
        if (list != null) {
            // The copy is taken before clearing, so passing the adapter's own list in keeps its
            // entries instead of emptying it.
            List copy = new ArrayList<>(list);
            items.clear();
            items.addAll(copy);
            notifyDataSetChanged();
        }
    }

    public interface OnTabItemClickListener {
        void onTabItemClick(View view, int position, String GroundId, boolean special);
    }

    /**
     * Holds the values read at bind time, so a tap reports the row as it was when bound, not as it
     * is now.
     */
    public class JoinItemClickListener implements View.OnClickListener {
        public final int position;
        public final String circleId;
        public final boolean specialCommunity;

        public JoinItemClickListener(int position, String circleId, boolean specialCommunity) {
            super();
            this.position = position;
            this.circleId = circleId;
            this.specialCommunity = specialCommunity;
        }

        @Override
        public void onClick(View v) {
            listener.onTabItemClick(v, position, circleId, specialCommunity);
        }
    }

    @NonNull
    @Override
    public CircleJoinHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_join, parent, false);
        return new CircleJoinHolder(view);
    }

    public static class CircleJoinHolder extends RecyclerView.ViewHolder {

        public final AppCompatImageView image;
        public final AppCompatTextView name;

        public CircleJoinHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image_join_circle);
            name = view.findViewById(R.id.name_join_circle);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type. RecyclerView then reuses a holder only for the
        // same position and calls onCreateViewHolder for any position that has no holder of its
        // type.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder0, int position) {
        CircleJoinHolder holder = (CircleJoinHolder) holder0;
        // The click handler takes its id and special flag from the item at
        // getBindingAdapterPosition. The position it reports, and the image and name, come from
        // the position argument.
        int position0 = holder0.getBindingAdapterPosition();
        // Rows bound before setOnTabItemClickListener is called get no handler until they are
        // bound again.
        if (listener != null) {
            holder.itemView.setOnClickListener(new JoinItemClickListener(position, ((CircleJoinBean) items.get(position0)).getId(), ((CircleJoinBean) items.get(position0)).isSpecialCommunity()));
        }
        if (!TextUtils.isEmpty(((CircleJoinBean) items.get(position)).getImage())) {
            Glide.with(context).load(((CircleJoinBean) items.get(position)).getImage()).apply(ImageOptions.getInstance().getRequestOptions()).into(holder.image);
        } else {
            // For an empty image URL, Glide's request on this view is cleared and a white
            // background is set.
            Glide.with(context).clear(holder.image);
            holder.image.setBackgroundResource(cn.obleno.android.R.color.white);
        }
        holder.name.setText(((CircleJoinBean) items.get(position)).getTitle());
    }

    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        this.listener = listener;
    }
}
