/*
 * Shows a list of class names in a popup and reports the tapped class's name and id. The adapter
 * keeps the list it is given, or an empty one, and setItems clears and refills that same list
 * before redrawing every row. Each bind sets the row title and, if a listener is registered,
 * attaches a handler carrying the position, class name and class id.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.bean.PopCircleBean;

import java.util.ArrayList;
import java.util.List;

public class PopCircleAdapter extends RecyclerView.Adapter<PopCircleAdapter.ViewHolder>{
    /**
     * Final and never null; a list passed to the constructor is kept as that object, so setItems
     * also changes the caller's list.
     */
    public  final List<PopCircleBean> items;
    public OnItemClickListener itemClickListener;

    public PopCircleAdapter(List items) {
        if(items != null) {
            this.items = items;
        }else {
            this.items = new ArrayList();
        }
    }

    /**
     * Null is ignored; otherwise contents are replaced in place and all rows redrawn.
     */
    public void setItems(List items) {
        if(items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_link_pop, parent, false);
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
        // The listener's name and id are read at the holder's binding adapter position, while the
        // title and the listener's position use the position argument.
        int mPosition = holder.getBindingAdapterPosition();
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new PopCircleItemListener(position,
                    items.get(mPosition).getClassName(),
                    items.get(mPosition).getClassId()));
        }
        ViewHolder.getTitleView(holder).setText(items.get(position).getClassName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_item_link_pop);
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
     * Row values are captured once at bind time; the adapter's listener is looked up on each
     * click.
     */
    public class PopCircleItemListener implements View.OnClickListener {
        public final int position;
        public final String className;
        public final String classId;

        public PopCircleItemListener(int position, String className, String classId) {
            this.position = position;
            this.className = className;
            this.classId = classId;
        }

        @Override
        public void onClick(View v) {
            getItemClickListener(PopCircleAdapter.this).onItemClick(v, position, className, classId);

        }
    }
    public static OnItemClickListener getItemClickListener(PopCircleAdapter adapter) {
        return adapter.itemClickListener;
    }
}
