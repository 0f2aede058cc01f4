/*
 * Shows a help list in which each HelpBean is drawn either as a section heading or as an entry
 * with a divider line, chosen by its id. Short clicks and long clicks report the bind position and
 * the id to two separate listeners, each attached only if it was set before the row is bound. The
 * constructor keeps the caller's list, or a new empty one for null, and setHelps refills that list
 * in place and rebinds all rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.bean.HelpBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 0为标题 >0为子项
 */
public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpViewHolder> {
    private List<HelpBean> helps;
    private OnHelpClickListener listener;
    private OnHelpLongClickListener longListener;
    private HelpViewHolder holder;
    private Context context;

    /**
     * The caller's list object is kept itself, so setHelps later changes that same list.
     */
    public HelpAdapter(Context context, List<HelpBean> helps) {
        if (helps != null) {
            this.helps = helps;
        } else {
            this.helps = new ArrayList<>();
        }
        this.context = context;
    }

    public static class HelpViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView contentView;
        private final TextView lineView;

        public HelpViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_item_help);
            contentView = itemView.findViewById(R.id.content_item_help);
            lineView = itemView.findViewById(R.id.line_item_help);
        }
    }

    public interface OnHelpClickListener {
        void onHelpClick(View view, int position, int id);
    }

    public interface OnHelpLongClickListener {
        void onHelpLongClick(View view, int position, int id);
    }

    @Override
    public int getItemCount() {
        return helps != null ? helps.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is reused only for the position it was
        // created for.
        return position;
    }

    @NonNull
    @Override
    public HelpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help, parent, false);
        holder = new HelpViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull HelpViewHolder holder, int position) {
        int p = holder.getBindingAdapterPosition();
        // Separate handler instances are made for the short and long click, each built only when
        // its listener is set.
        if (listener != null) {
            holder.itemView.setOnClickListener(new HelpClickListener(position, helps.get(p).getId()));
        }
        if (longListener != null) {
            holder.itemView.setOnLongClickListener(new HelpClickListener(position, helps.get(p).getId()));
        }
        // Only ids above zero are entries; zero and negative ids both become headings, which hide
        // the divider line.
        if (helps.get(position).getId() > 0) {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.GONE);
            holder.contentView.setText(helps.get(position).getTitle());
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.contentView.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.lineView.setVisibility(View.GONE);
            holder.titleView.setText(helps.get(position).getTitle());
        }
    }

    public class HelpClickListener implements View.OnClickListener, View.OnLongClickListener {
        private int position;
        private int id;

        public HelpClickListener(int position, int id) {
            this.position = position;
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            listener.onHelpClick(v, position, id);
        }

        /**
         * Returning true marks the long press as handled, so no short click follows when the
         * finger lifts.
         */
        @Override
        public boolean onLongClick(View v) {
            longListener.onHelpLongClick(v, position, id);
            return true;
        }
    }

    public void setOnItemClickListener(OnHelpClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(OnHelpLongClickListener listener) {
        this.longListener = listener;
    }

    /**
     * The argument should be a different list from the backing one: clear() runs first, so if they
     * were the same object it would already be empty when addAll copies it.
     */
    public void setHelps(List<HelpBean> helps) {
        if (helps != null) {
            this.helps.clear();
            this.helps.addAll(helps);
            notifyDataSetChanged();
        }
    }

}
