/*
 * Shows circle categories as a list of titles in a popup and reports which category was tapped.
 * The list only grows: addItems appends a batch and redraws all rows. Each bind sets the row title
 * from the item's name and, when a listener is registered, attaches a handler carrying the
 * position, name and leftId.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.bean.CircleClassifyBean;

import java.util.ArrayList;
import java.util.List;

public class CircleClassifyPopAdapter extends RecyclerView.Adapter<CircleClassifyPopAdapter.ViewHolder>{
    public List<CircleClassifyBean> items;
    public OnItemClickListener itemClickListener;

    /**
     * Starts with an empty list the adapter owns, so items is never null and getItemCount needs no
     * guard.
     */
    public CircleClassifyPopAdapter() {
        items = new ArrayList<>();
    }

    /**
     * Appends rather than replaces, so adding the same batch twice shows each entry twice; null is
     * ignored.
     */
    public void addItems(List<CircleClassifyBean> items) {
        if (items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_pop, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * 绑定item
     * @param holder ViewHolder
     * @param position position
     */
    public void bindItem(ViewHolder holder, int position) {
        // Listener data and the title both come from the bound position.
        if (itemClickListener != null) {
            // The handler is attached only if a listener is registered at bind time; it passes the
            // name as title and leftId as id.
            holder.itemView.setOnClickListener(new CircleClassifyItemListener(position,
                    items.get(position).getName(),
                    items.get(position).getLeftId()));
        }
        ViewHolder.getTitleView(holder).setText(items.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_item_grid_pop);
        }

        public static AppCompatTextView getTitleView(ViewHolder holder) {
            return holder.titleView;
        }
    }

    // 点击事件接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position, String title, String id);
    }

    // 设置点击事件
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Holds one row's values taken at bind time; onClick fetches the adapter's current listener
     * when the click happens.
     */
    public class CircleClassifyItemListener implements View.OnClickListener {
        public final int position;
        public final String leftId;
        public final String name;

        public CircleClassifyItemListener(int position, String title, String id) {
            this.position = position;
            this.name = title;
            this.leftId = id;
        }

        @Override
        public void onClick(View v) {
            // The name is delivered as the title argument and leftId as the id argument.
            getItemClickListener(CircleClassifyPopAdapter.this).onItemClick(v, position, name, leftId);

        }
    }
    public static OnItemClickListener getItemClickListener(CircleClassifyPopAdapter adapter) {
        return adapter.itemClickListener;
    }

}
