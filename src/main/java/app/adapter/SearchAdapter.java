/*
 * Renders mixed search results from SearchBean entries in rows inflated from item_search, choosing
 * the layout by getType. Type 0 shows a post with time, title, counters and clickable #topic and
 * @user links, and type 1 shows a user with fan and post counts. Other types set only the name,
 * the images and the profile target. Taps on the avatar, the user area or the profile area open
 * the viewer's own page when the row's user id equals ApiConfig.userId, and another user's page
 * otherwise. buildTagSpannable appends the topic and mention links after the title and maps each
 * link back to a topic or to the atUserIds list built in the same bind.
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
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.bean.SearchBean;
import cn.obleno.android.core.hotspot.PostHotspotActivity;
import cn.obleno.android.core.show.ShowPageMineActivity;
import cn.obleno.android.core.show.ShowPageOtherActivity;
import cn.obleno.android.utils.NumberUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import config.ApiConfig;
import org.json.JSONArray;
import image.ImageOptions;

/*
搜索界面的RecylerView适配器
 */
public class SearchAdapter extends RecyclerView.Adapter {
    //最近创建的ViewHolder
    public SearchAdapter.SearchViewHolder lastHolder;
    //上下文
    public final Context context;
    //适配器单击事件
    public SearchAdapter.OnItemClickListener itemClickListener;
    //存放数据的集合
    public final List items;
    //@用户id列表
    public List atUserIds;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView's bind call is passed straight to bindItem, which holds all the row logic.
        this.bindItem((SearchAdapter.SearchViewHolder) holder, position);
    }

    //创建构造函数
    public SearchAdapter(Context context, List data) {
        if (data != null) {
            // Keeps the caller's list instance; a null argument gets a new empty list instead.
            this.items = data;
        } else {
            this.items = new ArrayList();
        }
        this.context = context;
    }

    public void bindItem(SearchAdapter.SearchViewHolder holder, int position) {
        // The click handlers get getBindingAdapterPosition and that entry's id and type, while the
        // displayed content uses the position argument.
        final int itemPosition = holder.getBindingAdapterPosition();
        if (this.itemClickListener != null) {
            // Attached only when a listener exists at bind time; the post area and the title each
            // get their own handler carrying the same data.
            SearchAdapter.SearchViewHolder.getPeopleLayout(holder).setOnClickListener(new SearchAdapter.SearchItemClickHandler(itemPosition, ((SearchBean) this.items.get(itemPosition)).getId(), ((SearchBean) this.items.get(itemPosition)).getType()));
            SearchAdapter.SearchViewHolder.getTitleView(holder).setOnClickListener(new SearchAdapter.SearchItemClickHandler(itemPosition, ((SearchBean) this.items.get(itemPosition)).getId(), ((SearchBean) this.items.get(itemPosition)).getType()));
        }


        // With no head URL, no load is started and the head image is cleared.
        if (!TextUtils.isEmpty(((SearchBean) this.items.get(position)).getHeadUrl()))
            Glide.with(this.context).load(((SearchBean) this.items.get(position)).getHeadUrl()).placeholder(R.mipmap.loading).error(R.mipmap.failed).apply(ImageOptions.getInstance().getRequestOptions()).into(SearchAdapter.SearchViewHolder.getHeadImage(holder));
        else {
            Glide.with(this.context).clear(SearchAdapter.SearchViewHolder.getHeadImage(holder));
            SearchAdapter.SearchViewHolder.getHeadImage(holder).setImageDrawable(null);
        }

        if (!TextUtils.isEmpty(((SearchBean) this.items.get(position)).getImageUrl())) {
            // The content image is shown only when there is a URL, and it is hidden with GONE
            // otherwise, so rows without one reserve no space for it.
            SearchAdapter.SearchViewHolder.getImageView(holder).setVisibility(View.VISIBLE);
            Glide.with(context).load(((SearchBean) this.items.get(position)).getImageUrl()).placeholder(R.mipmap.loading).error(R.mipmap.failed).into(SearchAdapter.SearchViewHolder.getImageView(holder));
        } else {
            SearchAdapter.SearchViewHolder.getImageView(holder).setVisibility(View.GONE);
        }

        SearchAdapter.SearchViewHolder.getNameView(holder).setText(((SearchBean) this.items.get(position)).getName());
        String userId;

        // Type 0 rows send profile taps to getUserId, while type 1 and every other type use getId.
        if (((SearchBean) this.items.get(position)).getType() == 0) {
            //获取用户id
            userId = ((SearchBean) this.items.get(position)).getUserId();
            //显示属性控制
            SearchAdapter.SearchViewHolder.getTimeView(holder).setVisibility(View.VISIBLE);
            // The post area is shown and the user-only area is hidden; type 1 does the reverse.
            SearchAdapter.SearchViewHolder.getPeopleLayout(holder).setVisibility(View.VISIBLE);
            SearchAdapter.SearchViewHolder.getOnlyUserLayout(holder).setVisibility(View.GONE);
            //设置标题等
            SearchAdapter.SearchViewHolder.getTimeView(holder).setText(((SearchBean) this.items.get(position)).getTime());
            SearchAdapter.SearchViewHolder.getTitleView(holder).setText(((SearchBean) this.items.get(position)).getTitle());
            SearchAdapter.SearchViewHolder.getGiftsView(holder).setText(NumberUtils.getTenThousandOfANumber(((SearchBean) this.items.get(position)).getGifts()));
            SearchAdapter.SearchViewHolder.getLikesView(holder).setText(NumberUtils.getTenThousandOfANumber(((SearchBean) this.items.get(position)).getLikes()));
            SearchAdapter.SearchViewHolder.getChatView(holder).setText(NumberUtils.getTenThousandOfANumber(((SearchBean) this.items.get(position)).getResponse()));
            SearchAdapter.SearchViewHolder.getShareView(holder).setText(NumberUtils.getTenThousandOfANumber(((SearchBean) this.items.get(position)).getForwards()));
            // 热点话题
            JSONArray tags = ((SearchBean) this.items.get(position)).getTags();
            // Each mention is an object whose name is displayed and whose id is kept for
            // navigation.
            JSONArray atUserList = ((SearchBean) this.items.get(position)).getAtUserList();
            StringBuilder stringBuffer = new StringBuilder();
            // @用户
            int tagCount;
            // Links are built only when both arrays are non-null and at least one is non-empty;
            // otherwise the plain title is shown.
            if (tags != null && atUserList != null) {
                if (tags.length() != 0 || atUserList.length() != 0) {
                    if (tags.length() > 0) {
                        for (tagCount = 0; tagCount < tags.length(); ++tagCount) {
                            // Each topic becomes "#name,"; for tags ["a","b"] the buffer becomes
                            // "#a,#b,".
                            stringBuffer.append("#").append(tags.optString(tagCount)).append(",");
                        }
                    }
                    if (atUserList.length() > 0) {
                        // A fresh list is made for each bind, so spans built for earlier rows keep
                        // the list they were given even though this field is replaced.
                        this.atUserIds = new ArrayList();

                        for (tagCount = 0; tagCount < atUserList.length(); ++tagCount) {
                            // Mentions follow the topics in the same buffer. With one mention
                            // named x and id 7, the buffer becomes "#a,#b,@x," and atUserIds
                            // becomes ["7"]; the order of names must match the order of ids.
                            stringBuffer.append("@").append(atUserList.optJSONObject(tagCount).optString("name")).append(",");
                            this.atUserIds.add(atUserList.optJSONObject(tagCount).optString("id"));
                        }
                    }
                    // At least one piece ending in a comma was appended, so lastIndexOf never
                    // returns -1. Cutting there drops the trailing comma, giving "#a,#b,@x" in the
                    // example.
                    String tagStr = stringBuffer.substring(0, stringBuffer.lastIndexOf(",")).toString();
                    // LinkMovementMethod makes the TextView pass taps to the ClickableSpans;
                    // without it the links would be drawn but would not respond.
                    SearchAdapter.SearchViewHolder.getTitleView(holder).setMovementMethod(LinkMovementMethod.getInstance());
                    // tags.length() tells buildTagSpannable how many leading pieces are topics,
                    // which is 2 in the example.
                    SearchAdapter.SearchViewHolder.getTitleView(holder).setText(this.buildTagSpannable(((SearchBean) this.items.get(position)).getTitle(), tagStr, this.atUserIds, tags.length()), TextView.BufferType.SPANNABLE);
                } else {
                    SearchAdapter.SearchViewHolder.getTitleView(holder).setText(((SearchBean) this.items.get(position)).getTitle());
                }
            } else {
                SearchAdapter.SearchViewHolder.getTitleView(holder).setText(((SearchBean) this.items.get(position)).getTitle());
            }

        } else if (((SearchBean) this.items.get(position)).getType() == 1) {
          // 用户：显示粉丝数和帖子数
            userId = ((SearchBean) this.items.get(position)).getId();
            SearchAdapter.SearchViewHolder.getTimeView(holder).setVisibility(View.GONE);
            SearchAdapter.SearchViewHolder.getPeopleLayout(holder).setVisibility(View.GONE);
            SearchAdapter.SearchViewHolder.getOnlyUserLayout(holder).setVisibility(View.VISIBLE);
            // Fan and post counts are formatted by getTenThousandOfANumber and prefixed with a
            // label and two spaces.
            SearchAdapter.SearchViewHolder.getFansView(holder).setText("粉丝  " + NumberUtils.getTenThousandOfANumber(((SearchBean) this.items.get(position)).getFans()));
            SearchAdapter.SearchViewHolder.getPostsView(holder).setText("帖子  " + NumberUtils.getTenThousandOfANumber(((SearchBean) this.items.get(position)).getPosts()));
        } else {
            userId = ((SearchBean) this.items.get(position)).getId();
        }

        // The chosen target id is held in a final local that the three listeners below capture.
        final String finalUserId = userId;
        //个人中心
        SearchAdapter.SearchViewHolder.getHeadImage(holder).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // TextUtils.equals treats two nulls as equal and a single null as different, so a
                // null id opens the other-user page unless ApiConfig.userId is also null.
                if (TextUtils.equals(ApiConfig.userId, finalUserId)) {
                    //跳转到我的主页
                    Intent intent = new Intent(SearchAdapter.this.context, ShowPageMineActivity.class);
                    intent.putExtra("userID", finalUserId);
                    SearchAdapter.this.context.startActivity(intent);
                } else {
                    //跳转到他人主页
                    Intent intent = new Intent(SearchAdapter.this.context, ShowPageOtherActivity.class);
                    intent.putExtra("userID", finalUserId);
                    //是否跳转到私信界面
                    intent.putExtra("chatJoin", true);
                    SearchAdapter.this.context.startActivity(intent);
                }

            }
        });
       //用户信息区域
        SearchAdapter.SearchViewHolder.getOnlyUserLayout(holder).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Uses the same target choice as the avatar listener.
                if (TextUtils.equals(ApiConfig.userId, finalUserId)) {
                    Intent intent = new Intent(SearchAdapter.this.context, ShowPageMineActivity.class);
                    intent.putExtra("userID", finalUserId);
                    SearchAdapter.this.context.startActivity(intent);
                } else {
                    Intent intent = new Intent(SearchAdapter.this.context, ShowPageOtherActivity.class);
                    intent.putExtra("userID", finalUserId);
                    intent.putExtra("chatJoin", true);
                    SearchAdapter.this.context.startActivity(intent);
                }

            }
        });
        //跳转用户主页区域
        SearchAdapter.SearchViewHolder.getSkipUserLayout(holder).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses the same routing again for the profile area; all three listeners must be
                // changed together to keep the targets consistent.
                if (TextUtils.equals(ApiConfig.userId, finalUserId)) {
                    Intent intent = new Intent(SearchAdapter.this.context, ShowPageMineActivity.class);
                    intent.putExtra("userID", finalUserId);
                    SearchAdapter.this.context.startActivity(intent);
                } else {
                    Intent intent = new Intent(SearchAdapter.this.context, ShowPageOtherActivity.class);
                    intent.putExtra("userID", finalUserId);
                    intent.putExtra("chatJoin", true);
                    SearchAdapter.this.context.startActivity(intent);
                }
            }
        });
    }


    @Override
    public SearchAdapter.SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching; RecyclerView adds the view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false);
        // lastHolder is overwritten by each new holder.
        this.lastHolder = new SearchAdapter.SearchViewHolder(itemView);
        return this.lastHolder;
    }



    /**
     * Replaces all contents but redraws only the row at index; a null list is ignored.
     */
    public void updateItemAt(List items, int index) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            this.notifyItemChanged(index);
        }

    }

    /**
     * Replaces the contents and redraws every row; a null list is ignored.
     */
    public void replaceItems(List items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }

    }

    @Override
    public int getItemCount() {
        // No null check here: items is final and always assigned in the constructor.
        return this.items.size();
    }

    public void setOnItemClickListener(SearchAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
    }

    public final SpannableStringBuilder buildTagSpannable(String content, final String tags, final List atUsers, final int tagCount) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        final String[] tagArr = tags.split(",");
        if (tagArr.length > 0) {
            for (int i = 0; i < tagArr.length; ++i) {
                // The span starts at the builder's length before this piece, so offsets count the
                // content and all earlier pieces.
                int start = ssb.length();
                ssb.append(tagArr[i]).append(" ");
                // The end excludes the trailing space, so the space between links is not
                // clickable.
                final int end = start + tagArr[i].length();
                // Copied into a final local so the span's onClick can capture this piece's index.
                final int position = i;
                ssb.setSpan(new ClickableSpan() {
                                public void onClick(View widget) {
                                    Intent intent;
                                    // The first tagCount pieces are topics and open
                                    // PostHotspotActivity with the piece, "#" included, as
                                    // hotText. A later piece at index i opens the profile of
                                    // atUsers.get(i - tagCount), so @x at index 2 with tagCount 2
                                    // maps to the first id; this relies on topics coming first.
                                    if (position < tagCount) {
                                        intent = new Intent(context, PostHotspotActivity.class);
                                        intent.putExtra("hotText", tagArr[position]);
                                        context.startActivity(intent);
                                    } else {
                                        //打开对应用户主页
                                        if (TextUtils.equals(ApiConfig.userId, (CharSequence) atUsers.get(position - tagCount))) {
                                            intent = new Intent(context, ShowPageMineActivity.class);
                                            intent.putExtra("userID", (String) atUsers.get(position - tagCount));
                                            context.startActivity(intent);
                                        } else {
                                            intent = new Intent(context, ShowPageOtherActivity.class);
                                            intent.putExtra("userID", (String) atUsers.get(position - tagCount));
                                            intent.putExtra("chatJoin", true);
                                            context.startActivity(intent);
                                        }
                                    }

                                }

                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    // Draws links in main_color with no underline, replacing the
                                    // default link look.
                                    ds.setColor(SearchAdapter.this.context.getResources().getColor(R.color.main_color));
                                    ds.setUnderlineText(false);
                                }
                            },
                        start,
                        end,
                        0
                );
            }
        }
        return ssb;
    }

    /**
     * Receives the position, the entry id and the type, but not the tapped View.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, String userId, int type);
    }


    public interface OnItemLongClickListener {
    }


    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView headImage, imageView;
        public final AppCompatTextView nameView, timeView, titleView, giftsView, likesView, chatView, shareView, fansView, postsView;
        public final LinearLayout peopleLayout, onlyUserLayout, skipUserLayout;

        //创建绑定视图
        public SearchViewHolder(View itemView) {
            super(itemView);
            // Looks up every row view once per holder, so binding does not repeat findViewById.
            this.skipUserLayout = itemView.findViewById(R.id.skipUser_item_search);
            this.headImage = itemView.findViewById(R.id.head_item_search);
            this.nameView = itemView.findViewById(R.id.name_item_search);
            this.timeView = itemView.findViewById(R.id.time_item_search);
            this.titleView = itemView.findViewById(R.id.title_item_search);
            this.imageView = itemView.findViewById(R.id.image_item_search);
            this.giftsView = itemView.findViewById(R.id.giftsNumber_item_search);
            this.likesView = itemView.findViewById(R.id.likesNumber_item_search);
            this.chatView = itemView.findViewById(R.id.chatNumber_item_search);
            this.shareView = itemView.findViewById(R.id.shareNumber_item_search);
            this.fansView = itemView.findViewById(R.id.fansNumber_item_search);
            this.postsView = itemView.findViewById(R.id.postNumber_item_search);
            this.peopleLayout = itemView.findViewById(R.id.peopel_item_search);
            this.onlyUserLayout = itemView.findViewById(R.id.onlyUser_item_search);
        }

        //提供的方法
        public static LinearLayout getPeopleLayout(SearchViewHolder mViewHolder) {
            return mViewHolder.peopleLayout;
        }

        public static AppCompatTextView getTitleView(SearchViewHolder mViewHolder) {
            return mViewHolder.titleView;
        }

        public static AppCompatTextView getShareView(SearchViewHolder mViewHolder) {
            return mViewHolder.shareView;
        }

        public static AppCompatTextView getFansView(SearchViewHolder mViewHolder) {
            return mViewHolder.fansView;
        }

        public static AppCompatTextView getPostsView(SearchViewHolder mViewHolder) {
            return mViewHolder.postsView;
        }

        public static LinearLayout getSkipUserLayout(SearchViewHolder mViewHolder) {
            return mViewHolder.skipUserLayout;
        }

        public static AppCompatImageView getHeadImage(SearchViewHolder mViewHolder) {
            return mViewHolder.headImage;
        }

        public static AppCompatImageView getImageView(SearchViewHolder mViewHolder) {
            return mViewHolder.imageView;
        }

        public static AppCompatTextView getNameView(SearchViewHolder mViewHolder) {
            return mViewHolder.nameView;
        }

        public static AppCompatTextView getTimeView(SearchViewHolder mViewHolder) {
            return mViewHolder.timeView;
        }

        public static LinearLayout getOnlyUserLayout(SearchViewHolder mViewHolder) {
            return mViewHolder.onlyUserLayout;
        }

        public static AppCompatTextView getGiftsView(SearchViewHolder mViewHolder) {
            return mViewHolder.giftsView;
        }

        public static AppCompatTextView getLikesView(SearchViewHolder mViewHolder) {
            return mViewHolder.likesView;
        }

        public static AppCompatTextView getChatView(SearchViewHolder mViewHolder) {
            return mViewHolder.chatView;
        }
    }


    public class SearchItemClickHandler implements View.OnClickListener, View.OnLongClickListener {
        public final int position;
        public final String userId;
        public final int type;

        /**
         * The values are fixed when the row binds.
         */
        public SearchItemClickHandler(int position, String userId, int type) {
            this.position = position;
            this.userId = userId;
            this.type = type;
        }

        public void onClick(View v) {
            // The listener is read through the static accessor when the tap happens.
            SearchAdapter.getItemClickListener(SearchAdapter.this).onItemClick(this.position, this.userId, this.type);
        }

        public boolean onLongClick(View v) {
            // 长按监听器从未保存，始终为空
            getItemLongClickListener(SearchAdapter.this);
            throw new NullPointerException();
        }
    }

    public static SearchAdapter.OnItemLongClickListener getItemLongClickListener(SearchAdapter adapter) {
        return null;
    }

    /**
     * Static accessor that returns the adapter's context.
     */
    public static Context getContext(SearchAdapter searchAdapter) {
        return searchAdapter.context;
    }


    public static SearchAdapter.OnItemClickListener getItemClickListener(SearchAdapter adapter) {
        return adapter.itemClickListener;
    }
}
