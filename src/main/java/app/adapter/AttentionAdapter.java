/*
 * Shows a list of AttentionBean entries in a RecyclerView, each row with a rounded avatar, title,
 * card text, content, time and formatted reply and recommend counts. The adapter keeps the row
 * data in items, and onBindViewHolder hands each row to bindItem. bindItem fills the views and,
 * while listeners are set, attaches a ClickHandler that carries the row's position and user id.
 * The list-replacing methods change the contents of items in place and then tell RecyclerView
 * which rows to redraw. Listeners must be set before rows are bound, because handlers are attached
 * only during binding.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.bean.AttentionBean;
import cn.obleno.android.utils.BaseUtils;
import cn.obleno.android.utils.NumberUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class AttentionAdapter extends RecyclerView.Adapter<AttentionAdapter.ViewHolder> {
    /**
     * Looks up each row view once when the holder is made, so binding does not search the view
     * tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final RoundedImageView headView;
        public final TextView titleView;
        public final TextView cardView;
        public final TextView contentView;
        public final TextView timeView;
        public final TextView replyView;
        public final TextView recommendView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            headView = itemView.findViewById(R.id.head_item_attention);
            titleView = itemView.findViewById(R.id.title_item_attention);
            cardView = itemView.findViewById(R.id.card_item_attention);
            contentView = itemView.findViewById(R.id.content_item_attention);
            recommendView = itemView.findViewById(R.id.tuijian_item_attention);
            replyView = itemView.findViewById(R.id.huifu_item_attention);
            timeView = itemView.findViewById(R.id.time_item_attention);
        }
    }

    /**
     * Receives the position and user id captured when the row was bound, not values read at click
     * time.
     */
    public interface ItemClickListener {
        void onItemClick(int position, String userId);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(int position, String userId);
    }

    /**
     * After construction this is either the caller's own list or a new empty one; the replace
     * methods change its contents but never reassign it.
     */
    public List<AttentionBean> items;
    /**
     * Overwritten with each new holder that onCreateViewHolder makes.
     */
    public ViewHolder lastViewHolder;
    public Context context;
    public RequestOptions requestOptions;
    public ItemClickListener itemClickListener;
    public ItemLongClickListener itemLongClickListener;

    /**
     * A null list is replaced with an empty ArrayList, so items is never null afterwards. A
     * non-null list is kept by reference, so later replacements also change the caller's list.
     */
    public AttentionAdapter(Context context, List<AttentionBean> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        this.context = context;
        // Built once and reused for every avatar: center crop first, then corners rounded by 3 dp,
        // which dip2px converts to pixels.
        this.requestOptions = RequestOptions.bitmapTransform(new MultiTransformation<Bitmap>(
                new CenterCrop(), new RoundedCorners(BaseUtils.getInstance().dip2px(3))));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_attention, parent, false);
        lastViewHolder = new ViewHolder(itemView);
        return lastViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    public void bindItem(final ViewHolder holder, final int position) {
        // The position RecyclerView currently reports for this holder; the handlers record it so
        // that clicks report the row they were bound to.
        final int adapterPosition = holder.getBindingAdapterPosition();
        // A listener set after a row is bound reaches only rows bound later, because handlers are
        // attached only here.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new ClickHandler(adapterPosition,
                    items.get(adapterPosition).getUserId()));
        }
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(
                    new ClickHandler(adapterPosition, items.get(adapterPosition).getUserId()));
        }

        // With an empty head URL no load is started, and the image view is cleared.
        if (!TextUtils.isEmpty(items.get(position).getHeadUrl())) {
            Glide.with(context)
                    .load(items.get(position).getHeadUrl())
                    .centerCrop()
                    .apply(requestOptions)
                    .into(holder.headView);
        } else {
            Glide.with(context).clear(holder.headView);
        }
        holder.titleView.setText(items.get(position).getTitle());
        holder.cardView.setText(items.get(position).getCard());
        holder.contentView.setText(items.get(position).getContent());
        holder.timeView.setText(items.get(position).getTime());
        // The reply count passes through NumberUtils.getTenThousandOfANumber and is followed by a
        // fixed label; the recommend count below is handled the same way with its own label.
        holder.replyView.setText(NumberUtils.getTenThousandOfANumber(
                items.get(position).getResponse()) + "回复");
        holder.recommendView.setText(NumberUtils.getTenThousandOfANumber(
                items.get(position).getLikes()) + "推荐");
    }

    /**
     * Copies the new list first because it may be the very list this adapter holds, and clearing
     * items before the copy would then empty the source as well. Then it redraws every row. A null
     * list leaves the adapter unchanged.
     */
    public void setItems(final List<AttentionBean> items) {
        if (items != null) {
            final List<AttentionBean> copy = new ArrayList<>(items);
            this.items.clear();
            this.items.addAll(copy);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces all contents in the same way but redraws only the row at position, so only that row
     * should differ from the old list.
     */
    public void updateItemsAt(final List<AttentionBean> items, final int position) {
        if (items != null) {
            final List<AttentionBean> copy = new ArrayList<>(items);
            this.items.clear();
            this.items.addAll(copy);
            notifyItemChanged(position);
        }
    }

    /**
     * Copies, replaces and redraws every row, the same steps as setItems.
     */
    public void refreshItems(final List<AttentionBean> items) {
        if (items != null) {
            final List<AttentionBean> copy = new ArrayList<>(items);
            this.items.clear();
            this.items.addAll(copy);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(final ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(final ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * One instance serves as either the click or the long-click handler of a row, depending on
     * where bindItem attaches it.
     */
    public class ClickHandler implements View.OnClickListener, View.OnLongClickListener {
        public final int position;
        public final String userId;

        public ClickHandler(int position,  String userId) {
            this.position = position;
            this.userId = userId;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(position, userId);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true marks the long press as handled, so it is not also delivered as a
            // click.
            itemLongClickListener.onItemLongClick(position, userId);
            return true;
        }
    }
}
