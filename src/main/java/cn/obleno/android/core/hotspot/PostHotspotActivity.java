/*
 * Shows one topic's header and a paged list of its posts, starting from the "hotText" extra.
 * onCreate builds the views, the Handler and the result launcher, then loadTagDetail fetches the
 * topic; on success it posts message 0, whose handler fills the header and calls loadFirstPage.
 * Further pages come from loadNextPage when the SmartRefreshLayout footer triggers load more, with
 * currentPage and totalCount shared by both loaders. Opening a post records selectedPosition and
 * launches PostInfoActivity, whose result is stored in the result fields and applied to that row
 * through message 1. A tag response with a code other than 200 closes this screen and opens
 * LossActivity.
 */
package cn.obleno.android.core.hotspot;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PostListAdapter;
import app.net.RequestCallback;
import app.net.RequestHelper;

import com.lzy.okgo.model.Response;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.bean.PostListBaseBean;
import cn.obleno.android.core.loss.LossActivity;
import cn.obleno.android.core.post.PostInfoActivity;
import cn.obleno.android.core.report.ReportActivity;
import cn.obleno.android.utils.LogUtil;
import cn.obleno.android.utils.NumberUtils;

import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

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

public class PostHotspotActivity extends BaseActivity implements Handler.Callback,
        OnLoadMoreListener,
        PostListAdapter.OnItemClickListener,
        PostListAdapter.OnItemLongClickListener,
        View.OnClickListener {

    public final String logTag = "CXC_PostHotspotActivity";

    /**
     * Page number the next request will ask for; loadFirstPage sets it to 1 and each response with
     * code "200" advances it by one.
     */
    public int currentPage;
    /**
     * Total post count from the first page response; loadNextPage derives the page count from it,
     * and loadFirstPage enables load more only when it is at least 10.
     */
    public int totalCount;

    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    /**
     * Created in initViews with this activity as its callback; message 0 applies the tag detail
     * and message 1 applies a PostInfoActivity result.
     */
    public Handler handler;

    public ActivityResultLauncher activityLauncher;
    public PostListAdapter postAdapter;
    /**
     * Posts currently shown; replaced by loadFirstPage, appended to by loadNextPage and edited in
     * place for message 1.
     */
    public List postList;
    /**
     * Index of the post last opened through onItemClick, used when that screen returns its result.
     */
    public int selectedPosition = 0;

    /**
     * These result fields are copied from the PostInfoActivity result intent by the launcher
     * callback and read in handleMessage for message 1.
     */
    public int resultGifts;
    public int resultLikes;
    public int resultComments;
    public int resultShares;
    public int resultCollects;
    public boolean resultFollow;
    public boolean resultCollect;
    public boolean resultLike;

    public AppCompatImageView backButton;
    public AppCompatTextView titleText;
    public AppCompatTextView postNumberText;
    public AppCompatImageView bgImage;
    public AppCompatImageView headImage;

    public String hotText;
    /**
     * hotText with every '#' removed, used as the keyword for both the tag detail and the post
     * list requests.
     */
    public String keyword;
    public String tagName;
    public String headImageUrl;
    public String bgImageUrl;
    /**
     * Post total from the tag detail, shown in the header.
     */
    public int postCount = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hotspot_post);

        // Set by MoreHotspotActivity from the tapped topic's text.
        hotText = getIntent().getStringExtra("hotText");

        // initViews must come first: it creates the handler that the loadTagDetail callback posts
        // to, and it registers the result launcher while the activity is still being created, as
        // ActivityResult registration requires.
        initViews();

        loadTagDetail();
    }

    /**
     * Requests page 1 and replaces the list with it; it is called only for message 0, so keyword
     * has already been set by loadTagDetail.
     */
    public final void loadFirstPage() {
        //刷新第一页数据
        currentPage = 1;
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map<String, Object> params = new HashMap<>();
        params.put("page", currentPage);
        params.put("pageSize", 10);
        // type 5 is sent with every post request here and is also set on each bean through
        // setType(5).
        params.put("type", 5);
        params.put("keyword", keyword);
        RequestHelper.sendRequest(config, params, ApiConfig.accessToken,
                "/yindi/post",
                this, logTag);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String response, String msg) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject res = new JSONObject(response);
                        String code = res.optString("code");
                        // The code is compared as a string here, unlike the integer check in
                        // loadTagDetail.
                        if (code.equals("200")) {
                            // After the first page succeeds currentPage becomes 2, which is the
                            // page loadNextPage asks for next.
                            currentPage++;
                            JSONObject obj = res.optJSONObject("content");
                            if (obj != null) {
                                totalCount = obj.optInt("total");
                                JSONArray array = obj.optJSONArray("data");
                                postList = new ArrayList<PostListBaseBean>();
                                if (array != null) {
                                    // Load more is enabled only when the total is 10 or more: a
                                    // total of 7 fits on this first page and leaves the footer
                                    // off, a total of 23 turns it on.
                                    refreshLayout.setEnableLoadMore(totalCount >= 10);
                                    // With an empty array postList is a new empty list, but the
                                    // adapter keeps the items it already had.
                                    if (array.length() > 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < array.length(); i++) {
                                            final PostListBaseBean bean = new PostListBaseBean();

                                            String userId = array.optJSONObject(i).optString("userId");
                                            bean.setUserId(userId);
                                            //名字
                                            String name = array.optJSONObject(i).optString("username");
                                            bean.setName(name);
                                            //头像
                                            String headImageUrl = array.optJSONObject(i).optString("photo");
                                            bean.setHeadUrl(headImageUrl);
                                            //帖子内容
                                            JSONObject postInfo = array.optJSONObject(i);
                                            //帖子id获取
                                            String postId = postInfo.optString("id");
                                            bean.setPostId(postId);
                                            String title = postInfo.optString("title");
                                            bean.setTitle(title);
                                            String releaseTime = postInfo.optString("releaseTime");
                                            bean.setTime(releaseTime);
                                            String imgUrl = postInfo.optString("imgUrl");
                                            bean.setImageUrl(imgUrl);

                                            //点赞，评论数据
                                            int gifts = postInfo.optInt("gifts");
                                            bean.setGifts(gifts);
                                            int likes = postInfo.optInt("likes");
                                            bean.setLikes(likes);
                                            int responseCount = postInfo.optInt("response");
                                            bean.setResponse(responseCount);
                                            int forwards = postInfo.optInt("forwards");
                                            bean.setForwards(forwards);
                                            boolean isFollow = postInfo.optBoolean("isFollowed");
                                            bean.setFollow(isFollow);

                                            JSONArray tags = postInfo.optJSONArray("tags");
                                            bean.setTags(tags);

                                            JSONArray atUserList = postInfo.optJSONArray("atUserList");
                                            bean.setAtUserList(atUserList);

                                            int pageView = postInfo.optInt("pageview");
                                            bean.setBrowse(pageView);

                                            bean.setType(5);

                                            postList.add(bean);
                                        }
                                        // replaceItems swaps the adapter's content for this first
                                        // page.
                                        postAdapter.replaceItems(postList);
                                    }
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(Response<String> error) {
                super.onResponse(error);
                // Hides the list whenever this override is called, after the base behaviour has
                // run.
                recyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                // Ends the layout's refresh state once this request finishes.
                refreshLayout.finishRefresh();
            }
        };
    }

    /**
     * Fetches the topic named by hotText; on code 200 with content.data present it stores the
     * name, total, imgUrl and background, then posts message 0 so the header and the first page
     * are handled in handleMessage.
     */
    public final void loadTagDetail() {
        // Removes every '#', so "#travel#" becomes "travel"; text without '#' is used as it is.
        if (hotText.contains("#")) {
            keyword = hotText.replaceAll("#", "");
        } else {
            keyword = hotText;
        }
        loadingDialog = DialogUtil.showLoading(this, "");
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        RequestHelper.sendRequest(config, params, ApiConfig.accessToken,
                "/yindi/tag/detail",
                this, logTag);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String response, String msg) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject res = new JSONObject(response);
                        int code = res.optInt("code");
                        if (code == 200) {
                            JSONObject obj = res.optJSONObject("content");
                            if (obj != null) {
                                JSONObject data = obj.optJSONObject("data");
                                if (data != null) {
                                    tagName = data.optString("name");
                                    // This total is the tag's post count for the header, separate
                                    // from totalCount, which drives paging.
                                    postCount = data.optInt("total");
                                    headImageUrl = data.optString("imgUrl");
                                    bgImageUrl = data.optString("background");
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        } else {
                            // Any integer code other than 200 closes this screen and opens
                            // LossActivity without a transition animation; an empty body or
                            // malformed JSON leaves the screen open with an unfilled header.
                            PostHotspotActivity.this.finish();
                            Intent toLoss = new Intent(PostHotspotActivity.this, LossActivity.class);
                            toLoss.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(toLoss);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                // Closes the loading dialog opened above.
                DialogUtil.dismissLoading(loadingDialog);
            }
        };
    }


    /**
     * Binds the header views and the list, sets up paging, and creates the handler and the result
     * launcher; called once from onCreate before any request.
     */
    public final void initViews() {

        backButton = findViewById(R.id.back_post_hotspot);

        bgImage = findViewById(R.id.bg_post_hotspot);
        titleText = findViewById(R.id.title_post_hotspot);
        postNumberText = findViewById(R.id.postNumber_post_hotspot);
        headImage = findViewById(R.id.head_post_hotspot);

        backButton.setOnClickListener(this);

        refreshLayout = findViewById(R.id.refreshLayout_post_hotspot);
        // Only the footer is configured: pull-down refresh is off, and auto load more lets the
        // footer call onLoadMore when the end of the list is reached.
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableRefresh(false);

        recyclerView = findViewById(R.id.recyclerView_post_hotspot);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // No posts have been loaded yet; rows reach the adapter through replaceItems and
        // refreshItems.
        postAdapter = new PostListAdapter(this, postList, logTag);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(postAdapter);
        postAdapter.setOnItemClickListener(this);
        postAdapter.setOnItemLongClickListener(this);

        handler = new Handler(this);

        // The callback acts only when PostInfoActivity returns result code 1 with an intent, and
        // then passes the values on through message 1.
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == 1 && result.getData() != null) {
                resultGifts = result.getData().getIntExtra("gifts", 0);
                resultLikes = result.getData().getIntExtra("likes", 0);
                resultComments = result.getData().getIntExtra("comments", 0);
                resultShares = result.getData().getIntExtra("shares", 0);
                resultCollects = result.getData().getIntExtra("collects", 0);
                resultFollow = result.getData().getBooleanExtra("isFollow", false);
                resultCollect = result.getData().getBooleanExtra("isCollect", false);
                resultLike = result.getData().getBooleanExtra("isLike", false);
                handler.sendEmptyMessage(1);
            }
        });

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 comes from loadTagDetail after the tag fields are set.
        if (msg.what == 0) {
            loadFirstPage();
            backButton.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(tagName)) {
                titleText.setText("#" + tagName + "#");
            }
            // postCount is formatted by NumberUtils.getTenThousandOfANumber before the "帖子" suffix
            // is appended.
            postNumberText.setText(NumberUtils.getTenThousandOfANumber(postCount) + "帖子");
            // An empty URL falls back to a bundled background instead of a Glide load; the head
            // image below follows the same rule.
            if (!TextUtils.isEmpty(bgImageUrl)) {
                Glide.with(this.getApplicationContext()).load(bgImageUrl).into(bgImage);
            } else {
                bgImage.setBackgroundResource(R.mipmap.hotspot_post_bg);
            }
            if (!TextUtils.isEmpty(headImageUrl)) {
                Glide.with(this.getApplicationContext()).load(headImageUrl).apply(ImageOptions.getInstance().getHeadOptions()).into(headImage);
            } else {
                headImage.setBackgroundResource(R.mipmap.head_defalts);
            }
        } else if (msg.what == 1) {
            LogUtil.d(logTag, "==" + selectedPosition);
            // Skips the update when selectedPosition points past the end of the current list.
            if (selectedPosition < postList.size() && postList.size() > 0) {
                ((PostListBaseBean) postList.get(selectedPosition)).setGifts(resultGifts);
                ((PostListBaseBean) postList.get(selectedPosition)).setLikes(resultLikes);
                ((PostListBaseBean) postList.get(selectedPosition)).setResponse(resultComments);
                ((PostListBaseBean) postList.get(selectedPosition)).setForwards(resultShares);
                // The follow flag is set on every post whose userId equals the selected post's
                // author, so all rows by that author show the same state.
                for (int i = 0; i < postList.size(); i++) {
                    if (TextUtils.equals(((PostListBaseBean) postList.get(selectedPosition)).getUserId(), ((PostListBaseBean) postList.get(i)).getUserId())) {
                        ((PostListBaseBean) postList.get(i)).setFollow(!resultFollow);
                    }
                }
                // resetItems redraws the adapter with the edited list.
                postAdapter.resetItems(postList);
            }
        }
        // Returning false lets Handler go on to its own handleMessage, which a plain Handler
        // leaves empty.
        return false;
    }

    @Override
    public void onLoadMore(RefreshLayout layout) {
        loadNextPage();
    }

    /**
     * Requests currentPage if it does not pass the page count and appends its posts; otherwise it
     * only stops the footer's loading state.
     */
    public final void loadNextPage() {
        //加载下一页数据
        int page = currentPage;
        // Ceiling of totalCount / 10 to match the page size of 10: a total of 23 gives 3 pages, 20
        // gives 2 and 0 gives 0.
        int pageCount = totalCount % 10 == 0 ? totalCount / 10 : totalCount / 10 + 1;
        LogUtil.d("CXC_onLoadMore", "当前页数=" + page + " 总页数=" + pageCount);
        // With a total of 23, pages 2 and 3 are fetched after the first page; at currentPage 4 the
        // else branch only ends load more.
        if (page <= pageCount) {
            RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
            Map<String, Object> params = new HashMap<>();
            params.put("page", page);
            params.put("pageSize", 10);
            params.put("type", 5);
            params.put("keyword", keyword);
            RequestHelper.sendRequest(config, params, ApiConfig.accessToken,
                    "/yindi/post",
                    this, logTag);
            config.callback = new RequestCallback() {
                @Override
                public void onResult(String response, String msg) {
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject res = new JSONObject(response);
                            String code = res.optString("code");
                            if (code.equals("200")) {
                                // Advanced only on a "200" response, so a failed page is asked for
                                // again on the next load more.
                                currentPage++;
                                JSONObject obj = res.optJSONObject("content");
                                if (obj != null) {
                                    JSONArray array = obj.optJSONArray("data");
                                    if (array != null) {
                                        for (int i = 0; i < array.length(); i++) {
                                            final PostListBaseBean bean = new PostListBaseBean();

                                            String userId = array.optJSONObject(i).optString("userId");
                                            bean.setUserId(userId);
                                            //名字
                                            String name = array.optJSONObject(i).optString("username");
                                            bean.setName(name);
                                            //头像
                                            String headImageUrl = array.optJSONObject(i).optString("photo");
                                            bean.setHeadUrl(headImageUrl);
                                            //帖子内容
                                            JSONObject postInfo = array.optJSONObject(i);
                                            //帖子id获取
                                            String postId = postInfo.optString("id");
                                            bean.setPostId(postId);
                                            String title = postInfo.optString("title");
                                            bean.setTitle(title);
                                            String releaseTime = postInfo.optString("releaseTime");
                                            bean.setTime(releaseTime);
                                            String imgUrl = postInfo.optString("imgUrl");
                                            bean.setImageUrl(imgUrl);

                                            //点赞，评论数据
                                            int gifts = postInfo.optInt("gifts");
                                            bean.setGifts(gifts);
                                            int likes = postInfo.optInt("likes");
                                            bean.setLikes(likes);
                                            int responseCount = postInfo.optInt("response");
                                            bean.setResponse(responseCount);
                                            int forwards = postInfo.optInt("forwards");
                                            bean.setForwards(forwards);
                                            boolean isFollow = postInfo.optBoolean("isFollowed");
                                            bean.setFollow(isFollow);

                                            JSONArray tags = postInfo.optJSONArray("tags");
                                            bean.setTags(tags);

                                            JSONArray atUserList = postInfo.optJSONArray("atUserList");
                                            bean.setAtUserList(atUserList);

                                            int pageView = postInfo.optInt("pageview");
                                            bean.setBrowse(pageView);

                                            bean.setType(5);

                                            postList.add(bean);
                                        }
                                        // refreshItems receives the whole accumulated postList,
                                        // not only the new page.
                                        postAdapter.refreshItems(postList);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // Ends the footer's loading state once the request finishes.
                    refreshLayout.finishLoadMore();
                }
            };
        } else {
            // No request is made past the last page; finishing here stops the footer from staying
            // in its loading state.
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onItemClick(View v, int position, String postId) {

        // Remembered so that the result from PostInfoActivity can be applied to this row in
        // handleMessage.
        selectedPosition = position;
        Intent toPost = new Intent(PostHotspotActivity.this, PostInfoActivity.class);
        toPost.putExtra("id", postId);
        // Launched through activityLauncher rather than startActivity so the updated counts come
        // back to this screen.
        activityLauncher.launch(toPost);

    }

    @Override
    public void onItemLongClick(int position, String postId) {
        // A long press offers one red "举报" item that opens ReportActivity for this post with code
        // 1; the sheet can be cancelled with back or an outside touch.
        new ActionSheet(PostHotspotActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("举报", ActionSheet.ButtonStyle.Red,
                which -> {
                    Intent toReport = new Intent(PostHotspotActivity.this, ReportActivity.class);
                    toReport.putExtra("code", 1);
                    toReport.putExtra("id", postId);
                    startActivity(toReport);
                }).show();
    }

    @Override
    public void onClick(View v) {
        // Only the header back button is registered with this listener.
        if (v.getId() == R.id.back_post_hotspot) {
            PostHotspotActivity.this.finish();
        }
    }
}
