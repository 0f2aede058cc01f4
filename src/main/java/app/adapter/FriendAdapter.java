/*
 * Lists friend entries with an avatar, a name and, depending on each entry's type, either a
 * reminder icon or a follow button. The constructor keeps the given list as the backing list, or a
 * new empty one for null, and setFriends and updateFriends replace its contents in place before
 * asking RecyclerView to rebind every row. Clicks on the row, avatar, centre block, reminder area
 * and follow button all send the same position and friend id to one listener, so the receiver
 * tells them apart by the view it gets. The entry whose id equals ApiConfig.userId never shows the
 * follow button.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.bean.FriendBean;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import config.ApiConfig;

public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendViewHolder> {
    /**
     * The constructor stores the caller's list object itself, so setFriends and updateFriends
     * change that same list.
     */
    private List<FriendBean> friends;
    private OnFriendClickListener listener;
    private FriendViewHolder lastHolder;
    private RequestOptions circleOptions;
    private Context context;

    public FriendAdapter(Context context, List<FriendBean> friends) {
        if (friends != null) {
            this.friends = friends;
        } else {
            this.friends = new ArrayList<>();
        }
        this.context = context;
        // One circle-crop option set is built once and applied to every avatar load.
        circleOptions = RequestOptions.circleCropTransform();
    }

    public static class FriendViewHolder extends RecyclerView.ViewHolder {
        private final ImageView headView;
        private final TextView nameView;
        private final ImageView reminderIcon;
        private final AppCompatButton followButton;
        private final LinearLayout reminderLayout;
        private final LinearLayout centerLayout;

        public FriendViewHolder(@NonNull View itemView) {
            super(itemView);
            headView = itemView.findViewById(R.id.head_item_friend);
            nameView = itemView.findViewById(R.id.name_item_friend);
            reminderIcon = itemView.findViewById(R.id.tixing_item_friend);
            followButton = itemView.findViewById(R.id.guanzhu_item_friend);
            reminderLayout = itemView.findViewById(R.id.tixingLin_item_friend);
            centerLayout = itemView.findViewById(R.id.center_item_friend);
        }
    }

    public interface OnFriendClickListener {
        void onFriendClick(View view, int position, String id);
    }

    public interface OnFriendLongClickListener {

    }

    @Override
    public int getItemCount() {
        return friends != null ? friends.size() : 0;
    }

    /**
     * Each position gets its own view type, so a holder is reused only for the position it was
     * created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @NonNull
    @Override
    public FriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, parent, false);
        lastHolder = new FriendViewHolder(view);
        return lastHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull FriendViewHolder holder, int position) {
        int p = holder.getBindingAdapterPosition();
        // All five handlers carry the same bind position and friend id; with no listener none are
        // attached.
        if (listener != null) {
            holder.itemView.setOnClickListener(new FriendClickListener(position, friends.get(p).getId()));
            holder.reminderLayout.setOnClickListener(new FriendClickListener(position, friends.get(p).getId()));
            holder.followButton.setOnClickListener(new FriendClickListener(position, friends.get(p).getId()));
            holder.centerLayout.setOnClickListener(new FriendClickListener(position, friends.get(p).getId()));
            holder.headView.setOnClickListener(new FriendClickListener(position, friends.get(p).getId()));
        }
        // With no head URL, an earlier load is cleared and the default picture is set as background.
        if (!TextUtils.isEmpty(friends.get(position).getHeadUrl())) {
            // While loading and when the URL fails, the default head image is shown, and the
            // result is cropped to a circle.
            Glide.with(context)
                    .load(friends.get(position).getHeadUrl())
                    .placeholder(R.mipmap.head_defalts)
                    .error(R.mipmap.head_defalts)
                    .apply(circleOptions)
                    .into(holder.headView);
        } else {
            Glide.with(context).clear(holder.headView);
            holder.headView.setBackgroundResource(R.mipmap.head_defalts);
        }
        holder.nameView.setText(friends.get(position).getName());
        String id = friends.get(position).getId();
        // TextUtils.equals counts two nulls as equal, so an entry with a null id matches when
        // ApiConfig.userId is null too.
        if (TextUtils.equals(ApiConfig.userId, id)) {
            // Only the follow button is hidden for the user's own entry; the reminder area keeps
            // the visibility from the layout or an earlier bind.
            holder.followButton.setVisibility(View.GONE);
        } else {
            // Type 1 shows the reminder area with its icon chosen by getCheck; type 2 shows the
            // follow button; any other type changes neither visibility.
            if (friends.get(position).getType() == 1) {
                holder.reminderLayout.setVisibility(View.VISIBLE);
                holder.followButton.setVisibility(View.GONE);
                if (friends.get(position).getCheck()) {
                    holder.reminderIcon.setBackgroundResource(R.mipmap.remind_pressed);
                } else {
                    holder.reminderIcon.setBackgroundResource(R.mipmap.remind_normal);
                }
            } else if (friends.get(position).getType() == 2) {
                holder.reminderLayout.setVisibility(View.GONE);
                holder.followButton.setVisibility(View.VISIBLE);
                // When getGhunzhu is true the button gets the normal background and the first
                // label, otherwise the pressed background and the second label.
                if (friends.get(position).getGhunzhu()) {
                    holder.followButton.setBackgroundResource(R.drawable.button_item_normal);
                    holder.followButton.setText("已关注");
                } else {
                    holder.followButton.setBackgroundResource(R.drawable.button_item_pressed);
                    holder.followButton.setText("关注");
                }
            }
        }
    }

    /**
     * Position and id are fixed when the row is bound; the listener is read from the adapter at
     * click time.
     */
    public class FriendClickListener implements View.OnClickListener, View.OnLongClickListener {
        private int position;
        private String id;

        public FriendClickListener(int position, String id) {
            this.position = position;
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            listener.onFriendClick(v, position, id);
        }

        @Override
        public boolean onLongClick(View v) {
            // No long-click listener is kept, so a long click cannot be handled
            throw new NullPointerException();
        }
    }

    public void setOnItemClickListener(OnFriendClickListener listener) {
        this.listener = listener;
    }

    // The long-click listener is not stored
    public void setOnItemLongClickListener(OnFriendLongClickListener listener) {
    }


    /**
     * Same effect as setFriends. A null argument is ignored. The argument is copied before clear()
     * runs, so passing the list that already backs the adapter keeps its contents.
     */
    public void updateFriends(List<FriendBean> friends) {
        if (friends != null) {
            List<FriendBean> copy = new ArrayList<>(friends);
            this.friends.clear();
            this.friends.addAll(copy);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the backing list's contents instead of swapping the reference, so the list given to
     * the constructor sees the change; a null argument leaves everything as it was.
     */
    public void setFriends(List<FriendBean> friends) {
        if (friends != null) {
            List<FriendBean> copy = new ArrayList<>(friends);
            this.friends.clear();
            this.friends.addAll(copy);
            notifyDataSetChanged();
        }
    }

    /**
     * Rebinds every row from the current list without changing it, for entries that were edited in
     * place.
     */
    public void refresh() {
        if (friends != null) {
            notifyDataSetChanged();
        }
    }
}
