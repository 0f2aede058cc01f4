/*
 * Lists DraftsBean drafts in a RecyclerView. Each row shows a rounded head image, a title, a time,
 * and a delete icon whose background follows the bean's select flag. The caller's list is kept and
 * refilled in place by replaceItems, while refresh rebinds all rows after beans change in place.
 * bindItem attaches DraftItemListener instances, one class serving both clicks and long clicks,
 * that forward the bind position and the bean's userId to whichever outer listeners were set
 * before binding.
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

import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.bean.DraftsBean;
import cn.obleno.android.utils.BaseUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class DraftsAdapter extends RecyclerView.Adapter {

    private List items;
    private DraftViewHolder lastViewHolder;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private Context context;
    private RequestOptions requestOptions;

    /**
     * A null list becomes a new empty list, so bindItem and replaceItems need no null checks.
     */
    public DraftsAdapter(Context context, List items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<DraftsBean>();
        }
        this.context = context;
        // Built once and applied to every head-image load, with the corner radius taken from
        // BaseUtils.getInstance().dip2px(3).
        requestOptions = RequestOptions.bitmapTransform(
                new RoundedCorners(
                        BaseUtils.getInstance().dip2px(3)));
    }

    /**
     * Caches the row's five child views from item_drafts, so binding does not look them up again.
     */
    public static class DraftViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView headImage;
        private TextView titleView;
        private TextView timeView;
        private ImageView deleteIcon;
        private LinearLayout centerLayout;


        public DraftViewHolder(View itemView) {
            super(itemView);
            headImage = itemView.findViewById(R.id.head_item_drafts);
            titleView = itemView.findViewById(R.id.title_item_drafts);
            timeView = itemView.findViewById(R.id.time_item_drafts);
            deleteIcon = itemView.findViewById(R.id.laji_item_drafts);
            centerLayout = itemView.findViewById(R.id.center_item_drafts);
        }
    }

    /**
     * Rebinds every row without touching the list. Changes made directly on the beans, such as the
     * select flag read in bindItem, become visible this way.
     */
    public void refresh() {
        if (items != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public DraftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_drafts, parent, false);
        return lastViewHolder = new DraftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((DraftViewHolder) holder, position);
    }

    /**
     * The argument is copied before clearing, so passing the adapter's own list keeps its
     * contents. A null argument changes nothing.
     */
    public void replaceItems(List items) {
        if (items != null) {
            List copy = new ArrayList(items);
            this.items.clear();
            this.items.addAll(copy);
            notifyDataSetChanged();
        }
    }

    public void bindItem(final DraftViewHolder holder, int position) {
        int holderAdapterPosition = holder.getBindingAdapterPosition();
        // Four views each get their own listener carrying the same position and userId. The
        // clicked view is passed on as v, which lets the receiver tell a tap on the delete icon
        // from one on the image, the middle section or the row.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new DraftItemListener(position, ((DraftsBean)items.get(holderAdapterPosition)).getUserId()));
            holder.deleteIcon.setOnClickListener(new DraftItemListener(position, ((DraftsBean)items.get(holderAdapterPosition)).getUserId()));
            holder.headImage.setOnClickListener(new DraftItemListener(position, ((DraftsBean)items.get(holderAdapterPosition)).getUserId()));
            holder.centerLayout.setOnClickListener(new DraftItemListener(position, ((DraftsBean)items.get(holderAdapterPosition)).getUserId()));
        }

        // Only the whole row takes a long click, and only when a long-click listener was set
        // before this bind.
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new DraftItemListener(position, ((DraftsBean)items.get(holderAdapterPosition)).getUserId()));
        }

        // A null or empty URL starts no load. Otherwise Glide shows the loading image, then the
        // picture with rounded corners, or the failed image on error.
        if (!TextUtils.isEmpty(((DraftsBean) items.get(position)).getImgeUrl())) {
            Glide.with(context)
                    .load(((DraftsBean) items.get(position)).getImgeUrl())
                    .placeholder(R.mipmap.loading)
                    .error(R.mipmap.failed)
                    .apply(requestOptions)
                    .into(holder.headImage);
        } else {
            // Clearing the request and the drawable stops a recycled holder from showing an
            // earlier draft's image.
            Glide.with(context).clear(holder.headImage);
            holder.headImage.setImageDrawable(null);
        }

        holder.titleView.setText(((DraftsBean) items.get(position)).getTitle());
        holder.timeView.setText(((DraftsBean) items.get(position)).getTime());
        // A true select flag gives the delete icon the drafts_t background, and false gives
        // drafts_f. refresh is what redraws it after the flag changes.
        if (((DraftsBean) items.get(position)).getSelect()) {
            holder.deleteIcon.setBackgroundResource(R.mipmap.drafts_t);
        } else {
            holder.deleteIcon.setBackgroundResource(R.mipmap.drafts_f);
        }

    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View v, int position, String userId);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position, String userId);
    }

    /**
     * One object serves both listener interfaces, so each registration in bindItem carries the
     * same position and userId whether the row is clicked or long-pressed.
     */
    public class DraftItemListener implements View.OnClickListener, View.OnLongClickListener {

        private int position;
        private String userId;

        DraftItemListener(int position, String userId) {
            this.position = position;
            this.userId = userId;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(v, position, userId);
        }

        @Override
        public boolean onLongClick(View v) {
            itemLongClickListener.onItemLongClick(v, position, userId);
            // Returning true consumes the long press, so the framework does not also deliver a
            // click for it.
            return true;
        }
    }
}
