/*
 * Shows one community's page: a header with name, description, post count, avatar, background and
 * join state, a horizontal row of sub-community tabs, and a paged vertical list of posts. onCreate
 * fetches the community info; the response fills the fields and tab list, then message 0 to the
 * handler builds the header and loads the first tab's posts. Tab clicks, the two sort buttons,
 * pull-to-refresh and load-more all read and write the shared page, tabId, sortMode, totalCount
 * and postList fields: loadPosts restarts at page one and loadMorePosts appends. Network results
 * reach the widgets through handler messages 0 to 3 in handleMessage. A long press offers report,
 * plus delete for presidents, and returning from a post's detail screen with result code 1 writes
 * comment and share counts back into the tapped row.
 */
package cn.obleno.android.core.circle;

import com.lzy.okgo.model.Response;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.bean.ClassTabBean;
import cn.obleno.android.bean.PostListBaseBean;
import cn.obleno.android.core.post.ImageActivity;
import cn.obleno.android.core.post.PostInfoActivity;
import cn.obleno.android.core.post.UpPostActivity;
import cn.obleno.android.core.report.ReportActivity;
import cn.obleno.android.core.search.SearchActivity;
import cn.obleno.android.utils.LogUtil;
import cn.obleno.android.utils.NumberUtils;
import cn.obleno.android.utils.ToastUtil;

import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.adapter.ClassTabAdapter;
import app.adapter.PostListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.ApiConfig;
import dialog.ActionSheet;
import dialog.DialogUtil;
import app.net.RequestCallback;
import app.net.RequestHelper;
import image.ImageOptions;

/**
 * Registers itself as the click, item, long-press, tab, refresh, load-more and Handler callback
 * listener, so every user event and every network result comes back into this one class and its
 * shared fields.
 */
public class ClassInfoSpecialActivity extends BaseActivity implements
        View.OnClickListener,
        PostListAdapter.OnItemClickListener,
        PostListAdapter.OnItemLongClickListener,
        Handler.Callback,
        OnRefreshListener,
        OnLoadMoreListener,
        ClassTabAdapter.OnTabItemClickListener {
    //存放帖子和标签列表的 RecyclerView
    private RecyclerView postRecycler, tabRecycler;
    //刷新控件
    private SmartRefreshLayout refreshLayout;
    //帖子列表Adapter
    private PostListAdapter postAdapter;
    /**
     * Adapter for the horizontal tab row; whenever check states change, the tab list is handed to
     * it again through replaceItems.
     */
    private ClassTabAdapter tabAdapter;
    /**
     * communityId is the id this page was opened with and is sent to the info, join and leave
     * requests. The three URLs come from the info response; optString gives an empty string for a
     * missing key, and handleMessage then falls back to a default image.
     */
    private String communityId, headUrl,
            backgroundUrl, backgroundBlurUrl;

    private AppCompatImageView backgroundImage, backButton, searchButton, headImage;
    private AppCompatTextView numberText, titleText, contentText, rulesText, postTab, replyTab;
    private AppCompatButton joinButton;
    private LinearLayout covenantLayout, leaderLayout, uploadLayout;

    private String name, remark;
    /**
     * page is the next page to request: loadPosts sets it to 1 and bumps it to 2 on success, and
     * each successful load-more bumps it again. totalCount is the server's "total" for the current
     * tab and feeds pageCount. sortMode is 1 for the post tab and 0 for the reply tab. postCount
     * is the community-wide total shown in the header.
     */
    private int postCount, page, pageCount, sortMode = 0, totalCount;
    /**
     * selectedPosition remembers which row opened the detail screen, so the counts returned from
     * it land on the same row. The four counters hold the values from that result; case 3 writes
     * back only the comment and share counts.
     */
    private int selectedPosition =0, likeCount, collectCount, commentCount, shareCount;
    /**
     * joinable decides whether a tap on the join button sends a join or a leave request. Message 0
     * sets it from joined, and messages 1 and 2 flip it. isPresident adds the delete item to the
     * long-press menu.
     */
    private boolean joinable = true, joined, isPresident = false, collected, liked;
    /**
     * The three post ids open the covenant, rules and recruitment posts; 0, which optInt returns
     * when a key is missing, hides their entry points. tabId is the selected tab's id and is sent
     * as communityId for post lists, deletes and new posts.
     */
    private int announcementId, introductionId, recruitmentId, tabId;
    /**
     * Raised by every loadPosts call, so a response applies only if no newer loadPosts has started
     * since its request went out.
     */
    private int reloadCount;
    /**
     * Raw lists of ClassTabBean, cast on each read; tabList is assigned when the info response
     * arrives.
     */
    private List tabList;
    /**
     * Raw list of PostListBaseBean; each successful loadPosts replaces it, and each successful
     * load-more appends to it.
     */
    private List postList;
    /**
     * Created in findViews on the thread that runs onCreate, so handleMessage runs there.
     * Messages: 0 means info loaded, 1 joined, 2 left, 3 detail result.
     */
    private Handler handler;
    /**
     * Tag used for request logging and handed to PostListAdapter.
     */
    private final String logTag = "CXC_ClassInfoActivity";

    /**
     * Opens the post detail screen so that handleResult receives its result. It is registered
     * during onCreate, which the Activity Result API requires before the activity starts.
     */
    private ActivityResultLauncher<Intent> launcher;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_special_info);
        // The community id arrives under the "userID" extra.
        communityId = getIntent().getStringExtra("userID");

        // Order matters: views and the handler must exist before the adapters are attached, and
        // both must exist before loadCommunityInfo, whose response uses tabAdapter and handler.
        findViews();
        setupRecyclerViews();
        loadCommunityInfo();
    }

    /**
     * Binds the widgets, attaches click listeners to the six controls that are always active, and
     * creates the handler and launcher. The background, covenant, recruitment and rules views get
     * their listeners only later, in message 0, and only when they have something to open.
     */
    private void findViews() {
        refreshLayout = findViewById(R.id.refreshLayout_class_special_info);
        postRecycler = findViewById(R.id.recyclerView_class_special_info);
        tabRecycler = findViewById(R.id.tabRecyclerView_class_special_info);
        uploadLayout = findViewById(R.id.upData_class_special_info);
        backgroundImage = findViewById(R.id.bg_class_special_info);
        backButton = findViewById(R.id.back_class_special_info);
        searchButton = findViewById(R.id.search_class_special_info);
        headImage = findViewById(R.id.head_class_special_info);
        titleText = findViewById(R.id.title_class_special_info);
        contentText = findViewById(R.id.content_class_special_info);
        numberText = findViewById(R.id.number_class_special_info);
        joinButton = findViewById(R.id.addHome_class_special_info);
        replyTab = findViewById(R.id.huifu_class_special_info);
        postTab = findViewById(R.id.fabu_class_special_info);
        rulesText = findViewById(R.id.banGui_class_special_info);
        covenantLayout = findViewById(R.id.gongYue_class_special_info);
        leaderLayout = findViewById(R.id.addSheZhang_class_special_info);

        //设置按钮监听
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        replyTab.setOnClickListener(this);
        postTab.setOnClickListener(this);
        uploadLayout.setOnClickListener(this);

        handler = new Handler(this);
        //启动器
        launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> handleResult(result)
        );

    }

    /**
     * 初始化两个 RecyclerView：标签列表（水平） & 帖子列表（垂直），
     * 并复用 SmartRefreshLayout 来做下拉刷新/上拉加载。
     */
    private void setupRecyclerViews() {
        // 配置 SmartRefreshLayout
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // Over-scroll drag is off, so the list cannot be pulled past its ends except through the
        // refresh header and footer.
        refreshLayout.setEnableOverScrollDrag(false);
        // With auto load-more on, reaching the bottom of the list triggers onLoadMore without the
        // user pulling the footer.
        refreshLayout.setEnableAutoLoadMore(true);


        // 标签列表水平布局
        tabRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // tabList has not been assigned yet; the adapter gets the real list through replaceItems
        // once the info response arrives.
        tabAdapter = new ClassTabAdapter(this, tabList);
        tabRecycler.setItemAnimator(new DefaultItemAnimator());
        tabRecycler.setAdapter(tabAdapter);
        tabAdapter.setOnTabItemClickListener(this);

        // 帖子列表垂直布局
        postRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // postList has not been assigned yet; the first loadPosts success hands the list over with
        // refreshItems.
        postAdapter = new PostListAdapter(this, postList, logTag);
        postRecycler.setItemAnimator(new DefaultItemAnimator());
        postRecycler.setAdapter(postAdapter);
        postAdapter.setOnItemClickListener(this);       //帖子点击监听
        postAdapter.setOnItemLongClickListener(this);   //长按监听
    }

    /**
     * Dispatches on the view id. It covers join or leave, the two sort tabs, back, search,
     * background preview, the three info posts and writing a new post.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // joinable picks the endpoint. Both requests send only communityId. Only code "200"
        // changes the button; other codes and unparseable bodies leave it as it was.
        if (id == R.id.addHome_class_special_info) {
            //加入
            if (joinable) {
                RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
                Map<String, Object> map = new HashMap<>();
                map.put("communityId", communityId);
                RequestHelper.sendRequest(requestConfig, map, ApiConfig.accessToken, "/yindi/communitySet/insertCommunitySet", this, logTag);
                requestConfig.callback = new RequestCallback() {
                    @Override
                    public void onResult(String result, String status) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject json = new JSONObject(result);
                                String code = json.optString("code");
                                if (code.equals("200")) {
                                    // Message 1 sets joinable to false, so the next tap sends a
                                    // leave request.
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
                //退出
                RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
                Map<String, Object> map = new HashMap<>();
                map.put("communityId", communityId);
                RequestHelper.sendRequest(requestConfig, map, ApiConfig.accessToken, "/yindi/communitySet/deleteCommunitySet", this, logTag);
                requestConfig.callback = new RequestCallback() {
                    @Override
                    public void onResult(String result, String status) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject json = new JSONObject(result);
                                String code = json.optString("code");
                                if (code.equals("200")) {
                                    // Message 2 sets joinable back to true, so the next tap joins
                                    // again.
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
        } else if (id == R.id.fabu_class_special_info) {
            //发帖栏
            postTab.setBackgroundResource(R.drawable.class_info_special_left_pressed);
            // Highlights the left tab and resets the right one, then reloads the current tab from
            // page 1 with sortMode 1.
            postTab.setTextColor(getResources().getColor(R.color.white));
            replyTab.setBackgroundResource(R.drawable.class_info_special_right_normal);
            replyTab.setTextColor(getResources().getColor(R.color.tint));

            //加载默认帖子
            sortMode = 1;
            loadPosts(sortMode, tabId);
            // Scrolls to the top at once; the rows themselves are replaced later, when the
            // loadPosts response arrives.
            postRecycler.scrollToPosition(0);

        } else if (id == R.id.huifu_class_special_info) {
            //回复栏
            postTab.setBackgroundResource(R.drawable.class_info_special_left_normal);
            // Mirror of the post tab: the right tab is highlighted and posts reload with sortMode
            // 0.
            postTab.setTextColor(getResources().getColor(R.color.tint));
            replyTab.setBackgroundResource(R.drawable.class_info_special_right_pressed);
            replyTab.setTextColor(getResources().getColor(R.color.white));

            //加载回复帖子
            sortMode = 0;
            loadPosts(sortMode, tabId);
            postRecycler.scrollToPosition(0);

        } else if (id == R.id.back_class_special_info) {
            //返回
            finish();

        } else if (id == R.id.search_class_special_info) {
            //搜索
            ImageOptions.getInstance().startActivity(this, SearchActivity.class);

        } else if (id == R.id.bg_class_special_info) {
            //预览大图
            if (!TextUtils.isEmpty(backgroundBlurUrl)) {
                // The preview uses the blurred background URL. This click can only happen after
                // message 0 has attached the listener.
                Intent intent = new Intent(this, ImageActivity.class);
                intent.putExtra("url", backgroundBlurUrl);
                intent.putExtra("watermark", "");
                intent.putExtra("isWatermark", true);
                startActivity(intent);
            }
        } else if (id == R.id.addSheZhang_class_special_info) {
            //跳转社长招募
            if (recruitmentId > 0) {
                // The recruitment post is opened with the community id and "banzhu" set to true;
                // the covenant and rules posts get only their id. Each id is sent as a string.
                Intent intentRecruitment = new Intent(this, PostInfoActivity.class);
                intentRecruitment.putExtra("id", "" + recruitmentId);
                intentRecruitment.putExtra("communityId", communityId);
                intentRecruitment.putExtra("banzhu", true);
                startActivity(intentRecruitment);
            }
        } else if (id == R.id.banGui_class_special_info) {
            //跳转版规介绍
            if (introductionId > 0) {
                Intent intentIntroduction = new Intent(this, PostInfoActivity.class);
                intentIntroduction.putExtra("id", "" + introductionId);
                startActivity(intentIntroduction);
            }
        } else if (id == R.id.gongYue_class_special_info) {
            //跳转版公约
            if (announcementId > 0) {
                Intent intentAnnouncement = new Intent(this, PostInfoActivity.class);
                intentAnnouncement.putExtra("id", "" + announcementId);
                startActivity(intentAnnouncement);
            }
        }else if (id==R.id.upData_class_special_info){
            //发帖按钮
            Intent upIntent=new Intent(this, UpPostActivity.class);
            //传递tabId
            upIntent.putExtra("communityId",""+tabId);
            // Sends the selected tab's id, not the page's community id, as a string under
            // "communityId". It is "0" when the community has no tabs.
            startActivity(upIntent);
        }

    }

    //帖子长按事件
    @Override
    public void onItemLongClick(int i, String postId) {
        // i is the row's position and postId the post's id. Presidents get delete and report;
        // everyone else gets report only.
        if (isPresident) {
            new ActionSheet(this)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("删除", ActionSheet.ButtonStyle.Red, new ActionSheet.OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int itemIndex) {
                            RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", postId);
                            // The delete request carries the post id and the selected tab id as
                            // communityId.
                            map.put("communityId", tabId);
                            RequestHelper.sendRequest(requestConfig, map, ApiConfig.accessToken, "/yindi/postcontent/delete", ClassInfoSpecialActivity.this, logTag);
                            requestConfig.callback = new RequestCallback() {
                                @Override
                                public void onResult(String result, String status) {
                                    if (!TextUtils.isEmpty(result)) {
                                        try {
                                            JSONObject json = new JSONObject(result);
                                            String code = json.optString("code");
                                            String msg = json.optString("message");
                                            if (code.equals("200")) {
                                                // On success the row is removed from postList and
                                                // then from the adapter at the same index i, so both
                                                // stay aligned; later rows shift up by one.
                                                postList.remove(i);
                                                postAdapter.removeItemAt(postList, i);

                                            } else if (code.equals("403")) {
                                                // For code 403 the server's message is shown as a
                                                // toast; any other code is ignored.
                                                ToastUtil.shortMessage(ClassInfoSpecialActivity.this, msg);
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
                    })
                    .addSheetItem("举报", ActionSheet.ButtonStyle.Red, new ActionSheet.OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int itemIndex) {
                            Intent reportIntent = new Intent(ClassInfoSpecialActivity.this, ReportActivity.class);
                            // The report screen gets code 1 together with the post id.
                            reportIntent.putExtra("code", 1);
                            reportIntent.putExtra("id", postId);
                            startActivity(reportIntent);
                        }
                    })
                    .show();
        } else {
            new ActionSheet(this)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("举报", ActionSheet.ButtonStyle.Red, new ActionSheet.OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int itemIndex) {
                            Intent reportIntent = new Intent(ClassInfoSpecialActivity.this, ReportActivity.class);
                            reportIntent.putExtra("code", 1);
                            reportIntent.putExtra("id", postId);
                            startActivity(reportIntent);
                        }
                    })
                    .show();
        }
    }



    /**
     * 加载版块、基本信息、标签列表、社区信息
     */
    private void loadCommunityInfo() {
        // The loading dialog stays up until onFinish dismisses it.
        loadingDialog = DialogUtil.showLoading(this, null);
        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        Map<String, Object> map = new HashMap<>();
        map.put("id", communityId);
        RequestHelper.sendRequest(requestConfig, map, ApiConfig.accessToken, "/yindi/community/getTypesClear", this, logTag);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String result, String status) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String code = json.optString("code");
                        if (code.equals("200")) {
                            JSONObject content = json.optJSONObject("content");
                            if (content != null) {
                                // postCount comes from content.total and is shown in the header as
                                // the community's post count.
                                postCount = content.optInt("total");

                                JSONObject data = content.optJSONObject("data");
                                // tabList becomes a new empty list whenever code 200 arrives with
                                // content, even when the data object is missing.
                                tabList = new ArrayList();
                                if (data != null) {
                                    backgroundUrl = data.optString("backGroundUrl");  //背景图

                                    backgroundBlurUrl = data.optString("backGroundBlowUrl");  //模糊背景图

                                    headUrl = data.optString("imageUrl");   //版块头像图片

                                    joined = data.optBoolean("isJoin");     //标志：加入按钮状态

                                    name = data.optString("name");     //版块名字

                                    remark = data.optString("remark");  //版块简介

                                    announcementId = data.optInt("announcement");  //社长公约ID

                                    introductionId = data.optInt("introduction"); //版块规则ID

                                    recruitmentId = data.optInt("recruitment"); //社长招募ID

                                    isPresident = data.optBoolean("president"); //标志：可否删帖举报判断

                                    // Each entry of thirdCommunities becomes a tab. For three
                                    // entries the checked flags come out as "1", "0", "0", which
                                    // matches message 0 loading posts for tabList.get(0).
                                    JSONArray thirdCommunities = data.optJSONArray("thirdCommunities");

                                    //标签列表
                                    if (thirdCommunities != null && thirdCommunities.length() > 0) {
                                        for (int i = 0; i < thirdCommunities.length(); i++) {
                                            ClassTabBean classTabBean = new ClassTabBean();
                                            classTabBean.setTitle(thirdCommunities.optJSONObject(i).optString("name"));
                                            classTabBean.setTabId(thirdCommunities.optJSONObject(i).optInt("id"));
                                            if (i == 0) {
                                                classTabBean.setIsChecked("1");
                                            } else {
                                                classTabBean.setIsChecked("0");
                                            }

                                            tabList.add(classTabBean);
                                        }
                                        // The adapter is refreshed only when the array has
                                        // entries; an empty or missing array leaves the tab row as
                                        // it was.
                                        tabAdapter.replaceItems(tabList);
                                    }
                                    // Message 0 is sent whether or not there are tabs, but only
                                    // when the data object is present; without it the header is
                                    // never filled.
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(Response<String> response) {
                super.onResponse(response);
            }

            @Override
            public void onFinish() {
                // Runs when the request completes, so the dialog is dismissed whatever the
                // outcome.
                DialogUtil.dismissLoading(loadingDialog);
            }
        };
    }

    /**
     * 重新加载当前标签下的帖子列表
     *
     * @param sortModeIn 排序方式
     * @param communityId  当前标签ID
     */
    private void loadPosts(int sortModeIn, int communityId) {
        // Here the communityId parameter is the tab id and shadows the field. The page resets to
        // 1, and each request asks for 10 posts of type 8.
        page = 1;
        // Example: tapping tab A and then tab B quickly raises reloadCount to 1 and then 2; A's
        // callback holds reloadNo 1.
        final int reloadNo = ++reloadCount;
        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("pageSize", 10);
        map.put("communityId", communityId);
        map.put("sortMode", sortModeIn);
        map.put("type", 8);
        RequestHelper.sendRequest(requestConfig, map, ApiConfig.accessToken, "/yindi/post", this, logTag);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String result, String status) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String code = json.optString("code");
                        // A's response carries 1, which no longer equals 2, so it is dropped and
                        // cannot overwrite B's list. Responses with any code other than 200 are
                        // ignored too.
                        if (code.equals("200") && reloadNo == reloadCount) {
                            // The page goes from 1 to 2, so the first load-more asks for page 2.
                            page++;
                            JSONObject content = json.optJSONObject("content");
                            if (content != null) {
                                totalCount = content.optInt("total");
                                JSONArray data = content.optJSONArray("data");
                                // A fresh list replaces the old rows rather than adding to them.
                                postList = new ArrayList<>();
                                if (data != null) {
                                    // Load-more is enabled only when total is 10 or more. For
                                    // total 7 it turns off, since the first page already holds
                                    // everything.
                                    refreshLayout.setEnableLoadMore(totalCount >= 10);
                                    for (int i = 0; i < data.length(); i++) {

                                        PostListBaseBean base = new PostListBaseBean();
                                        base.setUserId(data.optJSONObject(i).optString("userId"));     //用户id
                                        base.setName(data.optJSONObject(i).optString("username"));   //用户昵称
                                        base.setHeadUrl(data.optJSONObject(i).optString("photo"));   //用户头像
                                        base.setPostId(data.optJSONObject(i).optString("id"));      //文章id
                                        base.setTitle(data.optJSONObject(i).optString("title"));   //文章标题
                                        base.setTime(data.optJSONObject(i).optString("releaseTime"));    //文章发布时间
                                        base.setImageUrl(data.optJSONObject(i).optString("imgUrl"));    //文章图片
                                        base.setGifts(data.optJSONObject(i).optInt("gifts"));     //热度
                                        base.setLikes(data.optJSONObject(i).optInt("likes"));  //点赞
                                        base.setResponse(data.optJSONObject(i).optInt("response")); //回复
                                        base.setForwards(data.optJSONObject(i).optInt("forwards")); //转发
                                        base.setFollow(data.optJSONObject(i).optBoolean("isFollowed")); //是否关注
                                        base.setTags(data.optJSONObject(i).optJSONArray("tags")); //标签
                                        base.setAtUserList(data.optJSONObject(i).optJSONArray("atUserList")); //艾特
                                        base.setBrowse(data.optJSONObject(i).optInt("pageview")); //浏览量
                                        base.setType(4); //用于标识帖子类型

                                        postList.add(base);
                                    }

                                    // The adapter gets the new list only when the data array is
                                    // present.
                                    postAdapter.refreshItems(postList);

                                    }
                                }
                            }
                        }
                    catch(JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFinish() {
                // Stops the refresh header whatever the outcome, including when a stale response
                // was dropped.
                refreshLayout.finishRefresh();
            }
        };
    }

    /**
     * 分页获取帖子
     */
    private void loadMorePosts(int sortModeIn, int communityId) {
        // This is the page to request now, left there by the previous success.
        int thisPage = page;          // 当前页数
        int countAll = totalCount;   // 总条数

        // 计算总页数
        if (countAll % 10 == 0) {
            // The page count is total divided by 10, rounded up. For total 25, 25 % 10 = 5, so
            // pageCount = 2 + 1 = 3; for total 30 it is exactly 3; for total 0 it is 0.
            pageCount = (countAll / 10);
        } else {
            pageCount = ((countAll / 10) + 1);
        }

        LogUtil.d("CXC_onLoadMore", "当前页数=" + thisPage + " 总页数=" + pageCount);

        // A request goes out only after a successful loadPosts has created postList, and only
        // while page ≤ pageCount. With total 25: pages 2 and 3 are fetched, then page 4 > 3 just
        // ends the footer. With total 0, page 1 > 0 stops at once.
        if (postList != null && thisPage <= pageCount) {
            // Clears any "no more data" state on the footer before fetching the next page.
            refreshLayout.resetNoMoreData();
            RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
            Map<String, Object> map = new HashMap<>();
            map.put("page", thisPage);
            map.put("pageSize", 10);
            map.put("communityId", communityId);
            map.put("sortMode", sortModeIn);
            map.put("type", 8);
            RequestHelper.sendRequest(requestConfig, map, ApiConfig.accessToken, "/yindi/post", this, logTag);
            requestConfig.callback = new RequestCallback() {
                @Override
                public void onResult(String result, String status) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String code = json.optString("code");
                            LogUtil.d(logTag, "success:" + code);
                            if (code.equals("200")) {
                                // The page advances only on code 200, so a failed page is asked
                                // for again on the next load-more.
                                page++;
                                JSONObject content = json.optJSONObject("content");
                                if (content != null) {
                                    // total is read again, so the next pageCount follows the
                                    // server's latest count.
                                    totalCount = content.optInt("total");
                                    JSONArray data = content.optJSONArray("data");
                                    if (data != null) {
                                        refreshLayout.setEnableLoadMore(totalCount >= 10);
                                        for (int i = 0; i < data.length(); i++) {
                                            PostListBaseBean base = new PostListBaseBean();
                                            base.setUserId(data.optJSONObject(i).optString("userId"));     //用户id
                                            base.setName(data.optJSONObject(i).optString("username"));   //用户昵称
                                            base.setHeadUrl(data.optJSONObject(i).optString("photo"));   //用户头像
                                            base.setPostId(data.optJSONObject(i).optString("id"));      //文章id
                                            base.setTitle(data.optJSONObject(i).optString("title"));   //文章标题
                                            base.setTime(data.optJSONObject(i).optString("releaseTime"));    //文章发布时间
                                            base.setImageUrl(data.optJSONObject(i).optString("imgUrl"));    //文章图片
                                            base.setGifts(data.optJSONObject(i).optInt("gifts"));     //热度
                                            base.setLikes(data.optJSONObject(i).optInt("likes"));  //点赞
                                            base.setResponse(data.optJSONObject(i).optInt("response")); //回复
                                            base.setForwards(data.optJSONObject(i).optInt("forwards")); //转发
                                            base.setFollow(data.optJSONObject(i).optBoolean("isFollowed")); //是否关注
                                            base.setTags(data.optJSONObject(i).optJSONArray("tags")); //标签
                                            base.setAtUserList(data.optJSONObject(i).optJSONArray("atUserList")); //艾特
                                            base.setBrowse(data.optJSONObject(i).optInt("pageview")); //浏览量
                                            base.setType(4); //用于标识帖子类型


                                            // New rows are appended to the existing postList, and
                                            // the whole list then goes to the adapter through
                                            // replaceItems.
                                            postList.add(base);
                                        }
                                        postAdapter.replaceItems(postList);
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
                    // Ends the footer animation whatever the outcome of the request.
                    refreshLayout.finishLoadMore();
                }
            };
        } else {
            // Nothing is left to load, or no list exists yet, so the footer just stops.
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Clears the footer's "no more data" state, then reloads the current tab from page 1 with
        // the current sort mode.
        refreshLayout.resetNoMoreData();
        loadPosts(sortMode, tabId);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Uses the current sort mode and tab, so load-more keeps paging whatever the user last
        // chose.
        loadMorePosts(sortMode, tabId);
    }

    /**
     * 自行定义标签点击的处理方法
     */
    @Override
    public void onTabItemClick(View itemView, int itemPosition, int itemId) {
        // 将所有tab的isChecked置为"0"
        for (int i = 0; i < tabList.size(); i++) {
            ((ClassTabBean) tabList.get(i)).setIsChecked("0");
        }
        // 被点击的tab设置为"1"
        ((ClassTabBean) tabList.get(itemPosition)).setIsChecked("1");

        // 刷新标签列表
        tabAdapter.replaceItems(tabList);

        // itemPosition indexes tabList for the check flags, and itemId is the tab's id. tabId is
        // updated before the reload, so later refreshes, load-mores, deletes and new posts use the
        // new tab.
        tabId = itemId; // 依据tabId更新社区ID

        // 重新加载帖子
        loadPosts(sortMode, itemId);
        // 滚动到顶部
        postRecycler.scrollToPosition(0);
    }


    /**
     * The row position is kept so handleResult can update that row. The detail screen is opened
     * through the launcher so its result comes back to handleResult.
     */
    @Override
    public void onItemClick(View view, int pos, String urlOfItem) {
        //要记住第几个item，返回码为1刷新
        this.selectedPosition = pos;


        //跳转
        Intent intentInfo = new Intent(this, PostInfoActivity.class);
        intentInfo.putExtra("id", urlOfItem);
        launcher.launch(intentInfo);


    }
    /**
     * Acts only on result code 1 with a data intent. Missing extras default to 0 or false.
     */
    private void handleResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == 1) {
            if (activityResult.getData() != null) {
                likeCount = activityResult.getData().getIntExtra("likes", 0);
                collectCount = activityResult.getData().getIntExtra("collects", 0);
                collected = activityResult.getData().getBooleanExtra("isCollect", false);
                liked = activityResult.getData().getBooleanExtra("isLike", false);
                commentCount = activityResult.getData().getIntExtra("comments", 0);
                shareCount = activityResult.getData().getIntExtra("shares", 0);

                // The counts are applied to the row in handleMessage, case 3.
                handler.sendEmptyMessage(3);
            }
        }
    }




    /**
     * Returning false lets the Handler's own handleMessage run as well, which does nothing for a
     * plain Handler.
     */
    @Override
    public boolean handleMessage(@NonNull Message message) {
        switch (message.what) {
            case 0: {
                backButton.setVisibility(View.VISIBLE);
                // The search button is hidden but still takes up its space.
                searchButton.setVisibility(View.INVISIBLE);
                joinButton.setVisibility(View.VISIBLE);
                uploadLayout.setVisibility(View.VISIBLE);
                // Listeners are attached only when an id is present, so a hidden entry never opens
                // an empty post.
                if (announcementId > 0) {
                    covenantLayout.setVisibility(View.VISIBLE);
                    covenantLayout.setOnClickListener(this);
                } else {
                    covenantLayout.setVisibility(View.GONE);
                }
                if (recruitmentId > 0) {
                    leaderLayout.setVisibility(View.VISIBLE);
                    leaderLayout.setOnClickListener(this);
                } else {
                    leaderLayout.setVisibility(View.GONE);
                }
                if (introductionId > 0) {
                    rulesText.setVisibility(View.VISIBLE);
                    rulesText.setOnClickListener(this);
                } else {
                    // The rules text becomes INVISIBLE and keeps its space, while the covenant and
                    // recruitment layouts become GONE.
                    rulesText.setVisibility(View.INVISIBLE);
                }
                // Background preview becomes tappable only now that the URLs are set.
                backgroundImage.setOnClickListener(this);
                // When there are tabs, the first one, already checked, loads with sortMode 1. With
                // no tabs no posts load and tabId stays 0.
                if (tabList.size() > 0) {
                    tabId = ((ClassTabBean) tabList.get(0)).getTabId();
                    sortMode = 1;
                    loadPosts(sortMode, tabId);
                }

                titleText.setText(name);
                // The count is formatted by NumberUtils and followed by "帖子".
                numberText.setText(NumberUtils.getTenThousandOfANumber(postCount) + "帖子");
                contentText.setText(remark);

                // An empty URL falls back to a default drawable set as the view's background.
                if (!TextUtils.isEmpty(headUrl)) {
                    Glide.with(getApplicationContext()).load(headUrl).apply(ImageOptions.getInstance().getHeadOptions()).into(headImage);
                } else {
                    headImage.setBackgroundResource(R.mipmap.head_defalts);
                }

                if (!TextUtils.isEmpty(backgroundUrl)) {
                    Glide.with(getApplicationContext()).load(backgroundUrl).centerCrop().into(backgroundImage);
                } else {
                    backgroundImage.setBackgroundResource(R.mipmap.defalts_bg);
                }

                // The server's join flag sets both the button look and joinable; cases 1 and 2
                // repeat these same two branches after a join or leave succeeds.
                if (joined) {
                    joinable = false;
                    joinButton.setText("已加入");
                    joinButton.setBackgroundResource(R.drawable.join_pressed);
                    joinButton.setTextColor(getResources().getColor(R.color.deep));

                } else {
                    joinable = true;
                    joinButton.setText("加入");
                    joinButton.setBackgroundResource(R.drawable.join_normal);
                    joinButton.setTextColor(getResources().getColor(R.color.deep));
                }
            }
            break;
            case 1: {
                joinable = false;
                joinButton.setText("已加入");
                joinButton.setBackgroundResource(R.drawable.join_pressed);
                joinButton.setTextColor(getResources().getColor(R.color.deep));
            }
            break;
            case 2: {
                joinable = true;
                joinButton.setText("加入");
                joinButton.setBackgroundResource(R.drawable.join_normal);
                joinButton.setTextColor(getResources().getColor(R.color.deep));
            }
            break;
            case 3: {
                LogUtil.d(logTag, "==" + selectedPosition);
                // The stored position must still be a valid index. If a refresh left fewer rows
                // than the position, say pos 9 with 5 rows, nothing is updated.
                if (selectedPosition < postList.size()) {
                    if (postList.size()>0) {
                        ((PostListBaseBean) postList.get(this.selectedPosition)).setResponse(commentCount);
                        ((PostListBaseBean) postList.get(this.selectedPosition)).setForwards(shareCount);
                        // Only the response and forward counts change; the adapter then redraws
                        // that one row.
                        postAdapter.updateItemAt(postList, this.selectedPosition);
                    }
                }
            }
            break;
        }
        return false;
    }
}
