/*
 * Shows a ranked list of hotspot topics: each row has a title, a number text, a rank image picked
 * by position and an optional status badge picked by getSta. Clicking a row reports its position
 * and title to the listener set through setOnItemClickListener. setHotspots replaces and
 * addHotspots appends to the list passed to the constructor, in place, and both then rebind every
 * row.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.bean.HotspotTalkBean;

import java.util.ArrayList;
import java.util.List;

public class HotspotAdapter extends RecyclerView.Adapter<HotspotAdapter.HotspotViewHolder> {
    private List<HotspotTalkBean> hotspots;
    private OnHotspotClickListener listener;
    private HotspotViewHolder holder;

    /**
     * The caller's list object is kept itself, so later set and add calls change that same list.
     */
    public HotspotAdapter(List<HotspotTalkBean> hotspots) {
        if (hotspots != null) {
            this.hotspots = hotspots;
        } else {
            this.hotspots = new ArrayList<>();
        }
    }

    public static class HotspotViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView titleView;
        private final AppCompatImageView imageView;
        private final AppCompatImageView staView;
        private final AppCompatTextView numberView;

        public HotspotViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_item_hotspot);
            imageView = itemView.findViewById(R.id.image_item_hotspot);
            staView = itemView.findViewById(R.id.sta_item_hotspot);
            numberView = itemView.findViewById(R.id.number_item_hotspot);
        }
    }

    public interface OnHotspotClickListener {
        void onHotspotClick(View view, int position, String title);
    }

    @Override
    public int getItemCount() {
        return hotspots != null ? hotspots.size() : 0;
    }

    @NonNull
    @Override
    public HotspotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hotspot, parent, false);
        holder = new HotspotViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull HotspotViewHolder holder, int position) {
        int p = holder.getBindingAdapterPosition();
        if (listener != null) {
            // The title is taken when the row is bound, so a click reports the title the row
            // showed then.
            holder.itemView.setOnClickListener(new HotspotClickListener(position, hotspots.get(p).getTitle()));
        }
        holder.titleView.setText(hotspots.get(position).getTitle());
        holder.numberView.setText(hotspots.get(position).getNumber());
        // Positions 0 to 4 get their own rank images; every later row reuses the fifth, e.g.
        // position 7 shows hotspot_five.
        if (position == 0) {
            holder.imageView.setBackgroundResource(R.mipmap.hotspot_one);
        } else if (position == 1) {
            holder.imageView.setBackgroundResource(R.mipmap.hotspot_two);
        } else if (position == 2) {
            holder.imageView.setBackgroundResource(R.mipmap.hotspot_three);
        } else if (position == 3) {
            holder.imageView.setBackgroundResource(R.mipmap.hotspot_four);
        } else if (position == 4) {
            holder.imageView.setBackgroundResource(R.mipmap.hotspot_five);
        } else {
            holder.imageView.setBackgroundResource(R.mipmap.hotspot_five);
        }
        int sta = hotspots.get(position).getSta();
        // Status 0 hides the badge but keeps its space in the layout; a status outside 0 to 3
        // leaves the badge as an earlier bind of this view left it.
        if (sta == 0) {
            holder.staView.setVisibility(View.INVISIBLE);
        } else if (sta == 1) {//新
            holder.staView.setVisibility(View.VISIBLE);
            holder.staView.setBackgroundResource(R.mipmap.hotspot_new_img);
        } else if (sta == 2) {//热
            holder.staView.setVisibility(View.VISIBLE);
            holder.staView.setBackgroundResource(R.mipmap.hotspot_hot_img);
        } else if (sta == 3) {//推荐
            holder.staView.setVisibility(View.VISIBLE);
            holder.staView.setBackgroundResource(R.mipmap.hotspot_tui_img);
        }

    }

    public class HotspotClickListener implements View.OnClickListener {
        private final int position;
        private final String title;

        public HotspotClickListener(int position, String title) {
            this.position = position;
            this.title = title;
        }

        @Override
        public void onClick(View v) {
            listener.onHotspotClick(v, position, title);
        }
    }

    public void setOnItemClickListener(OnHotspotClickListener listener) {
        this.listener = listener;
    }

    public void setHotspots(List<HotspotTalkBean> hotspots) {
        if (hotspots != null) {
            // Clearing before adding means passing the backing list itself would leave it empty.
            this.hotspots.clear();
            this.hotspots.addAll(hotspots);
            notifyDataSetChanged();
        }
    }

    public void addHotspots(List<HotspotTalkBean> hotspots) {
        if (hotspots != null) {
            // Appends after the existing rows, but still rebinds the whole list rather than only
            // the new range.
            this.hotspots.addAll(hotspots);
            notifyDataSetChanged();
        }
    }

}
