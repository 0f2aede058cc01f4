package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.bean.MessageBean;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import image.ImageOptions;

/**
 * Adapter for message rows. Each row shows a title, content, an unread marker and an optional head
 * image.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    public List<MessageBean> items;
    public Context context;
    public ViewHolder  lastViewHolder;
    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;

    /**
     * A non-null list is kept by reference, not copied, so later setItems calls clear and refill
     * the caller's list too.
     */
    public MessageAdapter(Context context, List items) {
        if(items != null) {
            this.items = items;
        }else {
            this.items = new ArrayList();
        }
        this.context = context;
    }

    /**
     * Null is ignored and the current items stay. The argument must not be the held list itself,
     * because clear runs before addAll and would empty it.
     */
    public void setItems(List items) {
        if(items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }
    /**
     * Has the same effect as setItems.
     */
    public void replaceItems(List items) {
        if(items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the whole list but redraws only the row at position. Other rows keep their earlier
     * binding until they are rebound.
     */
    public void refreshItem(List items , int position) {
        if(items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyItemChanged(position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        // Overwritten on every holder creation, so it refers to the newest holder, not to a
        // particular row.
        lastViewHolder = new ViewHolder(itemView);
        return lastViewHolder;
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
        // Listener data comes from the holder's binding adapter position. The views below are
        // filled from position.
        int mPosition = holder.getBindingAdapterPosition();
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new MessageItemListener(position,
                    items.get(mPosition).getMessageId(),
                    items.get(mPosition).getSkipId(),
                    items.get(mPosition).getType()));
        }
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new MessageItemListener(position,
                    items.get(mPosition).getMessageId(),
                    items.get(mPosition).getSkipId(),
                    items.get(mPosition).getType()));
        }
        ViewHolder.getTitleView(holder).setText(items.get(position).getTitle());
        ViewHolder.getContentView(holder).setText(items.get(position).getContent());

        // INVISIBLE keeps the marker's space, so the row layout does not shift between read and
        // unread.
        if(items.get(position).isRead()){
            ViewHolder.getTxImage(holder).setVisibility(View.INVISIBLE);
        }else {
            ViewHolder.getTxImage(holder).setVisibility(View.VISIBLE);
        }

        // No load is started when there is no image URL.
        if(!TextUtils.isEmpty(items.get(position).getImage())) {
            Glide.with(context)
                    .load(items.get(position).getImage())
                    .apply(ImageOptions.getInstance().getRequestOptions())
                    .into(ViewHolder.getHeadImage(holder));
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView headImage;
        public AppCompatImageView txImage;
        public AppCompatTextView titleView;
        public AppCompatTextView contentView;

        public ViewHolder(View itemView) {
            super(itemView);
            headImage = itemView.findViewById(R.id.head_item_message);
            txImage = itemView.findViewById(R.id.tx_item_message);
            titleView = itemView.findViewById(R.id.title_item_message);
            contentView = itemView.findViewById(R.id.content_item_message);
        }

        public static AppCompatTextView getTitleView(ViewHolder holder) {
            return holder.titleView;
        }

        public static AppCompatTextView getContentView(ViewHolder holder) {
            return holder.contentView;
        }

        public static AppCompatImageView getTxImage(ViewHolder viewHolder) {
            return viewHolder.txImage;
        }

        public static AppCompatImageView getHeadImage(ViewHolder viewHolder) {
            return viewHolder.headImage;
        }
    }

    /**
     *  点击事件接口
     */
    public interface OnItemClickListener {
        /**
         * Receives the message id, skip id and type in the chatId, chatName and chatType slots.
         */
        void onItemClick(View view, int position, String chatId, String chatName, int chatType);
    }

    /**
     *  条目长点击事件接口
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position,  String chatId, String chatName, int chatType);
    }
    /**
     * 设置点击事件
     * @param listener OnItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
    /**
     * 设置条目长点击事件
     * @param listener OnItemLongClickListener
     */
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }
    /**
     * Holds values captured at bind time. A later list change does not reach them until the row is
     * rebound.
     */
    public class MessageItemListener implements View.OnClickListener, View.OnLongClickListener {
        public int position;
        public int type;
        public String messageId;
        public String skipId;


        public MessageItemListener(int position, String messageId, String skipId, int type) {
            this.position = position;
            this.messageId = messageId;
            this.skipId = skipId;
            this.type = type;

        }

        @Override
        public void onClick(View v) {
            // The listener is looked up at click time, so the one set now is called, not the one
            // present at bind.
            getItemClickListener(MessageAdapter.this).onItemClick(v, position, messageId,skipId,type);
        }

        @Override
        public boolean onLongClick(View v) {
            getItemLongClickListener(MessageAdapter.this).onItemLongClick(v, position,  messageId, skipId,type);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
    public static OnItemClickListener getItemClickListener(MessageAdapter adapter) {
        return adapter.itemClickListener;
    }
    public static OnItemLongClickListener getItemLongClickListener(MessageAdapter adapter) {
        return adapter.itemLongClickListener;
    }
}
