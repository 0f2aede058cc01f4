/*
 * Shows one community's page and its list of posts. onCreate takes the community id from the
 * "userID" extra, and loadCommunityInfo fetches the header data; handleMessage then fills the
 * header and starts loading posts for the current tab. Posts come from queryByCondition ten at a
 * time: refreshPosts replaces the shared posts list and loadMore appends to it, and both keep the
 * page and total fields up to date. Network callbacks reach the screen through the handler's
 * numbered messages: 0 fills the header, 1 and 2 switch the join button, and 3 copies like and
 * comment counts back from a post detail screen. Long-pressing a post offers report, and also
 * delete when the server marks the user as president.
 */
package cn.obleno.android.core.post;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.bean.ClassInfoBean;
import cn.obleno.android.core.report.ReportActivity;
import cn.obleno.android.core.search.SearchActivity;
import cn.obleno.android.utils.LogUtil;
import cn.obleno.android.utils.NumberUtils;
import cn.obleno.android.utils.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import adapter.ClassInfoAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import http.HttpCallback;
import http.HttpClient;

import session.UserSession;
import dialog.ActionSheetDialog;
import dialog.LoadingUtil;
import helper.AppHelper;


/**
 * The activity is its own click, item click, item long-click, handler callback, refresh and
 * load-more listener, so all of these callbacks read and write the same fields below.
 */
public class ClassInfoActivity extends BaseActivity implements View.OnClickListener, ClassInfoAdapter.OnItemClickListener, ClassInfoAdapter.OnItemLongClickListener, Handler.Callback, OnRefreshListener, OnLoadMoreListener {
    private RecyclerView postList;
    /**
     * Raw list of ClassInfoBean items, shared with the adapter and indexed by the clicked and
     * long-pressed positions. It is still null when setupList builds the adapter, and refreshPosts
     * first assigns it when a response succeeds.
     */
    private List posts;
    private ImageView backImage, searchImage, headImage;
    private TextView titleView, contentView, numberView, replyTab, postTab, banGuiView,addBanzhuView;
    private LinearLayout upDataLayout, bgLayout,gongGaoLayout;
    private Button addHomeButton;
    private Handler handler;
    /**
     * page is the next page number to request: refreshPosts sets it to 1 and each successful
     * response increments it. total is the server's post count, and loadMore derives totalPages
     * from it. clickedPosition remembers which row opened the detail screen. currentTab is the
     * type sent to the server: 0 for the reply tab, 1 for the post tab.
     */
    private int page, totalPages, total, clickedPosition, currentTab = 0;
    /**
     * All of these strings come from getTypesClear, except communityId, which comes from the
     * launching intent. isJoin is compared with the literal "false", and postCount must parse as
     * an int.
     */
    private String postCount, backgroundUrl, headUrl, isJoin, communityName, remark, backgroundBlowUrl, communityId;
    /**
     * Post ids for the announcement, introduction and recruitment posts. A value above 0 makes the
     * matching view visible and clickable, while 0 hides it; optInt also gives 0 when a key is
     * missing.
     */
    private int announcementId,introductionId, recruitmentId;
    private ClassInfoAdapter adapter;
    /**
     * Set from the server's president flag; it decides whether the long-press sheet offers delete.
     */
    private boolean president;
    private boolean isLike;
    private boolean isCollect;
    /**
     * These counters and the two booleans above hold the last values returned by the post detail
     * screen; message 3 reads likes and comments from here.
     */
    private int likes, collects, comments;
    private SmartRefreshLayout refreshLayout;
    private ActivityResultLauncher editLauncher;
    /**
     * True means the button currently offers joining, so a click sends the join request. False
     * means it shows the joined state, so a click sends the leave request. It stays true until
     * message 0 reads isJoin.
     */
    private boolean joined = true;
    private String logTag = "APP_ClassInfoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_info);
        // The community id arrives under the "userID" extra. The post queries later parse it with
        // Integer.parseInt, so it has to be a decimal integer string.
        communityId = getIntent().getStringExtra("userID");
        // The order matters: initViews creates the handler and refreshLayout that later steps use,
        // and setupList attaches the adapter before loadCommunityInfo can lead to refreshPosts.
        initViews();
        setupList();
        loadCommunityInfo();
    }

    /**
     * 初始化布局、点击事件
     */
    private void initViews() {
        refreshLayout = findViewById(R.id.refreshLayout_class_info);
        searchImage = findViewById(R.id.search_classInfo);
        backImage = findViewById(R.id.back_classInfo);
        titleView = findViewById(R.id.title_class_info);
        headImage = findViewById(R.id.head_class_info);
        contentView = findViewById(R.id.content_class_info);
        numberView = findViewById(R.id.number_class_info);
        addHomeButton = findViewById(R.id.addHome_class_info);
        replyTab = findViewById(R.id.huifu_class_info);
        postTab = findViewById(R.id.fabu_class_info);
        bgLayout = findViewById(R.id.bg_class_info);
        banGuiView = findViewById(R.id.banGui_class_info);
        gongGaoLayout=findViewById(R.id.gongGao_class_info);
        addBanzhuView=findViewById(R.id.addBanzhu_class_info);
        upDataLayout = findViewById(R.id.upData_class_info);
        postList = findViewById(R.id.recyclerView_class_info);
        addHomeButton.setOnClickListener(this);
        replyTab.setOnClickListener(this);
        postTab.setOnClickListener(this);
        backImage.setOnClickListener(this);
        searchImage.setOnClickListener(this);
        upDataLayout.setOnClickListener(this);
        // Handler(Callback) binds to the looper of the thread that creates it, here the main
        // thread in onCreate, so handleMessage runs on the UI thread. The result launcher below is
        // registered in the same pass, because the activity result API requires registration
        // before the activity is started; onItemClick launches through it.
        handler = new Handler(this);
        //帖子详情页面的返回
        editLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            handleEditResult(result);
        });
    }

    /**
     * Receives the result of every PostInfoActivity launched through editLauncher, which only
     * onItemClick does. The fixed-post clicks in onClick use startActivity, so their results never
     * arrive here.
     */
    private void handleEditResult(ActivityResult result) {
        // Only result code 1 with a data intent is applied; any other code, including a cancel,
        // leaves the list untouched. Missing extras fall back to 0 or false.
        if (result.getResultCode() == 1 && result.getData() != null) {
            likes = result.getData().getIntExtra("likes", 0);
            collects = result.getData().getIntExtra("collects", 0);
            isCollect = result.getData().getBooleanExtra("isCollect", false);
            isLike = result.getData().getBooleanExtra("isLike", false);
            comments = result.getData().getIntExtra("comments", 0);
            // The counts are applied in handleMessage case 3 to the row at clickedPosition, which
            // onItemClick set before launching.
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * 设置列表相关参数
     */
    private void setupList() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(ClassInfoActivity.this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(ClassInfoActivity.this));
        //刷新回调
        refreshLayout.setOnRefreshListener(ClassInfoActivity.this);
        //加载更多回调
        refreshLayout.setOnLoadMoreListener(ClassInfoActivity.this);
        //是否启用越界拖动（仿苹果效果）
        refreshLayout.setEnableOverScrollDrag(false);
        //列表刷新同时加载更多
        refreshLayout.setEnableAutoLoadMore(true);
        postList.setLayoutManager(new LinearLayoutManager(ClassInfoActivity.this, RecyclerView.VERTICAL, false));
        // posts may still be null at this point; refreshPosts later gives the adapter a fresh list
        // through setData.
        adapter = new ClassInfoAdapter(ClassInfoActivity.this, posts);
        postList.setItemAnimator(new DefaultItemAnimator());
        postList.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position, String id) {
        // Stored so that the result from PostInfoActivity can be matched back to this row in
        // handleMessage case 3.
        clickedPosition = position;
        Intent intent = new Intent(ClassInfoActivity.this, PostInfoActivity.class);
        intent.putExtra("id", id);
        editLauncher.launch(intent);
    }

    /**
     * position and postId describe the pressed row. The sheet listeners capture both and use them
     * after the dialog is dismissed.
     */
    @Override
    public void onItemLongClick(View v, int position, String postId) {
        // Only a user flagged as president by getTypesClear gets the delete option; every user
        // gets report.
        if (president) {
            new ActionSheetDialog(ClassInfoActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                    .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int index) {
                            //请求删除的接口
                            HttpClient.RequestParams params = new HttpClient.RequestParams();
                            // The delete request carries the post id and the community id. The
                            // response code decides the outcome: 200 removes the row, 403 shows
                            // the server's message, and any other code or an empty response does
                            // nothing.
                            Map<String, Object> jsonX1 = new HashMap<>(16);
                            jsonX1.put("id", postId);
                            jsonX1.put("communityId", communityId);
                            HttpClient.request(params, jsonX1,
                                    UserSession.token,
                                    "/yindi/postcontent/delete",
                                    ClassInfoActivity.this, logTag);
                            params.callback = new HttpCallback() {
                                @Override
                                public void onResult(String response, String msg) {
                                    if (!TextUtils.isEmpty(response)) {
                                        try {
                                            JSONObject obj = new JSONObject(response);
                                            // The code is compared as a string; optString also
                                            // turns a numeric 200 in the JSON into "200", so both
                                            // forms match.
                                            String code = obj.optString("code");
                                            String message = obj.optString("message");
                                            //删除成功
                                            if (code.equals("200")) {
                                                // position is the index captured at long-press time.
                                                // The bean is removed from posts first, then the
                                                // updated list and the same index are passed to the
                                                // adapter.
                                                posts.remove(position);
                                                adapter.removeItem(posts, position);
                                            } else if (code.equals("403")) {
                                                ToastUtil.shortMessage(ClassInfoActivity.this, message);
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
                    .addSheetItem("举报", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int index) {
                            Intent intent = new Intent(ClassInfoActivity.this, ReportActivity.class);
                            intent.putExtra("code", 1);
                            intent.putExtra("id", postId);
                            startActivity(intent);
                        }
                    }).show();
        } else {
            // Branch for users who are not president: the sheet has only the report item, with the
            // same code 1 and post id extras as above.
            new ActionSheetDialog(ClassInfoActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                    .addSheetItem("举报", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int index) {
                            Intent intent = new Intent(ClassInfoActivity.this, ReportActivity.class);
                            intent.putExtra("code", 1);
                            intent.putExtra("id", postId);
                            startActivity(intent);
                        }
                    }).show();
        }
    }


    @Override
    public boolean handleMessage(Message message) {
        // Message codes: 0 after getTypesClear succeeds, 1 after a join succeeds, 2 after a leave
        // succeeds, and 3 after a detail screen returns result code 1.
        switch (message.what) {
            case 0:
                if(announcementId>0){
                    gongGaoLayout.setVisibility(View.VISIBLE);
                    gongGaoLayout.setOnClickListener(this);
                }else {
                    gongGaoLayout.setVisibility(View.GONE);
                }
                if(recruitmentId>0){
                    addBanzhuView.setVisibility(View.VISIBLE);
                    addBanzhuView.setOnClickListener(this);
                }else{
                    addBanzhuView.setVisibility(View.GONE);
                }
                if(introductionId>0) {
                    banGuiView.setVisibility(View.VISIBLE);
                    banGuiView.setOnClickListener(this);
                }else {
                    banGuiView.setVisibility(View.GONE);
                }
                // Once the info has loaded, the background is clickable, but a click only opens
                // ImageActivity when backgroundBlowUrl is non-empty.
                bgLayout.setOnClickListener(this);
                // Posts start loading only here, after the header data has arrived, so the list
                // stays empty if getTypesClear does not succeed.
                refreshPosts(currentTab);
                titleView.setText(communityName);
                // postCount is the content total kept as a string. Integer.parseInt throws
                // NumberFormatException if it is empty or not an integer, so it must hold an
                // integer here. NumberUtils formats the number before the 帖子 suffix.
                numberView.setText(NumberUtils.getTenThousandOfANumber(Integer.parseInt(postCount)) + "帖子");
                contentView.setText(remark);
                //设置头像
                if (!TextUtils.isEmpty(headUrl)) {
                    // Glide is given the application context, so the request follows the
                    // application's lifecycle rather than this activity's.
                    Glide.with(getApplicationContext()).load(headUrl)
                            .placeholder(R.mipmap.loading)
                            .error(R.mipmap.failed)
                            .apply(AppHelper.getInstance().headImageOptions())
                            .into(headImage);
                } else {
                    headImage.setBackgroundResource(R.mipmap.head_defalts);
                }
                if (!TextUtils.isEmpty(backgroundUrl)) {
                    // The image is loaded as a Bitmap into a CustomTarget because it becomes a
                    // LinearLayout background, not the content of an ImageView.
                    Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(backgroundUrl)
                            .placeholder(R.mipmap.loading)
                            .error(R.mipmap.failed)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    bgLayout.setBackground(new BitmapDrawable(getResources(), resource));
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                } else {
                    bgLayout.setBackgroundResource(R.mipmap.show_title);
                }
                //还没加入
                if (TextUtils.equals(isJoin, "false")) {
                    // Only the exact string "false" counts as not joined. An empty or missing
                    // isJoin falls to the joined branch.
                    joined = true;
                    addHomeButton.setText("加入");
                    addHomeButton.setBackgroundResource(R.mipmap.but_t);
                    addHomeButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    //已加入
                    joined = false;
                    addHomeButton.setText("已加入");
                    addHomeButton.setBackgroundResource(R.mipmap.btn_f);
                    addHomeButton.setTextColor(getResources().getColor(R.color.main_color));
                }
                break;
            // Cases 1 and 2 repeat the two button styles from case 0, so the button matches the
            // new server state after a join or leave succeeds.
            case 1:
                //加入操作，更换加入按钮
                joined = false;
                addHomeButton.setText("已加入");
                addHomeButton.setBackgroundResource(R.mipmap.btn_f);
                addHomeButton.setTextColor(getResources().getColor(R.color.main_color));
                break;
            case 2:
                //离开操作，更换加入按钮
                joined = true;
                addHomeButton.setText("加入");
                addHomeButton.setBackgroundResource(R.mipmap.but_t);
                addHomeButton.setTextColor(getResources().getColor(R.color.white));
                break;
            case 3:
                // The bounds check below stops a position that is no longer valid, for example
                // after a refresh replaced the list with a shorter one, from throwing
                // IndexOutOfBoundsException.
                LogUtil.d(logTag, "==" + clickedPosition);
                //这种情况应该就是用户进入了详情，并进行了点赞操作
                if (clickedPosition < posts.size() && posts.size() > 0) {
                    //更新点赞和评论数目
                    ((ClassInfoBean) posts.get(clickedPosition)).setLlikes(likes);
                    ((ClassInfoBean) posts.get(clickedPosition)).setResponse(comments);
                    // The bean's likes and response count were changed in place just above;
                    // updateItem receives the whole list and the index.
                    adapter.updateItem(posts, clickedPosition);
                }
                break;
        }
        // Returning false lets the Handler also call its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    /**
     * 刷新回调
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Clears the footer's no-more-data state, so load more works again after a refresh.
        refreshLayout.resetNoMoreData();
        refreshPosts(currentTab);
    }

    /**
     * 刷新列表
     */
    private void refreshPosts(int type) {
        // page is reset before the request. A successful response raises it to 2, so the next
        // loadMore asks for page 2.
        page = 1;
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        Map<String, Object> jsonX4 = new HashMap<>(16);
        jsonX4.put("page", 1);
        jsonX4.put("pageSize", 10);
        // Here communityId is sent as an int, while the info, join, leave and delete requests send
        // the string.
        jsonX4.put("communityId", Integer.parseInt(communityId));
        jsonX4.put("type", type);
        HttpClient.request(params, jsonX4, UserSession.token,
                "/yindi/postcontent/queryByCondition", ClassInfoActivity.this, logTag);
        params.callback = new HttpCallback() {
            @Override
            public void onResult(String response, String msg) {
                if (!TextUtils.isEmpty(response)) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(response);
                        String success = object.optString("code");
                        // A non-200 code, a missing content object or a missing data array leaves
                        // the current list unchanged; page stays at the 1 it was reset to.
                        if (success.equals("200")) {
                            //设置跳转下一页
                            page++;
                            JSONObject content = object.optJSONObject("content");
                            if (content != null) {
                                total = content.optInt("total");
                                JSONArray data = content.optJSONArray("data");
                                // A new list replaces the old one, so the shared posts field and
                                // the adapter both move to fresh data, and any older row indices
                                // lose their meaning.
                                posts = new ArrayList<>();
                                if (data != null) {
                                    // Load more is enabled when the server total is at least one
                                    // full page of 10: a total of 7 disables it, a total of 10
                                    // enables it.
                                    refreshLayout.setEnableLoadMore(total >= 10);
                                    for (int i = 0; i < data.length(); i++) {
                                        ClassInfoBean post = new ClassInfoBean();
                                        // Field mapping: the server's title goes to content,
                                        // username to title, likes and response to the two
                                        // counters, and publishedTime to time.
                                        post.setPostId(data.optJSONObject(i).optString("id"));
                                        post.setTime(data.optJSONObject(i).optString("publishedTime"));
                                        post.setContent(data.optJSONObject(i).optString("title"));
                                        post.setLlikes(data.optJSONObject(i).optInt("likes"));
                                        post.setTitle(data.optJSONObject(i).optString("username"));
                                        post.setResponse(data.optJSONObject(i).optInt("response"));
                                        posts.add(post);
                                    }
                                    adapter.setData(posts);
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
                refreshLayout.finishRefresh();
            }
        };
    }

    /**
     * 加载下一页数据，不清除
     */
    private void loadMore(int type) {
        // page already points to the next page to fetch, because each successful response
        // increments it.
        int nextPage = page;
        // This is total divided by 10, rounded up. A total of 25 gives 25 % 10 = 5, so 2 + 1 = 3
        // pages; a total of 20 gives exactly 2; a total of 0 gives 0.
        if (total % 10 == 0) {
            totalPages = total / 10;
        } else {
            totalPages = total / 10 + 1;
        }
        LogUtil.d("APP_onLoadMore", "当前页数=" + nextPage + " 总页数=" + totalPages);
        // Trace for a total of 25: after a refresh page is 2, so page 2 is fetched and page
        // becomes 3. Then page 3 is fetched and page becomes 4. The next call sees 4 > 3 and only
        // closes the footer.
        if (nextPage <= totalPages) {
            refreshLayout.resetNoMoreData();
            HttpClient.RequestParams params = new HttpClient.RequestParams();
            Map<String, Object> jsonX4 = new HashMap<>(16);
            jsonX4.put("page", nextPage);
            jsonX4.put("pageSize", 10);
            jsonX4.put("communityId", Integer.parseInt(communityId));
            jsonX4.put("type", type);
            HttpClient.request(params, jsonX4, UserSession.token,
                    "/yindi/postcontent/queryByCondition", ClassInfoActivity.this, logTag);
            params.callback = new HttpCallback() {
                @Override
                public void onResult(String response, String msg) {
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(response);
                            String success = object.optString("code");
                            LogUtil.d(logTag, "success:" + success);
                            if (success.equals("200")) {
                                //设置跳转下一页
                                page++;
                                JSONObject content = object.optJSONObject("content");
                                if (content != null) {
                                    total = content.optInt("total");
                                    JSONArray data = content.optJSONArray("data");
                                    if (data != null) {
                                        // This is the same page-size check as in refreshPosts.
                                        // Further requests are stopped by the page comparison
                                        // above, not by this flag, while the total stays at 10 or
                                        // more.
                                        refreshLayout.setEnableLoadMore(total >= 10);
                                        for (int i = 0; i < data.length(); i++) {
                                            ClassInfoBean post = new ClassInfoBean();
                                            post.setPostId(data.optJSONObject(i).optString("id"));
                                            post.setTime(data.optJSONObject(i).optString("publishedTime"));
                                            post.setContent(data.optJSONObject(i).optString("title"));
                                            post.setLlikes(data.optJSONObject(i).optInt("likes"));
                                            post.setTitle(data.optJSONObject(i).optString("username"));
                                            post.setResponse(data.optJSONObject(i).optInt("response"));
                                            // New beans are appended to the same posts list that
                                            // refreshPosts created, and the whole list is then
                                            // passed to the adapter.
                                            posts.add(post);
                                        }
                                        adapter.addData(posts);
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
                    refreshLayout.finishLoadMore();
                }
            };

        } else {
            // No request is sent once every page has been fetched. The footer still has to be
            // finished here, or it would stay in its loading state.
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // currentTab is passed so that paging continues with the same type the list was last
        // refreshed with.
        loadMore(currentTab);
    }

    /**
     * 加载班级信息
     */
    private void loadCommunityInfo() {
        // loadingDialog is inherited. The join and leave requests reuse the same field, and each
        // onFinish dismisses whatever dialog the field holds at that moment.
        loadingDialog = LoadingUtil.show(ClassInfoActivity.this, null);
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        Map<String, Object> jsonX2 = new HashMap<>(16);
        jsonX2.put("id", communityId);
        HttpClient.request(params, jsonX2, UserSession.token,
                "/yindi/community/getTypesClear", ClassInfoActivity.this, logTag);
        params.callback = new HttpCallback() {
            @Override
            public void onResult(String response, String msg) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String success = obj.optString("code");
                        if (success.equals("200")) {
                            JSONObject jsonObject = obj.optJSONObject("content");
                            if (jsonObject != null) {
                                //读取数据并转存
                                postCount = jsonObject.optString("total");
                                JSONObject data = jsonObject.optJSONObject("data");
                                if (data != null) {
                                    backgroundUrl = data.optString("backGroundUrl");
                                    backgroundBlowUrl = data.optString("backGroundBlowUrl");
                                    headUrl = data.optString("imageUrl");
                                    isJoin = data.optString("isJoin");
                                    communityName = data.optString("name");
                                    remark = data.optString("remark");
                                    // optInt gives 0 for a missing or non-numeric key, and 0 hides
                                    // the matching entry in handleMessage.
                                    announcementId=data.optInt("announcement");
                                    introductionId=data.optInt("introduction");
                                    recruitmentId=data.optInt("recruitment");
                                    // optBoolean gives false when the key is absent, so delete
                                    // stays hidden unless the server sends true.
                                    president = data.optBoolean("president");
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
            public void onFinish() {
                LoadingUtil.dismiss(loadingDialog);
            }
        };

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // When joined is true, the join request is sent, and on code 200 message 1 switches
            // the button to the joined look and sets joined to false. The else branch does the
            // reverse through the leave request and message 2.
            case R.id.addHome_class_info:
                //加入/离开社区
                if (joined) {
                    loadingDialog = LoadingUtil.show(ClassInfoActivity.this, null);
                    //加入
                    HttpClient.RequestParams params = new HttpClient.RequestParams();
                    Map<String, Object> jsonX2 = new HashMap<>(16);
                    jsonX2.put("communityId", communityId);
                    HttpClient.request(params, jsonX2, UserSession.token,
                            "/yindi/communitySet/insertCommunitySet", ClassInfoActivity.this, logTag);
                    params.callback = new HttpCallback() {
                        @Override
                        public void onResult(String response, String msg) {
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    String success = object.optString("code");
                                    if (success.equals("200")) {
                                        handler.sendEmptyMessage(1);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onFinish() {
                            LoadingUtil.dismiss(loadingDialog);
                        }
                    };
                } else {
                    loadingDialog = LoadingUtil.show(ClassInfoActivity.this, null);
                    //退出
                    HttpClient.RequestParams params = new HttpClient.RequestParams();
                    Map<String, Object> jsonX2 = new HashMap<>(16);
                    jsonX2.put("communityId", communityId);
                    HttpClient.request(params, jsonX2, UserSession.token,
                            "/yindi/communitySet/deleteCommunitySet", ClassInfoActivity.this, logTag);
                    params.callback = new HttpCallback() {
                        @Override
                        public void onResult(String response, String msg) {
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    String success = object.optString("code");
                                    if (success.equals("200")) {
                                        handler.sendEmptyMessage(2);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            LoadingUtil.dismiss(loadingDialog);
                        }
                    };
                }
                break;
            case R.id.huifu_class_info:
                // The two tabs swap their left and right backgrounds and text colors; the selected
                // tab gets the _t drawable and white text.
                replyTab.setBackgroundResource(R.drawable.class_tiezi_l_t);
                replyTab.setTextColor(getResources().getColor(R.color.white));
                postTab.setBackgroundResource(R.drawable.class_tiezi_r_f);
                postTab.setTextColor(getResources().getColor(R.color.tint));
                // Type 0 selects the reply tab's posts, and later refreshes and load-more calls
                // reuse this value.
                currentTab = 0;
                // Resetting the no-more-data state before refetching lets load more work for the
                // new tab, even if the old tab's pages had all been fetched.
                refreshLayout.resetNoMoreData();
                refreshPosts(currentTab);
                //重置列表到第一个元素
                postList.smoothScrollToPosition(0);
                break;
            case R.id.fabu_class_info:
                replyTab.setBackgroundResource(R.drawable.class_tiezi_l_f);
                replyTab.setTextColor(getResources().getColor(R.color.tint));
                postTab.setBackgroundResource(R.drawable.class_tiezi_r_t);
                postTab.setTextColor(getResources().getColor(R.color.white));
                // Type 1 selects the post tab's posts. Like the other tab, it resets the footer
                // and restarts from page 1.
                currentTab = 1;
                refreshLayout.resetNoMoreData();
                refreshPosts(currentTab);
                //重置列表到第一个元素
                postList.smoothScrollToPosition(0);
                break;
            case R.id.upData_class_info:
                //上传动态
                Intent intent = new Intent(ClassInfoActivity.this, UpPostActivity.class);
                // The community id is passed to the upload screen as the same string this activity
                // received.
                intent.putExtra("communityId", communityId);
                startActivity(intent);
                break;
            case R.id.back_classInfo:
                finish();
                break;
            case R.id.search_classInfo:
                AppHelper.getInstance().startActivity(ClassInfoActivity.this, SearchActivity.class);
                break;
            case R.id.bg_class_info:
                // Tapping the background opens the image at backgroundBlowUrl, not the
                // backgroundUrl image drawn here.
                if (!TextUtils.isEmpty(backgroundBlowUrl)) {
                    Intent intent1 = new Intent(ClassInfoActivity.this, ImageActivity.class);
                    intent1.putExtra("url", backgroundBlowUrl);
                    startActivity(intent1);
                }
                break;
            case R.id.addBanzhu_class_info:
                // The > 0 checks repeat the visibility rule from message 0; these views only get a
                // click listener when that rule held.
                if(recruitmentId>0){
                    Intent intent2 = new Intent(ClassInfoActivity.this, PostInfoActivity.class);
                    intent2.putExtra("id", ""+recruitmentId);
                    intent2.putExtra("communityId",communityId);//因为该帖子需要一个加入取消加入权限控制的按钮
                    // The banzhu flag is sent only for the recruitment post, together with the
                    // community id extra above.
                    intent2.putExtra("banzhu",true);
                    startActivity(intent2);
                }
                break;
            case R.id.banGui_class_info:
                if(introductionId>0){
                    Intent intent2 = new Intent(ClassInfoActivity.this, PostInfoActivity.class);
                    // The id is turned into a string by concatenation, the same form onItemClick
                    // passes. Introduction and announcement posts open without the community id or
                    // the banzhu flag.
                    intent2.putExtra("id", ""+introductionId);
                    startActivity(intent2);
                }
                break;
            case R.id.gongGao_class_info:
                if(announcementId>0){
                    Intent intent2 = new Intent(ClassInfoActivity.this, PostInfoActivity.class);
                    intent2.putExtra("id", ""+announcementId);
                    startActivity(intent2);
                }
                break;
        }
    }

}
