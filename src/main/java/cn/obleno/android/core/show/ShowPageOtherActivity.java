/*
 * Shows another user's profile page: header info, an experience bar, follow and chat buttons, the
 * circles the user joined, and a paged list of the user's posts. onCreate reads the target user id
 * and the chatJoin flag from the Intent, builds the views and fetches the first page of posts.
 * onResume fetches the profile on every resume, and that callback posts message 0 to a main-thread
 * Handler that writes the stored fields into the views. Follow and unfollow replies, and results
 * returned from a post's detail page, also end in handler messages (1, 2 and 3), so view state
 * changes go through handleMessage. The first load and the load-more path share the page and
 * totalCount fields, and the posts list is shared with the post adapter.
 */
package cn.obleno.android.core.show;

import com.lzy.okgo.model.Response;
import androidx.activity.result.contract.ActivityResultContracts;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.bean.CircleJoinBean;
import cn.obleno.android.bean.PostListBaseBean;
import cn.obleno.android.core.circle.ClassInfoBaseActivity;
import cn.obleno.android.core.circle.ClassInfoSpecialActivity;
import cn.obleno.android.core.friend.ShowFansActivity;
import cn.obleno.android.core.friend.ShowFollowActivity;
import cn.obleno.android.core.letter.ChatActivity;
import cn.obleno.android.core.post.PostInfoActivity;
import cn.obleno.android.core.report.ReportActivity;
import cn.obleno.android.utils.LogUtil;
import cn.obleno.android.utils.NumberUtils;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.adapter.CircleJoinAdapter;
import app.adapter.PostListAdapter;
import app.net.RequestCallback;
import app.net.RequestHelper;
import config.ApiConfig;
import dialog.ActionSheet;
import dialog.DialogUtil;
import image.ImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, handler, adapter-item, load-more and circle-tab listener, so
 * every callback below is dispatched into this one object and reads the same fields.
 */
public class ShowPageOtherActivity extends BaseActivity implements View.OnClickListener, Handler.Callback, PostListAdapter.OnItemClickListener, PostListAdapter.OnItemLongClickListener, OnLoadMoreListener, CircleJoinAdapter.OnTabItemClickListener {
    /**
     * Tag for log output; it is also passed to the ImageOptions registration, to the post adapter
     * and to every RequestHelper call.
     */
    public final String logTag = "CXC_ShowPageOtherActivity";
    public RecyclerView postRecycler, circleRecycler;
    public AppCompatTextView nameText, tagText, blacklistText, titleText;
    public ContentLoadingProgressBar expProgress;
    public AppCompatTextView expStartText, expEndText, expOneText, expTwoText;
    public LinearLayout postsLayout, followLayout, likesLayout, fansLayout, chatButton, emptyLayout;
    public AppCompatTextView postsNumberText, followNumberText, likesNumberText, fansNumberText;
    public AppCompatImageView backgroundImage, headImage, backButton, moreButton;
    /**
     * Created in initViews with the Handler(Callback) constructor, so it is bound to the looper of
     * the thread running onCreate (the main thread), and handleMessage runs there whichever thread
     * sends the message.
     */
    public Handler handler;
    /**
     * Layout params of the app bar's first child; its scroll flags are set to 0 when there are no
     * posts, so the header stops collapsing over an empty list.
     */
    public AppBarLayout.LayoutParams appBarParams;
    public SmartRefreshLayout refreshLayout;
    public AppCompatButton followButton;
    /**
     * posts holds PostListBaseBean items and is replaced on the first page and appended to on
     * later pages. It is the list the adapter receives and the list message 3 edits by
     * clickedPosition. circles holds CircleJoinBean items from the profile response.
     */
    public List posts, circles;
    public PostListAdapter postAdapter;
    public CircleJoinAdapter tabAdapter;
    /**
     * page is the next page number to request: it is reset to 1 before the first request and
     * incremented after each successful reply. totalCount is the server's total post count, used
     * to work out how many pages exist. postLikes, comments, gifts, shares and collects hold
     * counts returned by the post detail page.
     */
    public int page, totalCount, postLikes, comments, gifts, shares, collects;
    /**
     * Flags copied from the post detail page's result in handleLaunchResult.
     */
    public boolean isFollowResult, isLiked, isCollected;
    /**
     * Registered in initViews during onCreate; it hands the post detail page's result to
     * handleLaunchResult.
     */
    public ActivityResultLauncher resultLauncher;
    public int clickedPosition = 0; // 点击的item
    /**
     * Profile counters and experience values from the homepage response. A negative counter is
     * shown as a placeholder instead of a number, and the tiles that open lists need a counter
     * above 0.
     */
    public int likeCount, fanCount, followCount, postCount, level, requiredExp, currentExp;
    /**
     * userId comes from the "userID" extra and is the key for every request. accountId is the "id"
     * from the profile response, and chat opens only once it is non-empty.
     */
    public String userName, sign, accountId, userId, avatarUrl, backgroundUrl;
    /**
     * isFollowing is true when the next tap on the follow button sends a follow request and false
     * when it sends an unfollow request; it starts true and message 0 sets it to the inverse of
     * isFollowed. isBlack hides the follow and chat buttons, and chatJoin comes from the
     * "chatJoin" extra and gates the chat button.
     */
    public boolean isFollowing = true, isBlack, isFollowed, chatJoin;

    /**
     * Only posts are fetched here; the profile is fetched by onResume, which the lifecycle calls
     * after onCreate, so both requests start on first display.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_page_other);
        // Registers this activity with the shared ImageOptions instance under logTag.
        ImageOptions.getInstance().addActivity(this, logTag);
        // "chatJoin" defaults to false when the caller omits it, which keeps the chat button
        // hidden.
        userId = getIntent().getStringExtra("userID");
        chatJoin = getIntent().getBooleanExtra("chatJoin", false);
        // initViews must run before initRecyclerViews, which uses the recyclers found there. Both
        // must run before loadPosts, whose callback touches refreshLayout, the recyclers and
        // appBarParams.
        initViews();
        initRecyclerViews();
        loadPosts();
    }

    /**
     * Binds every view by id and makes this activity the click listener for the eight clickable
     * views. It also creates the handler and the result launcher that later callbacks depend on.
     */
    public final void initViews() {
        AppBarLayout appBarLayout = findViewById(R.id.appBar_showOtherPage);
        // The app bar's first child is the scrolling header; its params are kept so the scroll
        // behaviour can be switched off later.
        appBarParams = (AppBarLayout.LayoutParams) appBarLayout.getChildAt(0).getLayoutParams();
        postRecycler = findViewById(R.id.recyclerView_showOtherPage);
        circleRecycler = findViewById(R.id.recyclerCircle_showOtherPage);
        backButton = findViewById(R.id.back_showOtherPage);
        moreButton = findViewById(R.id.more_showOtherPage);
        emptyLayout = findViewById(R.id.noList_showOtherPage);
        blacklistText = findViewById(R.id.lahei_showOtherPage);
        titleText = findViewById(R.id.title_showOtherPage);
        backgroundImage = findViewById(R.id.imageBg_showOtherPage);
        headImage = findViewById(R.id.head_showOtherPage);
        nameText = findViewById(R.id.name_showOtherPage);
        tagText = findViewById(R.id.tag_showOtherPage);
        expStartText = findViewById(R.id.expStart_showOtherPage);
        expEndText = findViewById(R.id.expEnd_showOtherPage);
        expOneText = findViewById(R.id.expOne_showOtherPage);
        expTwoText = findViewById(R.id.expTwo_showOtherPage);
        expProgress = findViewById(R.id.exp_progress_showOtherPage);
        followButton = findViewById(R.id.guanzhu_showOtherPage);
        chatButton = findViewById(R.id.chat_showOtherPage);
        postsLayout = findViewById(R.id.posts_showOtherPage);
        followLayout = findViewById(R.id.follow_showOtherPage);
        likesLayout = findViewById(R.id.likes_showOtherPage);
        fansLayout = findViewById(R.id.fans_showOtherPage);
        postsNumberText = findViewById(R.id.postsNumber_showOtherPage);
        likesNumberText = findViewById(R.id.likesNumber_showOtherPage);
        followNumberText = findViewById(R.id.followNumber_showOtherPage);
        fansNumberText = findViewById(R.id.fansNumber_showOtherPage);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        postsLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        likesLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        // The handler has to exist before any request callback can send messages, which is why it
        // is created here before loadPosts runs.
        handler = new Handler(this);
        // Launcher for PostInfoActivity; every returned result goes through handleLaunchResult,
        // which keeps only result code 1.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            handleLaunchResult(result);
        });
    }

    /**
     * Sets up the refresh layout for load-more only and attaches both adapters with this activity
     * as their item listener.
     */
    public final void initRecyclerViews() {
        refreshLayout = findViewById(R.id.refreshLayout_showOtherPage);
        // Only the footer is used: pull-to-refresh is disabled, load-more triggers automatically
        // near the end of the list, and onLoadMore below receives it.
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableRefresh(false);
        postRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // posts has not been assigned yet, so the adapter is created before any data exists and
        // gets the first page later through replaceItems.
        postAdapter = new PostListAdapter(this, posts, logTag);
        postRecycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        postRecycler.setAdapter(postAdapter);
        postAdapter.setOnItemClickListener(this);
        postAdapter.setOnItemLongClickListener(this);
        // Joined circles scroll horizontally; circles is also unassigned here and is filled later
        // through setData.
        circleRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        tabAdapter = new CircleJoinAdapter(this, circles);
        circleRecycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        circleRecycler.setAdapter(tabAdapter);
        tabAdapter.setOnTabItemClickListener(this);
    }

    /**
     * Requests page 1 of this user's posts (10 per page, type 1) and replaces the list with the
     * result.
     */
    public final void loadPosts() {
        // Because page starts at 1, the success handler's increment leaves it at 2, the next page
        // for loadMorePosts.
        page = 1;
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("page", page);
        params.put("pageSize", 10);
        params.put("type", 1);
        RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/post", this, logTag);
        // The response handling is attached to the same config object that was handed to
        // sendRequest.
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String msg, String tag) {
                // An empty body or a code other than "200" leaves the list, page and empty view
                // untouched.
                if (!TextUtils.isEmpty(msg)) {
                    try {
                        JSONObject jobj = new JSONObject(msg);
                        if (jobj.optString("code").equals("200")) {
                            // After this, page points at the next page to request: 2 after the
                            // first load.
                            page++; // 页数
                            JSONObject resObj = jobj.optJSONObject("content");
                            if (resObj != null) {
                                totalCount = resObj.optInt("total");
                                JSONArray data = resObj.optJSONArray("data");
                                // A new list is created for each first-page load, so earlier items
                                // are dropped before replaceItems.
                                posts = new ArrayList<>();
                                if (data != null) {
                                    // Load-more is enabled when the total is at least one page
                                    // size. With a total of exactly 10 it is enabled, but
                                    // loadMorePosts finds only one page and just closes the
                                    // footer.
                                    refreshLayout.setEnableLoadMore(totalCount >= 10);
                                    if (data.length() > 0) {
                                        postRecycler.setVisibility(View.VISIBLE);
                                        emptyLayout.setVisibility(View.GONE);
                                        for (int i = 0; i < data.length(); i++) {
                                            // Each item is built field by field from the JSON
                                            // object; missing keys become "" or 0 or false through
                                            // the opt getters, and every item gets type 3.
                                            PostListBaseBean post = new PostListBaseBean();
                                            post.setUserId(data.optJSONObject(i).optString("userId"));
                                            post.setName(data.optJSONObject(i).optString("username"));
                                            post.setHeadUrl(data.optJSONObject(i).optString("photo"));
                                            post.setPostId(data.optJSONObject(i).optString("id"));
                                            post.setTitle(data.optJSONObject(i).optString("title"));
                                            post.setTime(data.optJSONObject(i).optString("releaseTime"));
                                            post.setImageUrl(data.optJSONObject(i).optString("imgUrl"));
                                            post.setGifts(data.optJSONObject(i).optInt("gifts"));
                                            post.setLikes(data.optJSONObject(i).optInt("likes")); // 点赞 赞
                                            post.setResponse(data.optJSONObject(i).optInt("response"));
                                            post.setForwards(data.optJSONObject(i).optInt("forwards"));
                                            post.setFollow(data.optJSONObject(i).optBoolean("isFollowed"));
                                            post.setTags(data.optJSONObject(i).optJSONArray("tags"));
                                            post.setAtUserList(data.optJSONObject(i).optJSONArray("atUserList"));
                                            post.setBrowse(data.optJSONObject(i).optInt("pageview"));
                                            post.setType(3);
                                            posts.add(post);
                                        }
                                        // replaceItems receives the new list, so the adapter shows
                                        // only page 1 after this.
                                        postAdapter.replaceItems(posts);
                                    } else {
                                        postRecycler.setVisibility(View.GONE);
                                        // With no posts, the header's scroll flags are cleared so
                                        // the app bar no longer scrolls, and the empty layout
                                        // reuses blacklistText for its message.
                                        appBarParams.setScrollFlags(0);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        blacklistText.setText("他还没有发布帖子~");
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed body is only printed; the list and the empty view stay as
                        // they were.
                        e.printStackTrace();
                    }
                }
            }

            // Called on a request error; it shows the same empty state as an empty first page.
            @Override
            public void onResponse(Response<String> error) {
                super.onResponse(error);
                postRecycler.setVisibility(View.GONE);
                appBarParams.setScrollFlags(0);
                emptyLayout.setVisibility(View.VISIBLE);
                blacklistText.setText("他还没有发布帖子~");
            }

            // Dismisses loadingDialog, the dialog field that loadUserInfo sets, once this request
            // finishes either way.
            @Override
            public void onFinish() {
                DialogUtil.dismiss(loadingDialog);
            }
        };
    }

    /**
     * Works out the page count from totalCount and requests the page numbered by page only while
     * it is within that count; every other path just ends the footer's loading state.
     */
    public final void loadMorePosts() {
        int currentPage = page;
        // Ceiling division by the page size of 10: a totalCount of 25 gives 25/10 = 2, plus 1 for
        // the remainder, so 3 pages; 30 gives exactly 3.
        int totalPage = totalCount % 10 == 0 ? totalCount / 10 : totalCount / 10 + 1;
        LogUtil.d("CXC_onLoadMore", "当前页数=" + currentPage + " 总页数=" + totalPage);
        // With one page or none there is nothing more to load. For totalCount 25, page is 2 after
        // the first load, so pages 2 and 3 are requested; page then becomes 4, which is above 3,
        // so the next call only closes the footer.
        if (totalPage > 1) {
            if (currentPage <= totalPage) {
                // Clears any no-more-data state on the footer before a new page is requested.
                refreshLayout.resetNoMoreData();
                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map<String, Object> params = new HashMap<>();
                params.put("userId", userId);
                params.put("page", currentPage);
                params.put("pageSize", 10);
                params.put("type", 1);
                RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/post", this, logTag);
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String msg, String tag) {
                        if (!TextUtils.isEmpty(msg)) {
                            try {
                                JSONObject jobj = new JSONObject(msg);
                                if (jobj.optString("code").equals("200")) {
                                    // page advances only on success, so a failed page is requested
                                    // again on the next load-more.
                                    page++;
                                    JSONObject resObj = jobj.optJSONObject("content");
                                    if (resObj != null) {
                                        // totalCount is refreshed from each page, so later
                                        // page-count checks use the newest total.
                                        totalCount = resObj.optInt("total");
                                        JSONArray data = resObj.optJSONArray("data");
                                        if (data != null) {
                                            if (data.length() > 0) {
                                                // Appends to the shared posts list created by
                                                // loadPosts instead of replacing it; refreshItems
                                                // then receives the whole list.
                                                for (int i = 0; i < data.length(); i++) {
                                                    PostListBaseBean post = new PostListBaseBean();
                                                    post.setUserId(data.optJSONObject(i).optString("userId"));
                                                    post.setName(data.optJSONObject(i).optString("username"));
                                                    post.setHeadUrl(data.optJSONObject(i).optString("photo"));
                                                    post.setPostId(data.optJSONObject(i).optString("id"));
                                                    post.setTitle(data.optJSONObject(i).optString("title"));
                                                    post.setTime(data.optJSONObject(i).optString("releaseTime"));
                                                    post.setImageUrl(data.optJSONObject(i).optString("imgUrl"));
                                                    post.setGifts(data.optJSONObject(i).optInt("gifts"));
                                                    post.setLikes(data.optJSONObject(i).optInt("likes")); // 点赞 赞
                                                    post.setResponse(data.optJSONObject(i).optInt("response"));
                                                    post.setForwards(data.optJSONObject(i).optInt("forwards"));
                                                    post.setFollow(data.optJSONObject(i).optBoolean("isFollowed"));
                                                    post.setTags(data.optJSONObject(i).optJSONArray("tags"));
                                                    post.setAtUserList(data.optJSONObject(i).optJSONArray("atUserList"));
                                                    post.setBrowse(data.optJSONObject(i).optInt("pageview"));
                                                    post.setType(3);
                                                    posts.add(post);
                                                }
                                                postAdapter.refreshItems(posts);
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Ends the footer's loading animation whether the request succeeded or failed.
                    @Override
                    public void onFinish() {
                        refreshLayout.finishLoadMore();
                    }
                };
            } else {
                // currentPage is beyond totalPage, meaning every page has been loaded, so only the
                // loading footer is closed.
                refreshLayout.finishLoadMore();
            }
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Triggered by the refresh layout's footer; all paging logic lives in loadMorePosts.
     */
    @Override
    public void onLoadMore(RefreshLayout layout) {
        loadMorePosts();
    }

    /**
     * Stores the tapped position before the detail page opens, because message 3 uses it to know
     * which post to update with the returned counts.
     */
    @Override
    public void onItemClick(View view, int position, String id) {
        clickedPosition = position;
        Intent intent = new Intent(ShowPageOtherActivity.this, PostInfoActivity.class);
        intent.putExtra("id", id);
        resultLauncher.launch(intent);
    }

    /**
     * A long press offers one red "举报" (report) sheet item. Choosing it opens ReportActivity with
     * code 1 and the post id, and no result is expected back.
     */
    @Override
    public void onItemLongClick(int position, String id) {
        new ActionSheet(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("举报", ActionSheet.ButtonStyle.Red, new ActionSheet.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int idx) {
                Intent intent = new Intent(ShowPageOtherActivity.this, ReportActivity.class);
                intent.putExtra("code", 1);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        }).show();
    }

    /**
     * Fetches the homepage data for userId, stores the fields and sends message 0 so handleMessage
     * fills the views. It is called from onResume, so the profile reloads each time the page
     * returns to the foreground.
     */
    public final void loadUserInfo() {
        // The dialog stored here is the one dismissed by onFinish in both this request and
        // loadPosts.
        loadingDialog = DialogUtil.showLoading(this, null);
        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        Map<String, Object> params = new HashMap<>();
        params.put("ydUserId", userId);
        RequestHelper.sendRequest(requestConfig, params, ApiConfig.accessToken, "/ydUser/queryHomepage", this, logTag);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String msg, String tag) {
                if (!TextUtils.isEmpty(msg)) {
                    try {
                        JSONObject jobj = new JSONObject(msg);
                        if (jobj.optString("code").equals("200")) { // code 判断
                            JSONObject resObj = jobj.optJSONObject("content");
                            // Message 0 is sent only when the reply has a "content" object;
                            // otherwise the views keep their previous values.
                            if (resObj != null) {
                                JSONObject dataObj = resObj.optJSONObject("data");
                                JSONObject expObj = resObj.optJSONObject("experience");
                                if (dataObj != null) {
                                    fanCount = dataObj.optInt("fans"); // 粉丝数
                                    followCount = dataObj.optInt("follow"); // 关注数
                                    likeCount = dataObj.optInt("likes"); // 点赞数
                                    // postCount is read from the "postLike" key.
                                    postCount = dataObj.optInt("postLike"); // 发帖数
                                    // Message 0 turns isFollowed into the inverse isFollowing
                                    // flag.
                                    isFollowed = dataObj.optBoolean("isFollowed");
                                    avatarUrl = dataObj.optString("photo");
                                    userName = dataObj.optString("userName");
                                    sign = dataObj.optString("sign");
                                    accountId = dataObj.optString("id");
                                    isBlack = dataObj.optBoolean("isBlack");
                                    backgroundUrl = dataObj.optString("backgroundPhoto");
                                    JSONArray communities = dataObj.optJSONArray("communities");
                                    if (communities != null) {
                                        // circles is rebuilt only when "communities" is present.
                                        // An empty array hides the circles title without calling
                                        // setData, so the adapter keeps whatever it held before.
                                        circles = new ArrayList<>();
                                        if (communities.length() > 0) {
                                            titleText.setVisibility(View.VISIBLE);
                                            for (int i = 0; i < communities.length(); i++) {
                                                CircleJoinBean circleJoin = new CircleJoinBean();
                                                circleJoin.setId(communities.optJSONObject(i).optString("id"));
                                                circleJoin.setTitle(communities.optJSONObject(i).optString("name"));
                                                circleJoin.setImage(communities.optJSONObject(i).optString("imageUrl"));
                                                circleJoin.setSpecialCommunity(communities.optJSONObject(i).optBoolean("isNewCommunity"));
                                                circles.add(circleJoin);
                                            }
                                            // setData receives the new list; titleText is shown
                                            // only when there is at least one circle.
                                            tabAdapter.setData(circles);
                                        } else {
                                            titleText.setVisibility(View.GONE);
                                        }
                                    }
                                }
                                // If "experience" is missing, the previous values (0 at first)
                                // stay and message 0 still renders them.
                                if (expObj != null) {
                                    currentExp = expObj.optInt("currentExperience"); // 当前经验
                                    requiredExp = expObj.optInt("requiredExperience"); // 升级所需经验
                                    level = expObj.optInt("level"); // 等级
                                }
                                // The views are updated in handleMessage on the handler's thread
                                // rather than here.
                                handler.sendEmptyMessage(0);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.dismiss(loadingDialog);
            }
        };
    }

    /**
     * Applies state to the views by message code: 0 renders the full profile, 1 and 2 switch the
     * follow button after a successful follow or unfollow, and 3 writes the detail page's counts
     * back into one post.
     */
    @Override
    public boolean handleMessage(@NonNull Message message) {
        switch (message.what) {
            case 0:
                backButton.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.VISIBLE);
                expStartText.setText(String.valueOf(currentExp));
                expEndText.setText(String.valueOf(requiredExp));
                // The bar's maximum is the experience needed for the next level and its progress
                // is the current experience; for example, 30 of 100 fills 30%.
                expProgress.setMax(requiredExp);
                expProgress.setProgress(currentExp);
                // The two labels show the name of the current level and the next one, with levels
                // 1 to 7 mapped to do, re, mi, fa, so, la, ti. Level 7 shows ti in both labels,
                // and any other level leaves the labels as they were.
                switch (level) {
                    case 1:
                        expOneText.setText("do");
                        expTwoText.setText("re");
                        break;
                    case 2:
                        expOneText.setText("re");
                        expTwoText.setText("mi");
                        break;
                    case 3:
                        expOneText.setText("mi");
                        expTwoText.setText("fa");
                        break;
                    case 4:
                        expOneText.setText("fa");
                        expTwoText.setText("so");
                        break;
                    case 5:
                        expOneText.setText("so");
                        expTwoText.setText("la");
                        break;
                    case 6:
                        expOneText.setText("la");
                        expTwoText.setText("ti");
                        break;
                    case 7:
                        expOneText.setText("ti");
                        expTwoText.setText("ti");
                        break;
                    default:
                        break;
                }
                if (isBlack) { // 拉黑的用户隐藏关注和聊天按钮
                    followButton.setVisibility(View.GONE);
                    chatButton.setVisibility(View.GONE);
                } else {
                    followButton.setVisibility(View.VISIBLE);
                    // Chat is shown only when the caller passed chatJoin as true and the user is
                    // not blacklisted.
                    if (chatJoin) {
                        chatButton.setVisibility(View.VISIBLE);
                    } else {
                        chatButton.setVisibility(View.GONE);
                    }
                }
                // The button text shows the current relation, while isFollowing records the
                // opposite action that the next tap will send.
                if (isFollowed) {
                    isFollowing = false;
                    followButton.setText("已关注");
                    followButton.setBackgroundResource(R.drawable.show_btn);
                } else {
                    isFollowing = true;
                    followButton.setText("关注");
                    followButton.setBackgroundResource(R.drawable.show_btn);
                }
                // A negative count shows the placeholder "一"; zero and above go through
                // NumberUtils.getTenThousandOfANumber for display.
                if (postCount >= 0) {
                    postsNumberText.setText(NumberUtils.getTenThousandOfANumber(postCount));
                } else {
                    postsNumberText.setText("一");
                }
                if (followCount >= 0) {
                    followNumberText.setText(NumberUtils.getTenThousandOfANumber(followCount));
                } else {
                    followNumberText.setText("一");
                }
                if (likeCount >= 0) {
                    likesNumberText.setText(NumberUtils.getTenThousandOfANumber(likeCount));
                } else {
                    likesNumberText.setText("一");
                }
                if (fanCount >= 0) {
                    fansNumberText.setText(NumberUtils.getTenThousandOfANumber(fanCount));
                } else {
                    fansNumberText.setText("一");
                }
                // An empty name leaves nameText with its previous text, and an empty signature
                // hides the tag line.
                if (!TextUtils.isEmpty(userName)) {
                    nameText.setText(userName);
                }
                if (!TextUtils.isEmpty(sign)) {
                    tagText.setText(sign);
                    tagText.setVisibility(View.VISIBLE);
                } else {
                    tagText.setVisibility(View.GONE);
                }
                // Both images load through Glide with the application context; when a URL is
                // empty, a fallback is set as the view's background instead.
                if (!TextUtils.isEmpty(backgroundUrl)) {
                    Glide.with(getApplicationContext()).load(backgroundUrl).centerCrop().into(backgroundImage);
                } else {
                    backgroundImage.setBackgroundResource(R.color.mine_title);
                }
                if (!TextUtils.isEmpty(avatarUrl)) {
                    Glide.with(getApplicationContext()).load(avatarUrl).apply(ImageOptions.getInstance().getRequestOptions()).into(headImage);
                } else {
                    headImage.setBackgroundResource(R.mipmap.head_defalts);
                }
                break;
            case 1: // 关注
                // Reached only after /yindi/follow/add replies with code "200", so the next tap
                // will send an unfollow.
                isFollowing = false;
                followButton.setText("已关注");
                followButton.setBackgroundResource(R.drawable.show_btn);
                break;
            case 2: // 取消关注
                // Reached only after /yindi/follow/delete replies with code "200", so the next tap
                // will send a follow.
                isFollowing = true;
                followButton.setText("关注");
                followButton.setBackgroundResource(R.drawable.show_btn);
                break;
            case 3:
                LogUtil.d(logTag, "==" + clickedPosition);
                // The stored position is checked against the current list size before it is used
                // as an index.
                if (clickedPosition < posts.size()) {
                    if (posts.size() > 0) { // 用详情页返回的数据更新对应的帖子
                        ((PostListBaseBean) posts.get(clickedPosition)).setLikes(postLikes);
                        ((PostListBaseBean) posts.get(clickedPosition)).setResponse(comments);
                        ((PostListBaseBean) posts.get(clickedPosition)).setGifts(gifts);
                        ((PostListBaseBean) posts.get(clickedPosition)).setForwards(shares);
                        // Only likes, comments, gifts and forwards are copied back; updateItemAt
                        // refreshes that one row.
                        postAdapter.updateItemAt(posts, clickedPosition);
                    }
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }

    /**
     * Routes clicks by view id. The follow button's request depends on isFollowing, and the
     * counter tiles open their lists only when their count is above 0.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.guanzhu_showOtherPage) { // 关注
            RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
            // isFollowing true sends add and false sends delete. The button changes only through
            // messages 1 and 2 after a "200" reply, so a failed request leaves it unchanged, and
            // repeated taps before a reply each send the same request.
            if (isFollowing) {
                Map<String, Object> params = new HashMap<>();
                params.put("followUserId", userId);
                RequestHelper.sendRequest(requestConfig, params, ApiConfig.accessToken, "/yindi/follow/add", this, logTag);
                requestConfig.callback = new RequestCallback() {
                    @Override
                    public void onResult(final String msg, final String tag) {
                        if (!TextUtils.isEmpty(msg)) {
                            try {
                                JSONObject jobj = new JSONObject(msg);
                                if (jobj.optString("code").equals("200")) {
                                    handler.sendEmptyMessage(1);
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
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("followUserId", userId);
                RequestHelper.sendRequest(requestConfig, params, ApiConfig.accessToken, "/yindi/follow/delete", this, logTag);
                requestConfig.callback = new RequestCallback() {
                    @Override
                    public void onResult(final String msg, final String tag) {
                        if (!TextUtils.isEmpty(msg)) {
                            try {
                                JSONObject jobj = new JSONObject(msg);
                                if (jobj.optString("code").equals("200")) {
                                    handler.sendEmptyMessage(2);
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
        } else if (id == R.id.back_showOtherPage) {
            Intent intent = new Intent();
            // Returns result code 1 with the current isFollowing flag under "isFollow"; the
            // hardware back key returns the same result in onKeyDown.
            intent.putExtra("isFollow", isFollowing);
            setResult(1, intent);
            finish();
        } else if (id == R.id.more_showOtherPage) { // 设置
            Intent intent = new Intent(this, ShowSettingActivity.class);
            intent.putExtra("userID", userId);
            // Opens the settings page for this user with the "isQX" extra set to true.
            intent.putExtra("isQX", true);
            startActivity(intent);
        } else if (id == R.id.chat_showOtherPage) { // 聊天
            // loadUserInfo fills accountId, so chat opens only after the profile has loaded. The
            // peer id passed is userId with an "APP" prefix, and the user's own avatar comes from
            // ApiConfig.userHead.
            if (!TextUtils.isEmpty(accountId)) {
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("toUserId", "APP" + userId);
                intent.putExtra("toUserName", userName);
                intent.putExtra("avatar_mine", ApiConfig.userHead);
                intent.putExtra("avatar_other", avatarUrl);
                startActivity(intent);
            }
        } else if (id == R.id.posts_showOtherPage) { // 帖子
            // Before the profile loads the counts are 0, so a tap on a tile does nothing until the
            // data arrives.
            if (postCount > 0) {
                Intent intent = new Intent(this, ShowPostActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        } else if (id == R.id.follow_showOtherPage) { // 关注
            if (followCount > 0) {
                Intent intent = new Intent(this, ShowFollowActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        } else if (id == R.id.fans_showOtherPage) { // 粉丝
            if (fanCount > 0) {
                Intent intent = new Intent(this, ShowFansActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        } else if (id == R.id.likes_showOtherPage) { // 获赞
            // Shows a centred popup with the quoted user name and the total like count; the same
            // name check is repeated inside the popup's onCreate.
            if (likeCount > 0 && !TextUtils.isEmpty(userName)) {
                new XPopup.Builder(this).dismissOnTouchOutside(Boolean.TRUE).popupAnimation(PopupAnimation.NoAnimation).asCustom(new CenterPopupView(this) {

                    private AppCompatTextView nameView, likesView;
                    private LinearLayout confirmView;

                    @Override
                    public int getImplLayoutId() {
                        return R.layout.pop_likes;
                    }

                    @Override
                    public void onCreate() {
                        super.onCreate();
                        nameView = contentView.findViewById(R.id.namePop_mine);
                        likesView = contentView.findViewById(R.id.likesPop_mine);
                        confirmView = contentView.findViewById(R.id.confirmPop_mine);
                        if (!TextUtils.isEmpty(userName)) {
                            nameView.setText("\"" + userName + "\"");
                            likesView.setText("共获得" + likeCount + "个赞");
                        }
                        // The confirm view closes the popup; tapping outside it also dismisses it.
                        confirmView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                            }
                        });
                    }
                }).show();
            }
        }
    }

    /**
     * Reloads the profile on every resume, so counters, follow state and blacklist state refresh
     * after returning from any page opened here.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadUserInfo();
    }

    /**
     * Accepts only result code 1 with data, and missing extras default to 0 or false. Message 3
     * then applies the counts to the post that was tapped.
     */
    private void handleLaunchResult(ActivityResult result) {
        if (result.getResultCode() == 1 && result.getData() != null) {
            gifts = result.getData().getIntExtra("gifts", 0);
            postLikes = result.getData().getIntExtra("likes", 0);
            comments = result.getData().getIntExtra("comments", 0);
            shares = result.getData().getIntExtra("shares", 0);
            collects = result.getData().getIntExtra("collects", 0);
            isFollowResult = result.getData().getBooleanExtra("isFollow", false);
            isCollected = result.getData().getBooleanExtra("isCollect", false);
            isLiked = result.getData().getBooleanExtra("isLike", false);
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * The back key delivers the same result as the back button before finishing, and the event is
     * still passed on to super.onKeyDown afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            Intent intent = new Intent();
            intent.putExtra("isFollow", isFollowing);
            setResult(1, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A circle tab opens the special or the base circle page, depending on the flag from the
     * adapter; both pages get the circle id under the "userID" extra.
     */
    @Override
    public void onTabItemClick(View view, int position, String id, boolean isSpecialCircle) {
        Intent intent;
        if (isSpecialCircle){
            intent = new Intent(this, ClassInfoSpecialActivity.class);
        } else {
            intent = new Intent(this, ClassInfoBaseActivity.class);
        }
        intent.putExtra("userID", id);
        startActivity(intent);
    }
}
