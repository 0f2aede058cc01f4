/*
 * Shows RecommendBean posts as rows, each with a picture of per-row height, a circular avatar,
 * text, author name, a formatted count and one of two follow-state icons. bindItem fills each row
 * and, while listeners are set, attaches ClickHandlers that carry the position, post id and
 * content. Clicks report the post id, and long presses report the content as well. The list
 * methods each expect the complete new list, put its contents into items, and then notify the
 * range the operation changed.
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
import cn.obleno.android.bean.RecommendBean;
import cn.obleno.android.utils.NumberUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.ViewHolder> {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final RoundedImageView imageView;
        public final AppCompatImageView headView;
        public final AppCompatTextView contentView;
        public final AppCompatTextView nameView;
        public final AppCompatTextView numberView;
        public final AppCompatImageView followedView;
        public final AppCompatImageView unfollowedView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_item_recommend);
            headView = itemView.findViewById(R.id.head_item_recommend);
            contentView = itemView.findViewById(R.id.content_item_recommend);
            nameView = itemView.findViewById(R.id.name_item_recommend);
            numberView = itemView.findViewById(R.id.number_item_recommend);
            followedView = itemView.findViewById(R.id.gzT_item_recommend);
            unfollowedView = itemView.findViewById(R.id.gzF_item_recommend);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View itemView, int position, String postId);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(View itemView, int position, String postId, String content);
    }

    /**
     * Either the caller's list, kept by reference, or a new empty ArrayList when the constructor
     * gets null.
     */
    public List<RecommendBean> items;
    public ViewHolder lastViewHolder;
    public Context context;
    public RequestOptions requestOptions;
    public ItemClickListener itemClickListener;
    public ItemLongClickListener itemLongClickListener;

    public RecommendAdapter(Context context, List<RecommendBean> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        this.context = context;
        // Crops avatars into circles; the post picture is loaded without this option.
        this.requestOptions = RequestOptions.circleCropTransform();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_recommend, parent, false);
        lastViewHolder = new ViewHolder(itemView);
        return lastViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecommendAdapter.ViewHolder holder,
                                 final int position) {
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
        // The position RecyclerView reports for this holder; the handlers record it together with
        // the post id and content at that position.
        final int adapterPosition = holder.getBindingAdapterPosition();
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new ClickHandler(adapterPosition,
                    items.get(adapterPosition).getPostId(), items.get(adapterPosition).getContent()));
        }
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new ClickHandler(adapterPosition,
                    items.get(adapterPosition).getPostId(), items.get(adapterPosition).getContent()));
        }

        if(!TextUtils.isEmpty(items.get(position).getHeadUrl())){
            Glide.with(context)
                    .load(items.get(position).getHeadUrl())
                    .apply(requestOptions)
                    .into(holder.headView);
        } else {
            // With no avatar URL, any earlier load is cleared and the view shows a white
            // background.
            Glide.with(context).clear(holder.headView);
            holder.headView.setBackgroundResource(R.color.white);
        }

        if(!TextUtils.isEmpty(items.get(position).getImageURL())){
            // The picture view takes its height from the bean in both branches, so a row keeps the
            // same height whether or not it has a picture.
            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            params.height = items.get(position).getHeight();
            holder.imageView.setLayoutParams(params);
            Glide.with(context)
                    .load(items.get(position).getImageURL())
                    .placeholder(R.mipmap.loading)
                    .centerCrop()
                    .into(holder.imageView);
        } else {
            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            params.height = items.get(position).getHeight();
            holder.imageView.setLayoutParams(params);
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setBackgroundResource(R.color.white);
        }
        holder.contentView.setText(items.get(position).getContent());
        holder.nameView.setText(items.get(position).getName());
        // getNumber must hold a decimal integer string, because Integer.parseInt throws
        // NumberFormatException for anything else, including null or an empty string.
        holder.numberView.setText(NumberUtils.getTenThousandOfANumber(Integer.parseInt(items.get(position).getNumber())));

        // Only the exact string "false" shows the not-followed icon; any other value, including
        // null, shows the followed icon.
        if (TextUtils.equals(items.get(position).getIsLike(), "false")) {
            holder.followedView.setVisibility(View.GONE);
            holder.unfollowedView.setVisibility(View.VISIBLE);
        } else {
            holder.followedView.setVisibility(View.VISIBLE);
            holder.unfollowedView.setVisibility(View.GONE);
        }
    }

    /**
     * The argument must be the whole list, with the new entries at the end. start is the old size,
     * taken before the clear, so with 10 rows and a new list of 25, RecyclerView is told that 15
     * rows were inserted at position 10.
     */
    public void appendItems(final List<RecommendBean> items) {
        if (items != null) {
            final int start = this.items.size();
            this.items.clear();
            this.items.addAll(items);
            notifyItemRangeInserted(start, this.items.size() - start);
        }
    }

    /**
     * Replaces all contents but redraws only the row at position, so only that row should differ
     * from the old list.
     */
    public void updateItemsAt(final List<RecommendBean> items, final int position) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyItemChanged(position);
        }
    }

    /**
     * Expects the list with the row already removed. After the removal animation, the rows from
     * position onward are rebound, which refreshes the positions their ClickHandlers carry.
     */
    public void removeItemAt(final List<RecommendBean> items, final int position) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, this.items.size());
        }
    }

    /**
     * Replaces all contents and redraws every row; a null list leaves everything unchanged.
     */
    public void refreshItems(final List<RecommendBean> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(final RecommendAdapter.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(final RecommendAdapter.ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * A single class serves both events; bindItem attaches separate instances for the click and
     * the long press.
     */
    public class ClickHandler implements View.OnClickListener, View.OnLongClickListener {
        public final int position;
        public final String postId;
        public final String content;

        public ClickHandler(int position, String postId, String content) {
            this.position = position;
            this.postId = postId;
            this.content = content;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(v, position, postId);
        }

        @Override
        public boolean onLongClick(View v) {
            itemLongClickListener.onItemLongClick(v, position, postId, content);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
