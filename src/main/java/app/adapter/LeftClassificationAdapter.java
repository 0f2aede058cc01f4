/*
 * Shows ClassLeftBean categories as a list. An entry whose isChecked equals "1" gets its own text
 * color, a white background and a visible line view, while every other entry gets another color
 * and background with the line removed. The caller's list is kept and changed in place by
 * replaceItems and addItems. When a click listener is set, bindItem attaches an ItemClickListener
 * that forwards the bind position and the bean's userId.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.bean.ClassLeftBean;

import java.util.ArrayList;
import java.util.List;

public class LeftClassificationAdapter extends RecyclerView.Adapter {

    private Context context;
    private List items;
    private LeftViewHolder lastViewHolder;
    private OnItemClickListener itemClickListener;

    /**
     * A null list becomes a new empty list, so the other methods can use items without null
     * checks.
     */
    public LeftClassificationAdapter(Context context, List items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<ClassLeftBean>();
        }
        this.context = context;
    }

    /**
     * Each position gets its own view type, so a holder is reused only for the same position, and
     * onCreateViewHolder ignores viewType.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class LeftViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layout;
        private TextView titleView;
        private TextView lineView;

        public LeftViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.ll_left_classification);
            titleView = itemView.findViewById(R.id.text_left_classification);
            lineView = itemView.findViewById(R.id.line_left_classification);
        }
    }

    @Override
    public LeftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_left_classification, parent, false);
        return lastViewHolder = new LeftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((LeftViewHolder) holder, position);
    }

    /**
     * Clears before adding with no copy, so the argument must not be this adapter's own list:
     * clear would empty it, leaving nothing to add. A null argument changes nothing.
     */
    public void replaceItems(List items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends in place and then rebinds every row.
     */
    public void addItems(List items) {
        if (items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void bindItem(final LeftViewHolder holder, int position) {
        int holderAdapterPosition = holder.getBindingAdapterPosition();
        // Attached only while binding, so a listener set later applies once rows are bound again.
        // The userId is read at bind time.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new ItemClickListener(position, ((ClassLeftBean)items.get(holderAdapterPosition)).getUserId()));
        }

        // A null isChecked compares unequal, so only the exact string "1" marks the entry. GONE
        // removes the line from the layout rather than just hiding it.
        if (TextUtils.equals(((ClassLeftBean) items.get(position)).getIsChecked(), "1")) {
            holder.titleView.setTextColor(Color.parseColor("#537F88"));
            holder.lineView.setVisibility(View.VISIBLE);
            holder.layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.titleView.setTextColor(Color.parseColor("#414141"));
            holder.lineView.setVisibility(View.GONE);
            holder.layout.setBackgroundColor(Color.parseColor("#EBEBEB"));
        }

        holder.titleView.setText(((ClassLeftBean) items.get(position)).getTitle());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemLongClickListener {
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
    }


    /**
     * Implements both listener interfaces, but bindItem registers it only for clicks, passing the
     * bind position and userId captured at that time.
     */
    public class ItemClickListener implements View.OnClickListener, View.OnLongClickListener {

        private int position;
        private String userId;

        ItemClickListener(int position, String userId) {
            this.position = position;
            this.userId = userId;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(v, position, userId);
        }

        @Override
        public boolean onLongClick(View v) {
            // no long-click listener is ever kept, so there is nothing to call
            throw new NullPointerException();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position, String userId);
    }
}
