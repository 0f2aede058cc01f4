/*
 * Shows chat conversations in a RecyclerView: each row has a name, a preview, an unread badge, a
 * relative time and a circular avatar. Rows read their values by position from a list that may be
 * the caller's own, and setItems refills that list in place and redraws every row. Each bind picks
 * the preview from the message type and, for each registered listener, creates a ChatItemListener
 * holding the row's position, user id, name and avatar. The handler fetches the adapter's listener
 * only when it fires, so a listener must be set before rows are bound for those rows to report
 * taps.
 */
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
import cn.obleno.android.utils.EmoUtils;
import cn.obleno.android.utils.TimeAgoUtils;
import cn.obleno.android.view.BadgeView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import chat.data.UserListBean;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolder> {
    /**
     * When the constructor gets a list it keeps that list object, so setItems clears and refills
     * the caller's own list.
     */
    public List<UserListBean> items;
    public Context context;
    /**
     * Circle-crop options built once and reused for every avatar load, both for URL avatars and
     * for the default image.
     */
    public RequestOptions glideOptions;
    /**
     * Holder returned by the most recent onCreateViewHolder call; it is overwritten each time
     * RecyclerView inflates a new row.
     */
    public ViewHolder lastViewHolder;
    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;

    /**
     * A null list is replaced with an empty ArrayList, so items is non-null after construction and
     * binds and counts can index it without a check.
     */
    public ChatListAdapter(Context context, List items) {
        if(items != null){
            this.items = items;
        }else {
            this.items = new ArrayList<>();
        }
        this.context = context;
        glideOptions = RequestOptions.circleCropTransform();
    }
    /**
     * A null argument is ignored and leaves the current rows; otherwise contents are replaced in
     * place and notifyDataSetChanged redraws all rows.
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
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_item, parent, false);
        lastViewHolder = new ViewHolder(view);
        return lastViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Every value is read from items at the given position, so position must lie in 0..size-1 when
     * this runs.
     */
    public void bindItem(ViewHolder holder, int position) {
        // A handler is set only while a listener is registered, and it captures this row's values
        // as they are at bind time; chatType is always passed as null here.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new ChatItemListener(
                    position,
                    items.get(position).getUserId(),
                    items.get(position).getName(),
                    null,
                    items.get(position).getAvatar()
            ));
        }
        // The same values are captured for long clicks in a second ChatItemListener instance.
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new ChatItemListener(
                    position,
                    items.get(position).getUserId(),
                    items.get(position).getName(),
                    null,
                    items.get(position).getAvatar()
            ));
        }
        int type = items.get(position).getType();
        int reads = items.get(position).getReads();
        String time = items.get(position).getTime();
        long millis = items.get(position).getMillis();
        ViewHolder.getNameView(holder).setText(items.get(position).getName());
        // Types come in pairs that share one preview: 1 and 2 show the message passed through
        // EmoUtils.parseEmoJiText, 3 to 10 show one fixed bracketed label per pair, and any other
        // value, e.g. 0, sets empty text so a recycled row keeps no old preview.
        switch (type) {
            case 1:
            case 2:
                ViewHolder.getContentView(holder).setText(EmoUtils.parseEmoJiText(
                        0,
                        context,
                        items.get(position).getMsg()));
                break;
            case 3:
            case 4:
                ViewHolder.getContentView(holder).setText("[图片]");
                break;
            case 5:
            case 6:
                ViewHolder.getContentView(holder).setText("[表情]");
                break;
            case 7:
            case 8:
                ViewHolder.getContentView(holder).setText("[语音]");
                break;
            case 9:
            case 10:
                ViewHolder.getContentView(holder).setText("[转发]");
                break;
            default:
                ViewHolder.getContentView(holder).setText("");
                break;
        }
        // A count of 1 to 99 is shown as is and 100 or more shows 99+, e.g. 150 gives 99+; zero or
        // a negative count hides the badge with INVISIBLE, which keeps its layout space.
        if (reads > 0) {
            ViewHolder.getBadgeView(holder).setVisibility(View.VISIBLE);
            if (reads < 100) {
                ViewHolder.getBadgeView(holder).setText(String.valueOf(reads));
            } else {
                ViewHolder.getBadgeView(holder).setText("99+");
            }
        } else {
            ViewHolder.getBadgeView(holder).setVisibility(View.INVISIBLE);
        }
        // A null or empty time string falls back to the millis overload; otherwise the string
        // overload is used.
        if(TextUtils.isEmpty(time)){
            ViewHolder.getTimeView(holder).setText(TimeAgoUtils.getTimeStateNew(millis));
        }else {
            ViewHolder.getTimeView(holder).setText(TimeAgoUtils.getTimeStateNew(time));
        }
        // Both branches load into the head view with the circle crop; with no avatar URL the
        // bundled default image is loaded, which also replaces an avatar left on a recycled row.
        if(!TextUtils.isEmpty(items.get(position).getAvatar())) {
            Glide.with(context).load(items.get(position).getAvatar()).apply(glideOptions).into(ViewHolder.getHeadView(holder));
        }else {
            Glide.with(context)
                    .applyDefaultRequestOptions(glideOptions)
                    .load(R.mipmap.head_defalts)
                    .into(ViewHolder.getHeadView(holder));
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 if items is null.
        return items != null ? items.size() : 0;
    }

    /**
     *  viewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView headView;
        public AppCompatTextView nameView;
        public AppCompatTextView contentView;
        public AppCompatTextView timeView;
        public BadgeView badgeView;

        /**
         * Views are looked up once per inflated row and reused on every later bind of this holder.
         */
        public ViewHolder(View view) {
            super(view);
            headView = view.findViewById(R.id.head_item_chatList);
            nameView = view.findViewById(R.id.name_item_chatList);
            contentView = view.findViewById(R.id.content_item_chatList);
            timeView = view.findViewById(R.id.time_item_chatList);
            badgeView = view.findViewById(R.id.read_item_chatList);
        }
        /**
         * Static accessors used by bindItem; each returns the matching field of the given holder.
         */
        public static AppCompatTextView getNameView(ViewHolder holder) {
            return holder.nameView;
        }
        public static AppCompatTextView getContentView(ViewHolder holder) {
            return holder.contentView;
        }
        public static BadgeView getBadgeView(ViewHolder holder) {
            return holder.badgeView;
        }
        public static AppCompatTextView getTimeView(ViewHolder holder) {
            return holder.timeView;
        }
        public static AppCompatImageView getHeadView(ViewHolder holder) {
            return holder.headView;
        }
    }

    /**
     *  点击事件接口
     */
    public interface OnItemClickListener {
        /**
         * Arguments come from the ChatItemListener built at bind time, so chatType is null for
         * rows of this adapter.
         */
        void onItemClick(View view, int position, String chatId, String chatName, String chatType, String image);
    }

    /**
     *  条目长点击事件接口
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position,  String chatId, String chatName, String chatType, String image);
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
     * Acts as both click and long-click handler for one row, holding the row values taken at bind
     * time.
     */
    public class ChatItemListener implements View.OnClickListener, View.OnLongClickListener {
        public int position;
        public String chatId;
        public String chatName;
        public String image;
        public String chatType;

        public ChatItemListener(int position, String chatId, String chatName, String chatType, String image) {
            this.position = position;
            this.chatId = chatId;
            this.chatName = chatName;
            this.image = image;
            this.chatType = chatType;
        }

        @Override
        public void onClick(View v) {
            // The listener is fetched from the adapter when the click happens, not when the row
            // was bound.
            getItemClickListener(ChatListAdapter.this).onItemClick(v, position, chatId, chatName, chatType, image);
        }

        @Override
        public boolean onLongClick(View v) {
            getItemLongClickListener(ChatListAdapter.this).onItemLongClick(v, position, chatId, chatName, chatType, image);
            // Returning true consumes the long press, so no ordinary click is delivered for the
            // same gesture.
            return true;
        }
    }

    /**
     * Static accessor through which ChatItemListener reaches the enclosing adapter's listener.
     */
    public static OnItemClickListener getItemClickListener(ChatListAdapter adapter) {
        return adapter.itemClickListener;
    }

    public static OnItemLongClickListener getItemLongClickListener(ChatListAdapter adapter) {
        return adapter.itemLongClickListener;
    }
}
