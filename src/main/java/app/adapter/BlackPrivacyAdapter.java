/*
 * Lists BlackPrivacyBean entries as rows, each with a circular avatar, a name and a block control.
 * While a click listener is set, bindItem attaches one ClickHandler to the row and another to the
 * block control, each holding the row position and user id. The listener receives the clicked
 * view, so it can tell whether the row or the block control was tapped. removeItemAt and
 * refreshItems replace the list contents and then notify RecyclerView.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.bean.BlackPrivacyBean;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class BlackPrivacyAdapter extends RecyclerView.Adapter<BlackPrivacyAdapter.ViewHolder> {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView headView;
        public TextView nameView;
        /**
         * The block control; its clicks reach the same ItemClickListener as row clicks.
         */
        public LinearLayout blockView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            headView = itemView.findViewById(R.id.head_item_blackPrivacy);
            nameView = itemView.findViewById(R.id.name_item_blackPrivacy);
            blockView = itemView.findViewById(R.id.pingbi_item_blackPrivacy);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View itemView, int position, String userId);
    }

    public interface ItemLongClickListener {

    }

    public List<BlackPrivacyBean> items;
    public ViewHolder lastViewHolder;
    public Context context;
    public RequestOptions requestOptions;
    public ItemClickListener itemClickListener;

    /**
     * A null list becomes an empty ArrayList. Otherwise the caller's list is held by reference,
     * and later replacements change it too.
     */
    public BlackPrivacyAdapter(Context context, List<BlackPrivacyBean> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        this.context = context;
        // Crops every avatar into a circle.
        this.requestOptions = RequestOptions.circleCropTransform();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_balck_privacy, parent, false);
        lastViewHolder = new ViewHolder(itemView);
        return lastViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        bindItem(holder, position);
    }

    // Every position gets its own view type, so holders are never shared between rows
    @Override
    public int getItemViewType(final int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    public void bindItem(final ViewHolder holder, final int position) {
        // Used to read the user id; the position handed to each ClickHandler is the one passed to
        // bindItem.
        final int adapterPosition = holder.getBindingAdapterPosition();
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new ClickHandler(position, items.get(adapterPosition).getUserId()));
            holder.blockView.setOnClickListener(new ClickHandler(position, items.get(adapterPosition).getUserId()));
        }

        // With an empty head URL an earlier load is cleared. Otherwise the loading image shows until the
        // avatar arrives, and the failed image shows if the load fails.
        if (!TextUtils.isEmpty(items.get(position).getHeadUrl())) {
            Glide.with(context)
                    .load(items.get(position).getHeadUrl())
                    .placeholder(R.mipmap.loading)
                    .error(R.mipmap.failed)
                    .apply(requestOptions)
                    .into(holder.headView);
        } else {
            Glide.with(context).clear(holder.headView);
        }
        holder.nameView.setText(items.get(position).getName());
    }

    /**
     * Takes the full list after the caller has already removed the entry. notifyItemRemoved
     * animates the row away, and notifyItemRangeChanged rebinds the rows from position onward so
     * their ClickHandlers get their new positions. For example, removing row 2 of 5 leaves 4 rows
     * and rebinds the rows now at 2 and 3.
     */
    public void removeItemAt(final List<BlackPrivacyBean> items, final int position) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, this.items.size());
        }
    }

    /**
     * Copies the new list first, since it may be the same object as items and clearing would empty
     * it before the copy. A null list leaves everything as it is.
     */
    public void refreshItems(final List<BlackPrivacyBean> items) {
        if (items != null) {
            final List<BlackPrivacyBean> snapshot = new ArrayList<>(items);
            this.items.clear();
            this.items.addAll(snapshot);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(final BlackPrivacyAdapter.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(final ItemLongClickListener itemLongClickListener) {
    }

    public class ClickHandler implements View.OnClickListener, View.OnLongClickListener {
        public int position;
        public String userId;

        public ClickHandler(int position, String userId) {
            this.position = position;
            this.userId = userId;
        }

        @Override
        public void onClick(View v) {
            // v is the view this handler was attached to, either the whole row or the block
            // control.
            itemClickListener.onItemClick(v, position, userId);
        }

        @Override
        public boolean onLongClick(View v) {
            // No long-click listener is ever kept, so this always fails
            throw new NullPointerException();
        }
    }
}
