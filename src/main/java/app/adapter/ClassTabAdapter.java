/*
 * Shows tabs built from ClassTabBean items. A tab whose isChecked equals "1" is drawn with white
 * text and the pressed background, and every other tab with a different text color and the normal
 * background. The caller's list is kept and changed in place, either refilled by replaceItems or
 * extended by addItems, each followed by a full rebind. When a tab listener is set, each bound tab
 * forwards its bind position and the bean's tab id on click.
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
import cn.obleno.android.bean.ClassTabBean;

import java.util.ArrayList;
import java.util.List;

public class ClassTabAdapter extends RecyclerView.Adapter {

    private List items;
    private TabViewHolder lastViewHolder;
    private ClassTabAdapter.OnTabItemClickListener itemClickListener;

    public ClassTabAdapter(Context context, List items) {
        // A null list becomes a new empty list, so later calls can use items without null checks.
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<ClassTabBean>();
        }
    }

    /**
     * The argument is copied before clearing, so passing the adapter's own list still leaves its
     * rows in place. A null argument changes nothing.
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
     * Appends without copying and rebinds every row, not only the added range.
     */
    public void addItems(List items) {
        if (items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Using the position as the view type gives each position its own type, so RecyclerView reuses
     * a holder only for the same position. The viewType argument of onCreateViewHolder is not
     * read.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class TabViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout layout;
        private final TextView titleView;

        public TabViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.ll_tab_classInfo);
            titleView = itemView.findViewById(R.id.text_tab_classInfo);
        }
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tab_classinfo, parent, false);
        return lastViewHolder = new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((TabViewHolder) holder, position);
    }

    public void bindItem(final TabViewHolder holder, int position) {
        int holderAdapterPosition = holder.getBindingAdapterPosition();
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new ClassTabAdapter.TabItemClickListener(position, ((ClassTabBean)items.get(holderAdapterPosition)).getTabId()));
        }

        // TextUtils.equals treats a null isChecked as not equal, so only the exact string "1"
        // selects the pressed style.
        if (TextUtils.equals(((ClassTabBean) items.get(position)).getIsChecked(), "1")) {
            holder.titleView.setTextColor(Color.parseColor("#FFFFFF"));
            holder.layout.setBackgroundResource(R.drawable.class_info_tab_pressed);
        } else {
            holder.titleView.setTextColor(Color.parseColor("#6F6F6F"));
            holder.layout.setBackgroundResource(R.drawable.class_info_tab_normal);
        }

        holder.titleView.setText(((ClassTabBean) items.get(position)).getTitle());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setOnTabItemClickListener(ClassTabAdapter.OnTabItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Holds the bind position and tab id captured in bindItem and hands them to the adapter's tab
     * listener when the tab is clicked.
     */
    public class TabItemClickListener implements View.OnClickListener {

        private final int position;
        private final int tabId;

        TabItemClickListener(int position, int tabId) {
            this.position = position;
            this.tabId = tabId;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onTabItemClick(v, position, tabId);
        }
    }

    public interface OnTabItemClickListener {
        void onTabItemClick(View v, int position, int tabId);
    }
}
