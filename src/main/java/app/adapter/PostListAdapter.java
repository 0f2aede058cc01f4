/*
 * Shows a list of posts as RecyclerView rows, each built from the item_list_base_post layout and
 * one PostListBaseBean. onBindViewHolder passes every row to bindItem, which fills in the avatar,
 * the cover image or text-only browse count, the counters and the title. The title gets clickable
 * tag and mention links built by buildMentionText. The bean's type field then decides which
 * controls show and which click handlers are attached. Follow and like handlers send requests
 * through RequestHelper and, on success, update the beans in items and refresh the list. The items
 * list and the atUserIds field are shared by all rows, and the click listeners must be set before
 * rows are bound to take effect.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import config.ApiConfig;
import image.ImageOptions;
import app.net.RequestCallback;
import app.net.RequestHelper;

import cn.obleno.android.R;
import cn.obleno.android.bean.PostListBaseBean;
import cn.obleno.android.core.hotspot.PostHotspotActivity;
import cn.obleno.android.core.show.ShowPageMineActivity;
import cn.obleno.android.core.show.ShowPageOtherActivity;
import cn.obleno.android.utils.NumberUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用的内容列表适配器
 */
public class PostListAdapter extends RecyclerView.Adapter<PostListAdapter.PostViewHolder> {

    /**
     * Passed as the last argument of every RequestHelper.sendRequest call made from the row
     * handlers, next to ApiConfig.accessToken.
     */
    private final String token;
    /**
     * Holds PostListBaseBean objects; every read casts to that type, so any other element type
     * throws ClassCastException when bound. The list is never replaced, only cleared and refilled
     * by the update methods.
     */
    private final List items;
    private final Context context;
    /**
     * Reassigned to a fresh list each time a bound post has at least one mention, then handed to
     * buildMentionText. Spans made earlier keep the list they were given, so a later bind does not
     * change where their mention links lead.
     */
    private List atUserIds;
    /**
     * Read when rows are bound, so it only affects rows bound after it is set; a row bound while
     * it is null gets no click handlers from bindItem.
     */
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    /**
     * Stores the caller's list itself rather than a copy, so the caller and the adapter share one
     * list. A null list becomes an empty one so getItemCount never has to check for null.
     */
    public PostListAdapter(Context context, List items, String token) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList();
        }
        this.context = context;
        this.token = token;
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView adds the row view to the parent on
        // its own.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_base_post, parent, false);
        return new PostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PostViewHolder holder, int position) {
        // All binding is done in bindItem, which is public so the same row filling can be run
        // outside the RecyclerView callback.
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches every view of one row once, when the row is created, so binding does no view lookups.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout browseTextLayout;
        private final LinearLayout privacyLayout;
        private final RelativeLayout imageShowLayout;
        private final AppCompatImageView headImage;
        private final AppCompatTextView nameText;
        private final AppCompatTextView titleText;
        private final AppCompatTextView timeText;
        private final AppCompatImageView contentImage;
        private final AppCompatImageView likesNormalImage;
        private final AppCompatImageView likesPressedImage;
        private final LinearLayout skipUserLayout;
        private final AppCompatTextView followNormalText;
        private final AppCompatTextView followPressedText;
        private final AppCompatTextView browseText;
        private final AppCompatTextView browseImageText;
        private final AppCompatTextView giftNumberText;
        private final AppCompatTextView likesNumberText;
        private final AppCompatTextView replayNumberText;
        private final AppCompatTextView shareNumberText;
        private final AppCompatTextView privacyText;
        private final AppCompatImageView privacyImage;
        private final AppCompatImageView giftImage;
        private final AppCompatImageView likesImage;
        private final AppCompatImageView replayImage;
        private final AppCompatImageView shareImage;
        private final LinearLayout skipPostLayout;
        private final AppCompatImageView moreImage;

        /**
         * Each id must exist in item_list_base_post; otherwise the matching field is null and
         * bindItem throws when it touches it.
         */
        public PostViewHolder(@NonNull View itemView) {
            super(itemView);
            skipPostLayout = itemView.findViewById(R.id.skipPost_item_base_list_post);
            skipUserLayout=itemView.findViewById(R.id.skipUser_item_base_list_post);
            imageShowLayout = itemView.findViewById(R.id.imageShow_item_base_list_post);
            browseTextLayout=itemView.findViewById(R.id.browseTextLayout_item_base_list_post);
            headImage = itemView.findViewById(R.id.head_item_base_list_post);
            nameText = itemView.findViewById(R.id.name_item_base_list_post);
            timeText = itemView.findViewById(R.id.time_item_base_list_post);
            titleText = itemView.findViewById(R.id.title_item_base_list_post);
            contentImage = itemView.findViewById(R.id.image_item_base_list_post);
            followNormalText=itemView.findViewById(R.id.follow_normal_item_base_list_post);
            followPressedText=itemView.findViewById(R.id.follow_pressed_item_base_list_post);
            likesNormalImage=itemView.findViewById(R.id.likes_normal_item_base_list_post);
            likesPressedImage=itemView.findViewById(R.id.likes_pressed_item_base_list_post);
            moreImage=itemView.findViewById(R.id.more_item_base_list_post);
            browseImageText=itemView.findViewById(R.id.browseImage_item_base_list_post);
            browseText=itemView.findViewById(R.id.browseText_item_base_list_post);
            giftNumberText=itemView.findViewById(R.id.giftNumber_item_base_list_post);
            likesNumberText=itemView.findViewById(R.id.likesNumber_item_base_list_post);
            replayNumberText=itemView.findViewById(R.id.replayNumber_item_base_list_post);
            shareNumberText=itemView.findViewById(R.id.shareNumber_item_base_list_post);
            privacyText=itemView.findViewById(R.id.privacyText_item_base_list_post);
            privacyImage=itemView.findViewById(R.id.privacyImage_item_base_list_post);
            privacyLayout=itemView.findViewById(R.id.privacy_item_base_list_post);
            giftImage=itemView.findViewById(R.id.giftImage_item_base_list_post);
            likesImage=itemView.findViewById(R.id.likesImage_item_base_list_post);
            replayImage=itemView.findViewById(R.id.replayImage_item_base_list_post);
            shareImage=itemView.findViewById(R.id.shareImage_item_base_list_post);
        }
    }

    /**
     * postId is the id of the bean at the row's position when the row was bound, and view is the
     * clicked view: the row body, the title or the more icon.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, String postId);
    }

    /**
     * Fired from a long press on the row body only, and the press counts as handled.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(int position, String postId);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Clears the adapter's list and refills it from the argument, so the argument must be a
     * different list from the one given to the constructor, since clearing would empty it too. A
     * null argument leaves everything unchanged, and every row is redrawn.
     */
    public void refreshItems(List items) {
        if (items == null) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * 整个列表重新设置
     *
     * @param items 新数据
     */
    public void resetItems(List items) {
        // Same steps as refreshItems: clear, copy in and redraw all rows; null is ignored.
        if (items == null) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * 更新单个
     *
     * @param items    全部数据
     * @param position 修改的位置
     */
    public void updateItemAt(List items, int position) {
        // Copies in the whole new list but only redraws the row at position, so the new list must
        // differ from the old one at that position alone. Any other change would show stale rows
        // until the next full refresh.
        if (items == null) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        notifyItemChanged(position);
    }

    /**
     * 删除单个
     *
     * @param items    全部数据
     * @param position 删除的位置
     */
    public void removeItemAt(List items, int position) {
        // The new list must already lack the removed element, so it is one shorter than before.
        if (items == null) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        // Plays the remove animation for that row.
        notifyItemRemoved(position);
        // Makes the rows from position onward bind again. Each row's click handlers hold the
        // position captured at bind time, so rows below a removal would otherwise report positions
        // one too high.
        notifyItemRangeChanged(position, this.items.size());
    }

    /**
     * 更新多个
     *
     * @param items 全部数据
     */
    public void replaceItems(List items) {
        // Same steps as resetItems; null is ignored and all rows are redrawn.
        if (items == null) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Works in a fixed order: click handlers, avatar, cover or text layout, counters, title with
     * links, then the block for the post's type. Each type block sets visibility for its own
     * controls only. A value of type outside 0 to 5 changes no visibility, so such a row keeps
     * whatever a recycled view last showed.
     */
    public void bindItem(PostViewHolder holder, int position) {
        // Taken from the holder and used for the click handlers and the network callbacks, while
        // the data shown on the row is read at the position argument.
        int currentPosition = holder.getBindingAdapterPosition();
        // A recycled row keeps handlers set by an earlier bind, since nothing here removes them
        // when the listener is null.
        if (itemClickListener != null) {
            holder.skipPostLayout.setOnClickListener(new ItemClickHandler(currentPosition, ((PostListBaseBean) items.get(currentPosition)).getPostId()));
            holder.titleText.setOnClickListener(new ItemClickHandler(currentPosition, ((PostListBaseBean) items.get(currentPosition)).getPostId()));
            holder.moreImage.setOnClickListener(new ItemClickHandler(currentPosition, ((PostListBaseBean) items.get(currentPosition)).getPostId()));
        }
        // onLongClick returns true, so a long press on the row body never also counts as a click.
        if (itemLongClickListener != null) {
            holder.skipPostLayout.setOnLongClickListener(new ItemClickHandler(currentPosition, ((PostListBaseBean) items.get(currentPosition)).getPostId()));
        }

        // An empty or null URL counts as no avatar.
        if (!TextUtils.isEmpty(((PostListBaseBean) items.get(position)).getHeadUrl())) {
            Glide.with(context).load(((PostListBaseBean) items.get(position)).getHeadUrl())
                    .apply(ImageOptions.getInstance().getHeadOptions())
                    .into(holder.headImage);
        } else {
            // Clearing the Glide request stops an image still loading for a previous post on this
            // recycled view from arriving after the default is set.
            Glide.with(context).clear(holder.headImage);
            holder.headImage.setBackgroundResource(R.mipmap.head_defalts);
        }

        // A non-empty image URL shows the image block and hides the text browse line; an empty one
        // does the reverse. Both paths set both layouts, so a recycled row never shows both.
        if (!TextUtils.isEmpty(((PostListBaseBean) items.get(position)).getImageUrl())) {
            holder.browseTextLayout.setVisibility(View.GONE);
            holder.imageShowLayout.setVisibility(View.VISIBLE);
            Glide.with(context).load(((PostListBaseBean) items.get(position)).getImageUrl()).placeholder(R.mipmap.loading).centerCrop()
                    .into(holder.contentImage);
            // The browse count is shown inside the image block here, and in the text line in the
            // other branch; both are formatted by NumberUtils.getTenThousandOfANumber.
            holder.browseImageText.setText(NumberUtils.getTenThousandOfANumber(((PostListBaseBean) items.get(position)).getBrowse()));
        } else {
            holder.browseTextLayout.setVisibility(View.VISIBLE);
            holder.imageShowLayout.setVisibility(View.GONE);
            holder.browseText.setText(NumberUtils.getTenThousandOfANumber(((PostListBaseBean) items.get(position)).getBrowse()));
        }

        // Name and time are shown as given by the bean, with no formatting.
        holder.nameText.setText(((PostListBaseBean) items.get(position)).getName());
        holder.timeText.setText(((PostListBaseBean) items.get(position)).getTime());
        holder.giftNumberText.setText(NumberUtils.getTenThousandOfANumber(((PostListBaseBean) items.get(position)).getGifts()));
        holder.likesNumberText.setText(NumberUtils.getTenThousandOfANumber(((PostListBaseBean) items.get(position)).getLikes()));
        holder.replayNumberText.setText(NumberUtils.getTenThousandOfANumber(((PostListBaseBean) items.get(position)).getResponse()));
        holder.shareNumberText.setText(NumberUtils.getTenThousandOfANumber(((PostListBaseBean) items.get(position)).getForwards()));

        // The tags array is read as plain strings and the mentions array as objects with name and
        // id fields.
        final JSONArray tags = ((PostListBaseBean) items.get(position)).getTags();
        final JSONArray atUserList = ((PostListBaseBean) items.get(position)).getAtUserList();
        final StringBuilder builder = new StringBuilder();
        // Links are only built when both arrays are present; if either is null the plain title is
        // shown, even if the other has entries.
        if (tags != null && atUserList != null) {
            // Both arrays empty means nothing to link, so the title is set without spans.
            if (tags.length() == 0 && atUserList.length() == 0) {
                holder.titleText.setText(((PostListBaseBean) items.get(position)).getTitle());
            } else {
                // Each tag adds "#tag," to the builder, so tags a and b give "#a,#b,".
                if (tags.length() > 0) {
                    for (int i = 0; i < tags.length(); i++) {
                        builder.append("#");
                        builder.append(tags.optString(i));
                        builder.append(",");
                    }
                }
                // Each mention adds "@name," and stores its id. For example, tags a and b with one
                // mention named x, id 7, give "#a,#b,@x," and atUserIds [7].
                if (atUserList.length() > 0) {
                    // A fresh list, so spans built for an earlier row keep their own ids.
                    atUserIds = new ArrayList();
                    for (int i = 0; i < atUserList.length(); i++) {
                        builder.append("@");
                        // optJSONObject gives null for an element that is not an object, and the
                        // call on it then throws.
                        builder.append(atUserList.optJSONObject(i).optString("name"));
                        builder.append(",");
                        atUserIds.add(atUserList.optJSONObject(i).optString("id"));
                    }
                }

                // At least one array is non-empty here, so the builder holds a comma and
                // lastIndexOf is never -1. The cut drops only the trailing comma: "#a,#b,@x,"
                // becomes "#a,#b,@x".
                String text = builder.substring(0, builder.lastIndexOf(",")).toString();
                // ClickableSpan only receives taps when the TextView uses LinkMovementMethod. Rows
                // bound through the plain-title paths keep this method if it was set on the view
                // before.
                holder.titleText.setMovementMethod(LinkMovementMethod.getInstance());
                // tags.length() tells buildMentionText how many leading entries are tags; the
                // entries after them are mentions, in the same order as atUserIds.
                holder.titleText.setText(buildMentionText(((PostListBaseBean) items.get(position)).getTitle(), text, atUserIds, tags.length()), TextView.BufferType.SPANNABLE);
            }
        } else {
            // Either array being null falls back to the plain title with no links.
            holder.titleText.setText(((PostListBaseBean) items.get(position)).getTitle());
        }

        // These are final so the anonymous handlers below can capture them; each handler keeps the
        // values of the post bound at that time.
        final String userId = ((PostListBaseBean) items.get(position)).getUserId();
        final String postId = ((PostListBaseBean) items.get(position)).getPostId();
        final int type = ((PostListBaseBean) items.get(position)).getType();

        // Type 0 shows follow and like toggles, gift, reply and share counters, and hides the
        // privacy block, the likes counter and the more icon.
        if (type == 0) {
            holder.privacyLayout.setVisibility(View.INVISIBLE);
            holder.giftImage.setVisibility(View.VISIBLE);
            holder.giftNumberText.setVisibility(View.VISIBLE);
            holder.likesImage.setVisibility(View.GONE);
            holder.likesNumberText.setVisibility(View.GONE);
            holder.replayImage.setVisibility(View.VISIBLE);
            holder.replayNumberText.setVisibility(View.VISIBLE);
            holder.shareImage.setVisibility(View.VISIBLE);
            holder.shareNumberText.setVisibility(View.VISIBLE);
            holder.moreImage.setVisibility(View.GONE);
            // Both flags choose which of each normal or pressed pair is visible; exactly one of
            // each pair shows.
            final boolean isFollow = ((PostListBaseBean) items.get(position)).isFollow();
            boolean isLikes = ((PostListBaseBean) items.get(position)).isLike();
            // No follow control on the user's own post: when ApiConfig.userId equals the post's
            // user id, both follow views are hidden.
            if (TextUtils.equals(ApiConfig.userId, userId)) {
                holder.followNormalText.setVisibility(View.GONE);
                holder.followPressedText.setVisibility(View.GONE);
            } else {
                if (isFollow) {
                    holder.followNormalText.setVisibility(View.GONE);
                    holder.followPressedText.setVisibility(View.VISIBLE);
                } else {
                    holder.followNormalText.setVisibility(View.VISIBLE);
                    holder.followPressedText.setVisibility(View.GONE);
                }
            }
            if (isLikes) {
                holder.likesNormalImage.setVisibility(View.GONE);
                holder.likesPressedImage.setVisibility(View.VISIBLE);
            } else {
                holder.likesNormalImage.setVisibility(View.VISIBLE);
                holder.likesPressedImage.setVisibility(View.GONE);
            }
            // The author area opens the user's own page when the ids match, and otherwise the
            // other-user page with chatJoin set to true. Both pages get the id under the key
            // "userID".
            holder.skipUserLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.equals(ApiConfig.userId, userId)){
                        Intent toMinePage = new Intent(context, ShowPageMineActivity.class);
                        toMinePage.putExtra("userID", userId);
                        context.startActivity(toMinePage);
                    }else {
                        Intent toOtherPage = new Intent(context, ShowPageOtherActivity.class);
                        toOtherPage.putExtra("userID", userId);
                        toOtherPage.putExtra("chatJoin", true);
                        context.startActivity(toOtherPage);
                    }
                }
            });
            // A tap on the unfollowed state sends followUserId to the follow-add endpoint.
            holder.followNormalText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new config per tap holds the callback for this one request.
                    RequestHelper.RequestConfig config=new RequestHelper.RequestConfig();
                    Map<String, Object> params=new HashMap();
                    params.put("followUserId",userId);
                    // The request is sent with the user's access token, the endpoint path, the
                    // context and this adapter's token.
                    RequestHelper.sendRequest(config,params,ApiConfig.accessToken,"/yindi/follow/add",context,token);
                    config.callback=new RequestCallback() {
                        @Override
                        public void onResult(String res, String message) {
                            // An empty or null response is ignored, and the row keeps its current
                            // state.
                            if (!TextUtils.isEmpty(res)){
                                try {
                                    JSONObject jsonObject=new JSONObject(res);
                                    // optString turns a numeric code of 200 into the string "200"
                                    // as well, so either form counts as success; any other code
                                    // changes nothing.
                                    if (jsonObject.optString("code").equals("200")){
                                        Intent intent = new Intent();
                                        // Broadcasts ApiConfig.followAction so other screens that
                                        // listen for it can update their follow state.
                                        intent.setAction(ApiConfig.followAction);
                                        context.sendBroadcast(intent);
                                        ((PostListBaseBean) items.get(currentPosition)).setFollow(true);
                                        holder.followNormalText.setVisibility(View.GONE);
                                        holder.followPressedText.setVisibility(View.VISIBLE);
                                        // Marks every post in the list by the same author as
                                        // followed, so all of that author's rows match after the
                                        // redraw.
                                        for (int i = 0; i < items.size(); i++) {
                                            if (TextUtils.equals(userId,((PostListBaseBean) items.get(i)).getUserId())){
                                                ((PostListBaseBean) items.get(i)).setFollow(true);
                                            }
                                        }
                                        // Redraws all rows so other rows by this author switch
                                        // their follow buttons too.
                                        notifyDataSetChanged();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    };
                }
            });
            // The reverse of the follow handler: sends followUserId to the follow-delete endpoint
            // and, on code "200", broadcasts the same action, clears the flag on every post by
            // this author and redraws.
            holder.followPressedText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequestHelper.RequestConfig config=new RequestHelper.RequestConfig();
                    Map<String, Object> params=new HashMap();
                    params.put("followUserId",userId);
                    RequestHelper.sendRequest(config,params,ApiConfig.accessToken,"/yindi/follow/delete",context,token);
                    config.callback=new RequestCallback() {
                        @Override
                        public void onResult(String res, String message) {
                            if (!TextUtils.isEmpty(res)){
                                try {
                                    JSONObject jsonObject=new JSONObject(res);
                                    if (jsonObject.optString("code").equals("200")){
                                        Intent intent = new Intent();
                                        intent.setAction(ApiConfig.followAction);
                                        context.sendBroadcast(intent);
                                        ((PostListBaseBean) items.get(currentPosition)).setFollow(false);
                                        holder.followNormalText.setVisibility(View.VISIBLE);
                                        holder.followPressedText.setVisibility(View.GONE);
                                        for (int i = 0; i < items.size(); i++) {
                                            if (TextUtils.equals(userId,((PostListBaseBean) items.get(i)).getUserId())){
                                                ((PostListBaseBean) items.get(i)).setFollow(false);
                                            }
                                        }
                                        notifyDataSetChanged();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    };
                }
            });
            // A tap on the unliked heart sends postContentId to the like endpoint. On code "200"
            // it marks only this post as liked, swaps the icons and redraws all rows.
            holder.likesNormalImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequestHelper.RequestConfig config=new RequestHelper.RequestConfig();
                    Map<String, Object> params=new HashMap<>();
                    params.put("postContentId",postId);
                    RequestHelper.sendRequest(config,params,ApiConfig.accessToken,"/yindi/article/like",context,token);
                    config.callback=new RequestCallback() {
                        @Override
                        public void onResult(String res, String message) {
                            if (!TextUtils.isEmpty(res)){
                                try {
                                    JSONObject jsonObject=new JSONObject(res);
                                    if (jsonObject.optString("code").equals("200")){
                                        ((PostListBaseBean) items.get(currentPosition)).setLike(true);
                                        holder.likesNormalImage.setVisibility(View.GONE);
                                        holder.likesPressedImage.setVisibility(View.VISIBLE);
                                        notifyDataSetChanged();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    };
                }
            });
            // The pressed heart sends postContentId to the dislike endpoint and, on code "200",
            // marks the post as not liked and swaps the icons back.
            holder.likesPressedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequestHelper.RequestConfig config=new RequestHelper.RequestConfig();
                    Map<String, Object> params=new HashMap();
                    params.put("postContentId",postId);
                    RequestHelper.sendRequest(config,params,ApiConfig.accessToken,"/yindi/article/dislike",context,token);
                    config.callback=new RequestCallback() {
                        @Override
                        public void onResult(String res, String message) {
                            if (!TextUtils.isEmpty(res)){
                                try {
                                    JSONObject jsonObject=new JSONObject(res);
                                    if (jsonObject.optString("code").equals("200")){
                                        ((PostListBaseBean) items.get(currentPosition)).setLike(false);
                                        holder.likesNormalImage.setVisibility(View.VISIBLE);
                                        holder.likesPressedImage.setVisibility(View.GONE);
                                        notifyDataSetChanged();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    };
                }
            });
        } else if (type == 1) {
            // Type 1 matches type 0 without follow controls: like toggle, author link, gift, reply
            // and share counters, with the likes counter, privacy block and more icon hidden.
            holder.followNormalText.setVisibility(View.GONE);
            holder.followPressedText.setVisibility(View.GONE);
            holder.privacyLayout.setVisibility(View.INVISIBLE);
            holder.giftImage.setVisibility(View.VISIBLE);
            holder.giftNumberText.setVisibility(View.VISIBLE);
            holder.likesImage.setVisibility(View.GONE);
            holder.likesNumberText.setVisibility(View.GONE);
            holder.replayImage.setVisibility(View.VISIBLE);
            holder.replayNumberText.setVisibility(View.VISIBLE);
            holder.shareImage.setVisibility(View.VISIBLE);
            holder.shareNumberText.setVisibility(View.VISIBLE);
            holder.moreImage.setVisibility(View.GONE);
            // Only the like pair's state is read; type 1 never reads the follow flag.
            if (((PostListBaseBean) items.get(position)).isLike()) {
                holder.likesNormalImage.setVisibility(View.GONE);
                holder.likesPressedImage.setVisibility(View.VISIBLE);
            } else {
                holder.likesNormalImage.setVisibility(View.VISIBLE);
                holder.likesPressedImage.setVisibility(View.GONE);
            }
            // Same author link rule as type 0: own page when the ids match, otherwise the
            // other-user page with chatJoin.
            holder.skipUserLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.equals(ApiConfig.userId, userId)){
                        Intent toMinePage = new Intent(context, ShowPageMineActivity.class);
                        toMinePage.putExtra("userID", userId);
                        context.startActivity(toMinePage);
                    }else {
                        Intent toOtherPage = new Intent(context, ShowPageOtherActivity.class);
                        toOtherPage.putExtra("userID", userId);
                        toOtherPage.putExtra("chatJoin", true);
                        context.startActivity(toOtherPage);
                    }
                }
            });
            // Same like request and success handling as the type 0 like handler.
            holder.likesNormalImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequestHelper.RequestConfig config=new RequestHelper.RequestConfig();
                    Map<String, Object> params=new HashMap<>();
                    params.put("postContentId",postId);
                    RequestHelper.sendRequest(config,params,ApiConfig.accessToken,"/yindi/article/like",context,token);
                    config.callback=new RequestCallback() {
                        @Override
                        public void onResult(String res, String message) {
                            if (!TextUtils.isEmpty(res)){
                                try {
                                    JSONObject jsonObject=new JSONObject(res);
                                    if (jsonObject.optString("code").equals("200")){
                                        ((PostListBaseBean) items.get(currentPosition)).setLike(true);
                                        holder.likesNormalImage.setVisibility(View.GONE);
                                        holder.likesPressedImage.setVisibility(View.VISIBLE);
                                        notifyDataSetChanged();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    };
                }
            });
            // Same dislike request and success handling as the type 0 handler.
            holder.likesPressedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequestHelper.RequestConfig config=new RequestHelper.RequestConfig();
                    Map<String, Object> params=new HashMap();
                    params.put("postContentId",postId);
                    RequestHelper.sendRequest(config,params,ApiConfig.accessToken,"/yindi/article/dislike",context,token);
                    config.callback=new RequestCallback() {
                        @Override
                        public void onResult(String res, String message) {
                            if (!TextUtils.isEmpty(res)){
                                try {
                                    JSONObject jsonObject=new JSONObject(res);
                                    if (jsonObject.optString("code").equals("200")){
                                        ((PostListBaseBean) items.get(currentPosition)).setLike(false);
                                        holder.likesNormalImage.setVisibility(View.VISIBLE);
                                        holder.likesPressedImage.setVisibility(View.GONE);
                                        notifyDataSetChanged();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    };
                }
            });
        } else if (type == 2) {
            // Type 2 hides the like and follow toggles and shows the privacy block and the more
            // icon, along with the gift, reply and share counters. No new author link is attached
            // here.
            holder.likesNormalImage.setVisibility(View.GONE);
            holder.likesPressedImage.setVisibility(View.GONE);
            holder.followNormalText.setVisibility(View.GONE);
            holder.followPressedText.setVisibility(View.GONE);
            holder.privacyLayout.setVisibility(View.VISIBLE);
            holder.giftImage.setVisibility(View.VISIBLE);
            holder.giftNumberText.setVisibility(View.VISIBLE);
            holder.likesImage.setVisibility(View.GONE);
            holder.likesNumberText.setVisibility(View.GONE);
            holder.replayImage.setVisibility(View.VISIBLE);
            holder.replayNumberText.setVisibility(View.VISIBLE);
            holder.shareImage.setVisibility(View.VISIBLE);
            holder.shareNumberText.setVisibility(View.VISIBLE);
            holder.moreImage.setVisibility(View.VISIBLE);
            // Picks the privacy icon and label from privacyType 0 to 3; any other value leaves the
            // icon and label from the last post shown in this recycled view.
            switch (((PostListBaseBean) items.get(position)).getPrivacyType()) {
                case 0: {//所有人可见
                    holder.privacyImage.setBackgroundResource(R.mipmap.post_privacy_one);
                    holder.privacyText.setText("所有人");
                    break;
                }
                case 1: {//我关注的
                    holder.privacyImage.setBackgroundResource(R.mipmap.post_privacy_two);
                    holder.privacyText.setText("我关注");
                    break;
                }
                case 2: {//关注我的
                    holder.privacyImage.setBackgroundResource(R.mipmap.post_privacy_three);
                    holder.privacyText.setText("关注我");
                    break;
                }
                case 3: {//自己可见
                    holder.privacyImage.setBackgroundResource(R.mipmap.post_privacy_four);
                    holder.privacyText.setText("仅自己");
                    break;
                }
            }
        } else if (type == 3) {
            // Type 3 hides all toggles and the privacy block and shows every counter, including
            // the likes count; it attaches no new author link.
            holder.followNormalText.setVisibility(View.GONE);
            holder.followPressedText.setVisibility(View.GONE);
            holder.likesNormalImage.setVisibility(View.GONE);
            holder.likesPressedImage.setVisibility(View.GONE);
            holder.privacyLayout.setVisibility(View.INVISIBLE);
            holder.giftImage.setVisibility(View.VISIBLE);
            holder.giftNumberText.setVisibility(View.VISIBLE);
            holder.likesImage.setVisibility(View.VISIBLE);
            holder.likesNumberText.setVisibility(View.VISIBLE);
            holder.replayImage.setVisibility(View.VISIBLE);
            holder.replayNumberText.setVisibility(View.VISIBLE);
            holder.shareImage.setVisibility(View.VISIBLE);
            holder.shareNumberText.setVisibility(View.VISIBLE);
            holder.moreImage.setVisibility(View.GONE);
        } else if (type == 4) {
            // Type 4 shows only the reply and share counters and opens the author's page on tap.
            holder.followNormalText.setVisibility(View.GONE);
            holder.followPressedText.setVisibility(View.GONE);
            holder.likesNormalImage.setVisibility(View.GONE);
            holder.likesPressedImage.setVisibility(View.GONE);
            holder.privacyLayout.setVisibility(View.INVISIBLE);
            // INVISIBLE rather than GONE keeps the space of the gift and likes counters, so the
            // reply and share counters stay where they are in the other types.
            holder.giftImage.setVisibility(View.INVISIBLE);
            holder.giftNumberText.setVisibility(View.INVISIBLE);
            holder.likesImage.setVisibility(View.INVISIBLE);
            holder.likesNumberText.setVisibility(View.INVISIBLE);
            holder.replayImage.setVisibility(View.VISIBLE);
            holder.replayNumberText.setVisibility(View.VISIBLE);
            holder.shareImage.setVisibility(View.VISIBLE);
            holder.shareNumberText.setVisibility(View.VISIBLE);
            holder.moreImage.setVisibility(View.GONE);
            // Same author link rule as the other types.
            holder.skipUserLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.equals(ApiConfig.userId, userId)){
                        Intent toMinePage = new Intent(context, ShowPageMineActivity.class);
                        toMinePage.putExtra("userID", userId);
                        context.startActivity(toMinePage);
                    }else {
                        Intent toOtherPage = new Intent(context, ShowPageOtherActivity.class);
                        toOtherPage.putExtra("userID", userId);
                        toOtherPage.putExtra("chatJoin", true);
                        context.startActivity(toOtherPage);
                    }
                }
            });
        } else if (type == 5) {
            // Type 5 shows the same views as type 3 and also attaches the author link.
            holder.followNormalText.setVisibility(View.GONE);
            holder.followPressedText.setVisibility(View.GONE);
            holder.likesNormalImage.setVisibility(View.GONE);
            holder.likesPressedImage.setVisibility(View.GONE);
            holder.privacyLayout.setVisibility(View.INVISIBLE);
            holder.giftImage.setVisibility(View.VISIBLE);
            holder.giftNumberText.setVisibility(View.VISIBLE);
            holder.likesImage.setVisibility(View.VISIBLE);
            holder.likesNumberText.setVisibility(View.VISIBLE);
            holder.replayImage.setVisibility(View.VISIBLE);
            holder.replayNumberText.setVisibility(View.VISIBLE);
            holder.shareImage.setVisibility(View.VISIBLE);
            holder.shareNumberText.setVisibility(View.VISIBLE);
            holder.moreImage.setVisibility(View.GONE);
            holder.skipUserLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.equals(ApiConfig.userId, userId)){
                        Intent toMinePage = new Intent(context, ShowPageMineActivity.class);
                        toMinePage.putExtra("userID", userId);
                        context.startActivity(toMinePage);
                    }else {
                        Intent toOtherPage = new Intent(context, ShowPageOtherActivity.class);
                        toOtherPage.putExtra("userID", userId);
                        toOtherPage.putExtra("chatJoin", true);
                        context.startActivity(toOtherPage);
                    }
                }
            });
        }
    }

    /**
     * One instance per view per bind, holding the position and post id from that bind, so a tap
     * reports the row as it was when last bound.
     */
    private class ItemClickHandler implements View.OnClickListener, View.OnLongClickListener {
        private final int position;
        private final String postId;

        public ItemClickHandler(int position, String postId) {
            this.position = position;
            this.postId = postId;
        }

        /**
         * Only attached when itemClickListener was non-null at bind time.
         */
        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(v, position, postId);
        }

        /**
         * Only attached when itemLongClickListener was non-null at bind time.
         */
        @Override
        public boolean onLongClick(View v) {
            itemLongClickListener.onItemLongClick(position, postId);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    /**
     * Appends each comma-separated entry of mentionUserText after the title, each followed by a
     * space, and makes each entry a link. The first tagCount entries open the topic page with
     * their text; the rest open a user page for the id in atUserIds at index minus tagCount. The
     * order of entries must match the tags and then mentions order used to build atUserIds.
     */
    public SpannableStringBuilder buildMentionText(final String contentText, final String mentionUserText, final List atUserIds, final int tagCount) {
        SpannableStringBuilder spanStr = new SpannableStringBuilder(contentText);
        // Splitting "#a,#b,@x" gives three entries, and the array index is the link index used in
        // the click handler.
        final String[] tags = mentionUserText.split(",");
        if (tags.length > 0) {
            for (int i = 0; i < tags.length; i++) {
                final int index = i;
                // The span starts where the title or the previous entry ended. For the title "hi"
                // and the entries "#a,#b,@x", the spans cover 2 to 4, 5 to 7 and 8 to 10.
                int start = spanStr.length();
                spanStr.append(tags[i]).append(" ");
                // end excludes the trailing space, so taps on the gap between links do nothing.
                int end = start + tags[i].length();
                // A separate span for each entry, capturing its index.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // With tagCount 2, indexes 0 and 1 go to the topic page with "#a" or "#b"
                        // as hotText, and index 2 reads atUserIds at 0.
                        if (index < tagCount) {
                            Intent intent = new Intent(context, PostHotspotActivity.class);
                            intent.putExtra("hotText", tags[index]);
                            context.startActivity(intent);
                        } else {
                            // Same rule as the author link: the user's own page when the id
                            // matches ApiConfig.userId, otherwise the other-user page with
                            // chatJoin set to true.
                            if (TextUtils.equals(ApiConfig.userId, (String) atUserIds.get(index - tagCount))) {
                                Intent toMinePage = new Intent(context, ShowPageMineActivity.class);
                                toMinePage.putExtra("userID", (String) atUserIds.get(index - tagCount));
                                context.startActivity(toMinePage);
                            } else {
                                Intent toOtherPage = new Intent(context, ShowPageOtherActivity.class);
                                toOtherPage.putExtra("userID", (String) atUserIds.get(index - tagCount));
                                toOtherPage.putExtra("chatJoin", true);
                                context.startActivity(toOtherPage);
                            }
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(R.color.main_color));//设置文字颜色
                        ds.setUnderlineText(false);//不显示下划线
                    }
                };
                // Flags of 0 leave the span boundary behaviour at its default.
                spanStr.setSpan(clickableSpan, start, end, 0);
            }
        }
        return spanStr;
    }

}
