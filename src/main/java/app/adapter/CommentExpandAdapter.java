/*
 * Binds a two-level list of comments and their replies into an ExpandableListView. Each
 * CommentDetailBean is a group row, and each entry of its reply list is a child row. getGroupView
 * and getChildView reuse inflated rows through GroupViewHolder and ReplyViewHolder, fill them from
 * the beans, reset empty fields so recycled rows show nothing stale, and attach click, long-press,
 * avatar and like listeners. Mention lists become clickable colored names that buildMentionText
 * appends after the emoji-parsed content. Like taps go to GroupLikeClickListener or
 * ReplyLikeClickListener, whose callbacks update beans through getComments() and call
 * notifyDataSetChanged(); the comments list is shared state that the replace/set/refresh methods
 * swap out.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import cn.obleno.android.R;
import cn.obleno.android.bean.CommentDetailBean;
import cn.obleno.android.bean.ReplyUserBean;
import cn.obleno.android.core.show.ShowPageMineActivity;
import cn.obleno.android.core.show.ShowPageOtherActivity;
import cn.obleno.android.utils.EmoUtils;
import cn.obleno.android.utils.LogUtil;
import cn.obleno.android.utils.NumberUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import config.ApiConfig;
import image.ImageOptions;

public class CommentExpandAdapter extends BaseExpandableListAdapter {
    /**
     * Compared with each row's author ID to decide whether tapping the avatar opens the
     * own-profile page or the other-user page.
     */
    private final String currentUserId;
    private final Context context;
    /**
     * Backing data: the group index selects the comment and the child index selects the reply
     * within that comment's reply list. It is not final because replaceComments, setComments,
     * refreshReplies and refreshComments assign a new list.
     */
    private List<CommentDetailBean> comments;
    /**
     * Used by the open/close text button so the adapter can expand or collapse its own groups.
     */
    private final ExpandableListView expandableListView;
    /**
     * Any of these four callbacks may be null; a row gets the matching view listeners only if the
     * callback is non-null when that row is bound.
     */
    private OnItemChildClickListener childClickListener; // 回复布局的点击事件
    private OnItemGroupClickListener groupClickListener;
    private OnItemChildLongClickListener childLongClickListener;
    private OnItemGroupLongClickListener groupLongClickListener;
    /**
     * 为 true 时拦截一次 @ 名字的点击
     */
    private boolean interceptSpanClick = false;
    /**
     * 每条评论@的名单的 ID
     */
    private List<String> atUserIds;

    /**
     * Keeps a reference to the given list rather than a copy, so later changes to that list appear
     * on the next notifyDataSetChanged().
     */
    public CommentExpandAdapter(Context context, String currentUserId, List<CommentDetailBean> comments, ExpandableListView expandableListView) {
        this.context = context;
        this.currentUserId = currentUserId;
        this.comments = comments;
        this.expandableListView = expandableListView;
    }


    /**
     * 回复布局的逻辑代码
     * 包括点赞数
     */
    @SuppressLint({"SetTextI18n", "NotifyDataSetChanged"})
    @Override
    public View getChildView(int gPosition, int cPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled row carries its holder in the view tag, so findViewById runs once per
        // inflated row rather than on every bind.
        ReplyViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_reply_item_layout, parent, false);
            holder = new ReplyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ReplyViewHolder) convertView.getTag();
        }
        // The content is read before the listeners are built because the long-press listeners
        // carry it as their payload.
        String content = comments.get(gPosition).getReplyList().get(cPosition).getContent();
        if (childClickListener != null) {
            // All three views report the same group and child positions, captured at bind time, to
            // the single registered child click callback.
            ReplyViewHolder.getReplyOneSecondaryLayout(holder).setOnClickListener(new ReplyClickListener(gPosition, cPosition));  // 回复布局的点击事件
            ReplyViewHolder.getReplyTwoSecondaryLayout(holder).setOnClickListener(new ReplyClickListener(gPosition, cPosition));  // 回复布局的点击事件
            ReplyViewHolder.getContentView(holder).setOnClickListener(new ReplyClickListener(gPosition, cPosition));   // 回复布局的内容的点击事件
        }
        if (childLongClickListener != null) {
            ReplyViewHolder.getReplyOneSecondaryLayout(holder).setOnLongClickListener(new ReplyClickListener(gPosition, cPosition, content));  // 回复布局的长按点击事件
            ReplyViewHolder.getReplyTwoSecondaryLayout(holder).setOnLongClickListener(new ReplyClickListener(gPosition, cPosition, content));  // 回复布局的长按点击事件
            ReplyViewHolder.getContentView(holder).setOnLongClickListener(new ReplyClickListener(gPosition, cPosition, content));   // 回复布局的长按内容的点击事件
        }
        // Every field below comes from the same reply bean; gPosition and cPosition must be valid
        // for the current comments list, or get() throws.
        String FromUserName = comments.get(gPosition).getReplyList().get(cPosition).getUsername();  // 回复别人的人的用户名
        String ToUserName = comments.get(gPosition).getReplyList().get(cPosition).getToUserName();    // 被回复的用户名
        String curTime = comments.get(gPosition).getReplyList().get(cPosition).getTime();   // 回复的时间
        String headUrl = comments.get(gPosition).getReplyList().get(cPosition).getPhoto();  // 回复的用户的头像
        int likesNumber = comments.get(gPosition).getReplyList().get(cPosition).getLikes(); // 这条回复的点赞数
        String address = comments.get(gPosition).getReplyList().get(cPosition).getPosition(); // 这条回复的地址
        String fromUserID = comments.get(gPosition).getReplyList().get(cPosition).getFromUserId();

        // Each field is set in both branches, because a recycled row would otherwise keep the text
        // of the row it showed before.
        if (!TextUtils.isEmpty(curTime)) {
            ReplyViewHolder.getTimeView(holder).setText(curTime);   // 设置时间
        } else {
            ReplyViewHolder.getTimeView(holder).setText("");
        }
        if (!TextUtils.isEmpty(headUrl)) {
            // If the load fails, Glide shows the head_defalts image, and the shared ImageOptions
            // request options are applied on top.
            Glide.with(context).load(headUrl).error(R.mipmap.head_defalts).centerCrop().apply(ImageOptions.getInstance().getRequestOptions()).into(ReplyViewHolder.getLogoView(holder)); // 加载头像
        } else {
            // Clearing first cancels any pending load into this recycled ImageView, so a late
            // image from an earlier row cannot replace the default head image.
            Glide.with(context).clear(ReplyViewHolder.getLogoView(holder));
            ReplyViewHolder.getLogoView(holder).setImageResource(R.mipmap.head_defalts);
        }
        if (!TextUtils.isEmpty(FromUserName)) {
            ReplyViewHolder.getUserNameView(holder).setText(FromUserName);  // 设置回复的用户名
        } else {
            ReplyViewHolder.getUserNameView(holder).setText("");
        }
        if (!TextUtils.isEmpty(address)) {
            ReplyViewHolder.getLocationView(holder).setText(address);   // 设置地址
        } else {
            ReplyViewHolder.getLocationView(holder).setText("");
        }
        // The reply-to name and the reply label are shown together or hidden together; GONE also
        // removes the space they take in the layout.
        if (!TextUtils.isEmpty(ToUserName)) {
            ReplyViewHolder.getReplyToUserView(holder).setText(ToUserName); // 设置被回复的用户名
            ReplyViewHolder.getReplyToUserView(holder).setVisibility(View.VISIBLE); // 显示文字
            ReplyViewHolder.getReplyView(holder).setVisibility(View.VISIBLE);   // 显示文字
        } else {
            ReplyViewHolder.getReplyToUserView(holder).setText("");
            ReplyViewHolder.getReplyToUserView(holder).setVisibility(View.GONE);
            ReplyViewHolder.getReplyView(holder).setVisibility(View.GONE);
        }
        List<ReplyUserBean> atUsers = comments.get(gPosition).getReplyList().get(cPosition).getAtUserList();
        // There are three cases. A null mention list and an empty one both show plain emoji-parsed
        // content; only a non-empty list builds clickable mention names.
        if (atUsers == null) {
            ReplyViewHolder.getContentView(holder).setText(EmoUtils.parseEmoReplay(context, content));  // 设置内容
        } else if (atUsers.size() > 0) {
            // Builds the names and the IDs in matching order. For example, users A (id 1) and B
            // (id 2) give the names "@A,@B," and the IDs [1, 2].
            StringBuilder names = new StringBuilder();
            // A new list is made on every bind, so the spans built for this row keep their own IDs
            // even after another row assigns the field again.
            atUserIds = new ArrayList<>();
            for (int i = 0; i < atUsers.size(); i++) {
                names.append("@").append(atUsers.get(i).getName()).append(",");
                atUserIds.add(atUsers.get(i).getId());
            }
            // Cuts at the last comma to drop the trailing separator, so "@A,@B," becomes "@A,@B".
            String mentionsNames = names.substring(0, names.lastIndexOf(",")).toString();
            // LinkMovementMethod routes touches on the TextView to its ClickableSpans; without it,
            // the mention names would not respond.
            ReplyViewHolder.getContentView(holder).setMovementMethod(LinkMovementMethod.getInstance());
            ReplyViewHolder.getContentView(holder).setText(buildMentionText(content, mentionsNames, atUserIds), TextView.BufferType.SPANNABLE);
        } else {
            ReplyViewHolder.getContentView(holder).setText(EmoUtils.parseEmoReplay(context, content));  // 设置内容
        }
        // The raw count is also handed to ReplyLikeClickListener below, and both reply callbacks
        // compute the new count from it.
        ReplyViewHolder.getLikeNumberView(holder).setText(NumberUtils.getTenThousandOfANumber(likesNumber));  // 设置点赞数
        // 是否点赞
        boolean[] originalLiked = {comments.get(gPosition).getReplyList().get(cPosition).isLike()};
        // These are one-element arrays so the like listener and its callbacks can change the
        // shared liked state after this method returns. currentLiked starts equal to
        // originalLiked.
        boolean[] currentLiked = {false};
        if (originalLiked[0]) {
            currentLiked[0] = true;
            ReplyViewHolder.getLikeView(holder).setBackgroundResource(R.mipmap.comment_like);  // 点赞后的图标
        } else {
            ReplyViewHolder.getLikeView(holder).setBackgroundResource(R.mipmap.comment_hate); // 没点赞的图标
        }
        // Opens ShowPageMineActivity when the reply's author is currentUserId. Otherwise it opens
        // ShowPageOtherActivity with chatJoin set to true; both pass the author ID under "userID".
        ReplyViewHolder.getHeadLayout(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mineIntent;
                if (TextUtils.equals(currentUserId, fromUserID)) {
                    //点击自己到个人页面，点击其他人到他人页面
                    mineIntent = new Intent(context, ShowPageMineActivity.class);
                    mineIntent.putExtra("userID", fromUserID);//把用户ID传过去
                    context.startActivity(mineIntent);
                } else {
                    mineIntent = new Intent(context, ShowPageOtherActivity.class);
                    mineIntent.putExtra("userID", fromUserID);
                    mineIntent.putExtra("chatJoin", true);
                    context.startActivity(mineIntent);
                }
            }
        });
        // 回复的点赞布局的点击事件
        ReplyViewHolder.getClickLayout(holder).setOnClickListener(new ReplyLikeClickListener(this, gPosition, cPosition, currentLiked, holder, likesNumber, originalLiked));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null reply list counts as zero children, so such a group shows no reply rows.
        if (comments.get(groupPosition).getReplyList() == null) {
            return 0;
        }
        return Math.max(comments.get(groupPosition).getReplyList().size(), 0);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Expects a non-null reply list with childPosition in range.
        return comments.get(groupPosition).getReplyList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Combines the group and child positions into one ID through
        // BaseExpandableListAdapter.getCombinedChildId.
        return getCombinedChildId(groupPosition, childPosition);
    }

    /**
     * 评论的布局逻辑代码
     */
    @SuppressLint({"SetTextI18n", "NotifyDataSetChanged"})
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Uses the same tag-based holder reuse as getChildView.
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_item_layout, parent, false);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // Removes any click listener left on the root of a recycled row.
        convertView.setOnClickListener(null);
        // The open/close button is hidden when the reply list is null or empty. Otherwise it reads
        // "收起" when expanded and "展开N条回复" when collapsed, where N comes from getReplyTotal() and
        // not from the loaded list's size.
        if (comments.get(groupPosition) != null) {
            if (comments.get(groupPosition).getReplyList() != null) {
                if (comments.get(groupPosition).getReplyList().size() == 0) {
                    GroupViewHolder.getOpenView(holder).setVisibility(View.GONE);
                } else {
                    GroupViewHolder.getOpenView(holder).setVisibility(View.VISIBLE);
                    if (isExpanded) {
                        GroupViewHolder.getOpenView(holder).setText("收起");
                    } else {
                        GroupViewHolder.getOpenView(holder).setText("展开" + comments.get(groupPosition).getReplyTotal() + "条回复");
                    }
                }
            } else {
                GroupViewHolder.getOpenView(holder).setVisibility(View.GONE);
            }
        }
        // isExpanded and holder are fixed at bind time. The click expands (with animation) or
        // collapses the group through expandableListView and updates the button text right away.
        GroupViewHolder.getOpenView(holder).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isExpanded) {
                    expandableListView.collapseGroup(groupPosition);
                    GroupViewHolder.getOpenView(holder).setText("展开" + comments.get(groupPosition).getReplyTotal() + "条回复");
                } else {
                    expandableListView.expandGroup(groupPosition, true);
                    GroupViewHolder.getOpenView(holder).setText("收起");
                }
            }
        });
        // The content is fetched before the listeners are built so the long-press listeners can
        // carry it.
        String content = comments.get(groupPosition).getContent();
        // Both reply layouts and the content text report the same group position to the group
        // click callback.
        if (groupClickListener != null) {
            GroupViewHolder.getReplyOneLayout(holder).setOnClickListener(new GroupClickListener(groupPosition));
            GroupViewHolder.getReplyTwoLayout(holder).setOnClickListener(new GroupClickListener(groupPosition));
            GroupViewHolder.getContentView(holder).setOnClickListener(new GroupClickListener(groupPosition));
        }
        if (groupLongClickListener != null) {
            GroupViewHolder.getReplyOneLayout(holder).setOnLongClickListener(new GroupClickListener(groupPosition, content));
            GroupViewHolder.getReplyTwoLayout(holder).setOnLongClickListener(new GroupClickListener(groupPosition, content));
            GroupViewHolder.getContentView(holder).setOnLongClickListener(new GroupClickListener(groupPosition, content));
        }
        String headUrl = comments.get(groupPosition).getPhoto();
        String address = comments.get(groupPosition).getPosition();
        String fromUserID = comments.get(groupPosition).getFromUserId();
        // Empty address and avatar values reset to a blank text or the default image, so a
        // recycled row shows nothing from the row it showed before.
        if (!TextUtils.isEmpty(address)) {
            GroupViewHolder.getLocationView(holder).setText(address);   // 设置地址
        } else {
            GroupViewHolder.getLocationView(holder).setText("");
        }
        if (!TextUtils.isEmpty(headUrl)) {
            Glide.
                    with(context).load(headUrl).
                    error(R.mipmap.head_defalts).
                    centerCrop().apply(ImageOptions.getInstance().getRequestOptions())
                    .into(GroupViewHolder.getLogoView(holder));
        } else {
            Glide.with(context).clear(GroupViewHolder.getLogoView(holder));
            GroupViewHolder.getLogoView(holder).setImageResource(R.mipmap.head_defalts);
        }
        GroupViewHolder.getUserNameView(holder).setText(comments.get(groupPosition).getUsername()); // 设置用户名
        // 考虑评论中含有@的情况
        List<ReplyUserBean> atUsers = comments.get(groupPosition).getAtUserList();
        // Mentions are handled as in getChildView: a null or empty list gives plain emoji-parsed
        // text, and a non-empty list gives clickable names after the content.
        if (atUsers == null) {
            GroupViewHolder.getContentView(holder).setText(EmoUtils.parseEmoReplay(context, content));  // 设置内容
        } else if (atUsers.size() > 0) {
            StringBuilder names = new StringBuilder();
            atUserIds = new ArrayList<>();
            for (int i = 0; i < atUsers.size(); i++) {
                names.append("@").append(atUsers.get(i).getName()).append(",");
                atUserIds.add(atUsers.get(i).getId());
            }
            String mentionsNames = names.substring(0, names.lastIndexOf(",")).toString();
            GroupViewHolder.getContentView(holder).setMovementMethod(LinkMovementMethod.getInstance());
            GroupViewHolder.getContentView(holder).setText(buildMentionText(content, mentionsNames, atUserIds), TextView.BufferType.SPANNABLE);
        } else {
            GroupViewHolder.getContentView(holder).setText(EmoUtils.parseEmoReplay(context, content));  // 设置内容
        }
        GroupViewHolder.getTimeView(holder).setText(comments.get(groupPosition).getTime());    // 设置时间
        GroupViewHolder.getLikeNumberView(holder).setText(NumberUtils.getTenThousandOfANumber(comments.get(groupPosition).getLikes()));   // 设置点赞数
        // 是否点赞
        final boolean[] originalLiked = {comments.get(groupPosition).isLike()};
        // These are the shared one-element arrays that GroupLikeClickListener and its two
        // callbacks read and write.
        final boolean[] currentLiked = {false};
        if (originalLiked[0]) {
            GroupViewHolder.getLikeView(holder).setBackgroundResource(R.mipmap.comment_like);  // 点赞后的图标
            currentLiked[0] = true;
        } else {
            GroupViewHolder.getLikeView(holder).setBackgroundResource(R.mipmap.comment_hate); // 没点赞的图标
        }
        // Uses the same own-profile versus other-profile routing as the reply avatar, keyed on the
        // comment author's ID.
        GroupViewHolder.getHeadLayout(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mineIntent;
                if (TextUtils.equals(currentUserId, fromUserID)) {
                    //点击自己到个人页面，点击其他人到他人页面
                    mineIntent = new Intent(context, ShowPageMineActivity.class);
                    mineIntent.putExtra("userID", fromUserID);//把用户ID传过去
                    context.startActivity(mineIntent);
                } else {
                    mineIntent = new Intent(context, ShowPageOtherActivity.class);
                    mineIntent.putExtra("userID", fromUserID);
                    mineIntent.putExtra("chatJoin", true);
                    context.startActivity(mineIntent);
                }
            }
        });
        // 评论的点赞布局的点击事件
        GroupViewHolder.getClickLayout(holder).setOnClickListener(new GroupLikeClickListener(this, groupPosition, currentLiked, holder, originalLiked));
        return convertView;

    }

    @Override
    public Object getGroup(int groupPosition) {
        return comments.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return comments.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 回复的点击事件
     */
    public void setOnItemChildClickListener(OnItemChildClickListener childClickListener) {
        // Affects only rows bound after this call, since getChildView attaches child listeners
        // only when this field is non-null.
        this.childClickListener = childClickListener;
    }

    /**
     * 回复的长按事件
     */
    public void setOnItemChildLongClickListener(OnItemChildLongClickListener childLongClickListener) {
        this.childLongClickListener = childLongClickListener;
    }

    /**
     * 评论的点击事件
     */
    public void setOnItemGroupClickListener(OnItemGroupClickListener groupClickListener) {
        this.groupClickListener = groupClickListener;
    }

    /**
     * 评论的长按事件
     */
    public void setOnItemGroupLongClickListener(OnItemGroupLongClickListener groupLongClickListener) {
        this.groupLongClickListener = groupLongClickListener;
    }

    /**
     * 组的点击事件回调接口
     */
    public interface OnItemGroupClickListener {
        /**
         * position is the comment's group index in the current list.
         */
        public void onItemClick(View v, int position);

    }

    /**
     * 组的长按事件回调接口
     */
    public interface OnItemGroupLongClickListener {
        /**
         * content is the comment text captured when the row was bound.
         */
        public void onItemGroupLongClick(View v, int position, String content);
    }

    /**
     * 评论的监听类，主要用于接口的定义
     */
    public class GroupClickListener implements View.OnClickListener, View.OnLongClickListener {
        /**
         * The position is fixed at bind time. content is set only by the two-argument constructor,
         * which getGroupView uses for long-press listeners.
         */
        private final int position;
        private String content;

        public GroupClickListener(int position) {
            this.position = position;
        }

        public GroupClickListener(int position, String content) {
            this.position = position;
            this.content = content;
        }

        @Override
        public void onClick(View v) {
            // Forwards to the registered group callback. getGroupView attaches this listener only
            // after checking that callback is non-null.
            groupClickListener.onItemClick(v, position);

        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no ordinary click follows it.
            groupLongClickListener.onItemGroupLongClick(v, position, content);
            return true;
        }
    }

    /**
     * 回复的监听类，用于接口的定义
     */
    public class ReplyClickListener implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Both positions are fixed at bind time. content is set only by the three-argument
         * constructor, which getChildView uses for long presses.
         */
        private final int childPosition;
        private final int groupPosition;
        private String content;

        public ReplyClickListener(int groupPosition, int position) {
            this.groupPosition = groupPosition;
            this.childPosition = position;
        }

        public ReplyClickListener(int groupPosition, int position, String content) {
            this.groupPosition = groupPosition;
            this.childPosition = position;
            this.content = content;
        }

        @Override
        public void onClick(View v) {
            // Forwards to the child callback that getChildView checked for null before attaching
            // this listener.
            childClickListener.onItemChildClick(v, groupPosition, childPosition);

        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no click is delivered afterwards.
            childLongClickListener.onItemChildLongClick(v, groupPosition, childPosition, content);
            return true;
        }
    }

    /**
     * 回复的点击事件回调接口
     */
    public interface OnItemChildClickListener {
        /**
         * groupPosition is the comment's index, and position is the reply's index within that
         * comment's reply list.
         */
        public void onItemChildClick(View v, int groupPosition, int position);
    }

    /**
     * 回复的长按事件回调接口
     */
    public interface OnItemChildLongClickListener {
        /**
         * content is the reply text captured when the row was bound.
         */
        public void onItemChildLongClick(View v, int groupPosition, int position, String content);
    }

    /**
     * 评论的ViewHolder
     */
    public static class GroupViewHolder {
        private final AppCompatTextView locationView;
        private final AppCompatImageView logoView;
        private final AppCompatTextView userNameView;
        private final AppCompatTextView timeView;
        private final AppCompatImageView likeView;
        private final AppCompatTextView openView;
        private final AppCompatTextView likeNumberView;
        private final LinearLayout clickLayout;
        private final AppCompatTextView contentView;
        private final LinearLayout headLayout;
        private final LinearLayout replyOneLayout;
        private final LinearLayout replyTwoLayout;

        /**
         * Looks up each view once from an inflated comment_item_layout row; every ID used here
         * must exist in that layout.
         */
        public GroupViewHolder(View view) {
            logoView = view.findViewById(R.id.comment_item_logo);
            contentView = view.findViewById(R.id.comment_item_content);
            userNameView = view.findViewById(R.id.comment_item_userName);
            timeView = view.findViewById(R.id.comment_item_time);
            likeView = view.findViewById(R.id.comment_item_like);
            openView = view.findViewById(R.id.comment_item_open);
            likeNumberView = view.findViewById(R.id.comment_item_likeNumber);
            locationView = view.findViewById(R.id.comment_item_location);
            clickLayout = view.findViewById(R.id.comment_item_click);
            headLayout = view.findViewById(R.id.comment_item_head_lin);
            replyOneLayout = view.findViewById(R.id.replayOne_item_comment);
            replyTwoLayout = view.findViewById(R.id.replayTwo_item_comment);
        }

        /**
         * The static accessors take the holder explicitly; the adapter and the like callbacks in
         * this package read views through them.
         */
        public static AppCompatTextView getOpenView(GroupViewHolder holder) {
            return holder.openView;
        }

        public static AppCompatImageView getLikeView(GroupViewHolder holder) {
            return holder.likeView;
        }

        public static AppCompatTextView getTimeView(GroupViewHolder holder) {
            return holder.timeView;
        }

        public static AppCompatTextView getLikeNumberView(GroupViewHolder holder) {
            return holder.likeNumberView;
        }

        public static AppCompatTextView getUserNameView(GroupViewHolder holder) {
            return holder.userNameView;
        }

        public static AppCompatImageView getLogoView(GroupViewHolder holder) {
            return holder.logoView;
        }

        public static AppCompatTextView getContentView(GroupViewHolder holder) {
            return holder.contentView;
        }

        public static LinearLayout getReplyOneLayout(GroupViewHolder holder) {
            return holder.replyOneLayout;
        }

        public static LinearLayout getHeadLayout(GroupViewHolder holder) {
            return holder.headLayout;
        }

        public static LinearLayout getReplyTwoLayout(GroupViewHolder holder) {
            return holder.replyTwoLayout;
        }

        public static AppCompatTextView getLocationView(GroupViewHolder holder) {
            return holder.locationView;
        }

        public static LinearLayout getClickLayout(GroupViewHolder holder) {
            return holder.clickLayout;
        }
    }

    /**
     * 回复的ViewHolder
     */
    public static class ReplyViewHolder {
        private final AppCompatTextView userNameView;
        private final AppCompatTextView timeView;
        private final AppCompatTextView likeNumberView;
        private final AppCompatTextView replyToUserView;
        private final AppCompatTextView replyView;
        private final AppCompatTextView locationView;
        private final AppCompatImageView likeView;
        private final AppCompatImageView logoView;
        private final LinearLayout clickLayout;
        private final AppCompatTextView contentView;
        private final LinearLayout headLayout;
        private final LinearLayout replyOneSecondaryLayout;
        private final LinearLayout replyTwoSecondaryLayout;

        /**
         * Looks up each view once from an inflated comment_reply_item_layout row.
         */
        public ReplyViewHolder(View view) {
            userNameView = view.findViewById(R.id.reply_item_user);
            replyView = view.findViewById(R.id.reply_item_huifu);
            replyToUserView = view.findViewById(R.id.reply_item_user2);
            timeView = view.findViewById(R.id.reply_item_time);
            likeNumberView = view.findViewById(R.id.reply_item_likeNumber);
            likeView = view.findViewById(R.id.reply_item_like);
            logoView = view.findViewById(R.id.reply_item_logo);
            contentView = view.findViewById(R.id.reply_item_content);
            clickLayout = view.findViewById(R.id.reply_item_click);
            locationView = view.findViewById(R.id.reply_item_location);
            headLayout = view.findViewById(R.id.reply_item_head_lin);
            replyOneSecondaryLayout = view.findViewById(R.id.replayOne_item_comment_secondary);
            replyTwoSecondaryLayout = view.findViewById(R.id.replayTwo_item_comment_secondary);
        }

        public static AppCompatTextView getContentView(ReplyViewHolder holder) {
            return holder.contentView;
        }

        public static AppCompatTextView getLocationView(ReplyViewHolder holder) {
            return holder.locationView;
        }

        public static AppCompatTextView getTimeView(ReplyViewHolder holder) {
            return holder.timeView;
        }

        public static AppCompatTextView getUserNameView(ReplyViewHolder holder) {
            return holder.userNameView;
        }

        public static LinearLayout getHeadLayout(ReplyViewHolder holder) {
            return holder.headLayout;
        }

        public static AppCompatTextView getReplyToUserView(ReplyViewHolder holder) {
            return holder.replyToUserView;
        }

        public static AppCompatTextView getReplyView(ReplyViewHolder holder) {
            return holder.replyView;
        }

        public static LinearLayout getReplyOneSecondaryLayout(ReplyViewHolder holder) {
            return holder.replyOneSecondaryLayout;
        }

        public static LinearLayout getReplyTwoSecondaryLayout(ReplyViewHolder holder) {
            return holder.replyTwoSecondaryLayout;
        }

        public static AppCompatImageView getLogoView(ReplyViewHolder holder) {
            return holder.logoView;
        }

        public static AppCompatTextView getLikeNumberView(ReplyViewHolder holder) {
            return holder.likeNumberView;
        }

        public static AppCompatImageView getLikeView(ReplyViewHolder holder) {
            return holder.likeView;
        }

        public static LinearLayout getClickLayout(ReplyViewHolder holder) {
            return holder.clickLayout;
        }
    }


    // 修改数据的方法
    @SuppressLint("NotifyDataSetChanged")
    public void replaceComments(List<CommentDetailBean> comments) {
        // Does nothing while the current list is null. Otherwise it swaps in the given list
        // without checking it and redraws all rows.
        if (this.comments != null) {
            this.comments = comments;
            notifyDataSetChanged();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setComments(List<CommentDetailBean> comments) {
        // Unlike replaceComments, this rejects a null argument with IllegalArgumentException but
        // does not require the current list to be non-null.
        if (comments == null) throw new IllegalArgumentException("评论数据为空!");
        this.comments = comments;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refreshReplies(List<CommentDetailBean> newComments) {
        // Behaves like setComments plus a debug log line; the whole comment list, replies
        // included, is replaced.
        if (newComments == null) throw new IllegalArgumentException("回复数据为空!");
        LogUtil.d("CXC_CommentExpandAdapter", "addTheReplyData: >>>>该刷新回复列表了");
        this.comments = newComments;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refreshComments(List<CommentDetailBean> comments) {
        // Uses the same guard as replaceComments, so nothing changes while the current list is
        // null.
        if (this.comments != null) {
            this.comments = comments;
            notifyDataSetChanged();
        }
    }

    /**
     * 构建@和评论混合的字符串
     *
     * @param content      评论
     * @param mentionNames @的名单
     * @param userIds      名单中所有的 userID
     * @return 构成的字符串（SpannableStringBuilder类型的）
     */
    private SpannableStringBuilder buildMentionText(String content, String mentionNames, List<String> userIds) {
        // The result is the emoji-parsed content plus a space, followed by each mention name and a
        // space, with a ClickableSpan on every name. For example, content "hi" with names "@A,@B"
        // gives a builder of "@A @B " with spans on [0,2) and [3,5); after it is appended to "hi
        // ", those spans cover [3,5) and [6,8).
        SpannableStringBuilder text = new SpannableStringBuilder();
        SpannableStringBuilder contentSpannableString = EmoUtils.parseEmoReplay(context, content + " ");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A names string with no comma splits into a single element, so a lone mention still gets
        // its span.
        String[] mentionNameList = mentionNames.split(",");
        if (mentionNameList.length > 0) {
            for (int i = 0; i < mentionNameList.length; i++) {
                int start = builder.length();
                builder.append(mentionNameList[i]).append(" ");
                int end = start + mentionNameList[i].length();
                // The loop index is copied into an effectively final local so each span looks up
                // its own ID in userIds.
                int index = i;
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // While the intercept flag is set, one span click is swallowed and the
                        // flag is cleared, so the next click navigates normally.
                        if (interceptSpanClick) {
                            interceptSpanClick = false;
                        } else {
                            // 跳转到用户界面
                            Intent mineIntent;
                            // This compares with ApiConfig.userId, not with the adapter's
                            // currentUserId, which the avatar clicks use.
                            if (TextUtils.equals(ApiConfig.userId, userIds.get(index))) {
                                //点击自己到个人页面，点击其他人到他人页面
                                mineIntent = new Intent(context, ShowPageMineActivity.class);
                                mineIntent.putExtra("userID", userIds.get(index));//把用户ID传过去
                                context.startActivity(mineIntent);
                            } else {
                                mineIntent = new Intent(context, ShowPageOtherActivity.class);
                                mineIntent.putExtra("userID", userIds.get(index));
                                mineIntent.putExtra("chatJoin", true);
                                context.startActivity(mineIntent);
                            }
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);

                        // Draws the name in main_color and turns off the underline that the
                        // default span drawing adds.
                        ds.setColor(context.getResources().getColor(R.color.main_color));
                        ds.setUnderlineText(false);//去掉下划线

                    }
                }, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        // The content goes first and the names after it, so mentions appear at the end of the
        // text.
        text.append(contentSpannableString);
        text.append(builder);
        return text;
    }

    /**
     * Set from outside the adapter; the next mention span click reads the flag and clears it.
     */
    public void setInterceptSpanClick(boolean interceptSpanClick) {
        this.interceptSpanClick = interceptSpanClick;
    }

    /**
     * Returns the live list rather than a copy; the like callbacks change beans through it.
     */
    public List<CommentDetailBean> getComments() {
        return comments;
    }

    public Context getContext() {
        return context;
    }
}
