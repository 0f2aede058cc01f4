/*
 * Shows another user's profile page. The top holds an avatar, background, sex icon, signature,
 * follow and fan counts, and follow and chat buttons; below it is that user's posts, loaded ten
 * per page. onCreate reads the target user id, wires the views and calls loadFirstPage. onResume
 * calls loadProfile, which stores the profile fields and sends message 0 so handleMessage paints
 * the header. Reaching the list end calls loadMorePosts, which uses the shared page and total
 * counters, and the follow button picks an add or delete request from followable, which is
 * returned to the caller on leaving.
 */
package cn.obleno.android.core.show;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.bean.ShowBean;
import cn.obleno.android.core.letter.ChatActivity;
import cn.obleno.android.core.post.PostInfoActivity;
import cn.obleno.android.core.report.ReportActivity;
import cn.obleno.android.utils.LogUtil;
import cn.obleno.android.utils.NumberUtils;

import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import adapter.PostAdapter;

import session.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.HttpError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialog.ActionSheetBuilder;
import loading.LoadingUtil;

import http.HttpCallback;
import http.HttpClient;

import image.ImageOptions;



/**
 * Serves as its own click listener, Handler callback, post item click and long-click listener and
 * refresh listener; header views are filled from profile data only inside handleMessage.
 */
public class ShowOtherActivity extends BaseActivity implements View.OnClickListener, Handler.Callback, PostAdapter.OnItemClickListener, PostAdapter.OnItemLongClickListener, OnRefreshListener {

    //用户头像，性别，个性标签，用户名
    private ImageView headImage,backgroundImage, sexImage;
    /**
     * emptyText holds the empty-list message shown inside noListLayout when the user has no posts
     * or the first page fails.
     */
    private TextView tagText, nameText, followCountText, fansCountText, emptyText;
    //返回，更多，关注，聊天按钮
    private ImageView backButton, moreButton;
    private Button followButton, chatButton;
    /**
     * Profile values copied from the homepage response in loadProfile and read later by
     * handleMessage and onClick; chatUserId is the response's own id field, and that is what
     * ChatActivity receives, not the userID extra.
     */
    private String headUrl, userName, sign,chatUserId,sex,backgroundUrl;
    /**
     * page is the next page number to request: loadFirstPage sets it to 1 and each 200 response
     * increments it, so after the first page it is 2. total is the server's post count, and
     * totalPages is recomputed from it in loadMorePosts.
     */
    private int followCount, fansCount,total,page,totalPages;
    /**
     * followed and black come from the profile response; chatJoin comes from the launching intent,
     * defaults to false, and decides whether the chat button may appear.
     */
    private boolean followed,chatJoin,black;
    /**
     * Created in initViews with this activity as its callback, on the thread running onCreate, so
     * its messages are handled on that thread's looper.
     */
    private Handler handler;
    private String userId;
    /**
     * True means the viewer is not following this user, so a follow tap sends an add request;
     * false means a tap sends a delete. It starts true until the profile or a follow reply changes
     * it.
     */
    private boolean followable = true;
    //recyclerView
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private PostAdapter adapter;
    private List postList;
    private String logTag = "CXC_ShowOtherActivity";

    /**
     * Fetches the next page of posts and appends it. totalPages is total divided by the page size
     * of 10, rounded up: total 25 gives 2 with remainder 5, so 3 pages, while total 20 gives
     * exactly 2. A request is sent only when there are at least two pages and page has not passed
     * totalPages; otherwise the footer's load-more state is just closed.
     */
    private void loadMorePosts() {
        if (total % 10 == 0) {
            totalPages = total / 10;
        } else {
            totalPages = total / 10 + 1;
        }
        LogUtil.d("CXC_onLoadMore","当前页数="+page+" 总页数="+totalPages);
        // With total at most 10 there is one page, which loadFirstPage already showed, so nothing
        // is requested.
        if (totalPages > 1) {
            // Trace for total 25: after the first page, page is 2, so page 2 is fetched and page
            // becomes 3; page 3 is fetched and page becomes 4; the next call finds 4 > 3 and only
            // closes the footer.
            if (page <= totalPages) {
                // Clears any no-more-data state on the footer before fetching another page.
                refreshLayout.resetNoMoreData();
                HttpClient.RequestParams requestParams = new HttpClient.RequestParams();
                Map params = new HashMap();
                params.put("userId", userId);
                params.put("page", page);
                params.put("pageSize", 10);
                HttpClient.post(requestParams, params, UserSession.baseUrl,
                        "/ydUser/queryPostContentListByUser", ShowOtherActivity.this, logTag);
                requestParams.callback = new HttpCallback() {
                    @Override
                    public void onResult(String responsen, String time) {
                        if (!TextUtils.isEmpty(responsen)) {
                            try {
                                JSONObject jsonObject = new JSONObject(responsen);
                                String code = jsonObject.optString("code");
                                if (code.equals("200")) {
                                    // page advances only on a 200 reply, so a failed or non-200
                                    // reply leaves it unchanged and the same page is requested on
                                    // the next load-more.
                                    page++;
                                    JSONObject content = jsonObject.optJSONObject("content");
                                    if (content != null) {
                                        // total is refreshed from every page reply, so the next
                                        // call's totalPages follows whatever count the server
                                        // reports.
                                        total = content.optInt("total");
                                        JSONArray data = content.optJSONArray("data");
                                        if (data != null) {
                                            if (data.length() > 0) {
                                                List newPosts = new ArrayList<>();
                                                for (int i = 0; i < data.length(); i++) {
                                                    ShowBean showBean = new ShowBean();
                                                    showBean.setHeadUrl(data.optJSONObject(i).optString("photo"));
                                                    showBean.setTitle(data.optJSONObject(i).optString("title"));
                                                    showBean.setImageUrl(data.optJSONObject(i).optString("imgUrl"));
                                                    showBean.setName(data.optJSONObject(i).optString("username"));
                                                    showBean.setLocation(data.optJSONObject(i).optString("location"));
                                                    showBean.setPostId(data.optJSONObject(i).optString("id"));
                                                    showBean.setTime(data.optJSONObject(i).optString("releaseTime"));
                                                    newPosts.add(showBean);
                                                }
                                                // Only this page's items are passed here; the list
                                                // that loadFirstPage handed to setPosts is not
                                                // touched directly.
                                                adapter.appendPosts(newPosts);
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
                    public void onFinish() {
                        // Closes the footer's loading state once this page request ends.
                        refreshLayout.finishLoadMore();
                    }
                };
            } else {
                // page is already past the last page, so the loading state is closed without a
                // request.
                refreshLayout.finishLoadMore();
            }
        } else {
          refreshLayout.finishLoadMore();
        }
    }

    //recyclerView
    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter is built with postList as it stands here; loadFirstPage later hands it a
        // freshly built list through setPosts.
        adapter = new PostAdapter(this, postList);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Item taps and long presses come back to onItemClick and onItemLongClick below.
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
    }

    /**
     * Requests page 1 of the user's posts with page size 10, rebuilds postList from the reply and
     * hands it to the adapter. The empty-state layout is shown instead when the list is empty or
     * the request errors. page is reset to 1 before sending and left at 2 after a 200 reply, so
     * loadMorePosts continues with the second page.
     */
    private void loadFirstPage() {
        page = 1;
        HttpClient.RequestParams requestParams = new HttpClient.RequestParams();
        Map params = new HashMap();
        params.put("userId", userId);
        params.put("page", 1);
        params.put("pageSize", 10);
        HttpClient.post(requestParams, params, UserSession.baseUrl,
                "/ydUser/queryPostContentListByUser", ShowOtherActivity.this, logTag);
        requestParams.callback = new HttpCallback() {
            @Override
            public void onResult(String responsen, String time) {
                if (!TextUtils.isEmpty(responsen)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responsen);
                        String code = jsonObject.optString("code");
                        if (code.equals("200")) {
                            page++;
                            JSONObject content = jsonObject.optJSONObject("content");
                            if (content != null) {
                                total = content.optInt("total");
                                JSONArray data = content.optJSONArray("data");
                                // A new list replaces postList on each 200 reply that has content,
                                // before data is checked.
                                postList = new ArrayList<>();
                                if (data != null) {
                                    // Load-more is enabled only when the total fills at least one
                                    // page, so total 7 disables it. With total exactly 10 it stays
                                    // enabled, but loadMorePosts then counts one page and only
                                    // closes the footer.
                                    refreshLayout.setEnableLoadMore(total >= 10);
                                    if (data.length() > 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noListLayout.setVisibility(View.GONE);
                                        for (int i = 0; i < data.length(); i++) {
                                            ShowBean showBean = new ShowBean();
                                            showBean.setHeadUrl(data.optJSONObject(i).optString("photo"));
                                            showBean.setTitle(data.optJSONObject(i).optString("title"));
                                            showBean.setImageUrl(data.optJSONObject(i).optString("imgUrl"));
                                            showBean.setName(data.optJSONObject(i).optString("username"));
                                            showBean.setLocation(data.optJSONObject(i).optString("location"));
                                            showBean.setPostId(data.optJSONObject(i).optString("id"));
                                            showBean.setTime(data.optJSONObject(i).optString("releaseTime"));
                                            postList.add(showBean);
                                        }
                                        adapter.setPosts(postList);
                                    } else {
                                        recyclerView.setVisibility(View.GONE);
                                        noListLayout.setVisibility(View.VISIBLE);
                                        // Message meaning that he has not published any posts yet.
                                        emptyText.setText("他还没有发布帖子~");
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
            public void onError(HttpError httpError) {
                // A failed request gets the same empty state as an empty list, after the base
                // callback's own handling.
                super.onError(httpError);
                recyclerView.setVisibility(View.GONE);
                noListLayout.setVisibility(View.VISIBLE);
                emptyText.setText("他还没有发布帖子~");
            }

            @Override
            public void onFinish() {
                // loadFirstPage opens no dialog of its own; this dismisses whatever loadingDialog
                // holds at that moment, which may be the one loadProfile opened in onResume.
                LoadingUtil.dismiss(loadingDialog);
            }
        };
    }

    /**
     * Shows a loading dialog, requests the target user's homepage data by ydUserId, copies the
     * fields into this activity's members and then sends message 0 so handleMessage updates the
     * header. Because onResume calls it, the header and follow state are fetched again each time
     * the page returns to the foreground.
     */
    private void loadProfile() {
        loadingDialog = LoadingUtil.show(this, null);
        HttpClient.RequestParams requestParams = new HttpClient.RequestParams();
        Map params = new HashMap();
        params.put("ydUserId", userId);
        HttpClient.post(requestParams, params,
                UserSession.baseUrl, "/ydUser/queryHomepage", ShowOtherActivity.this, logTag);
        requestParams.callback = new HttpCallback() {
            @Override
            public void onResult(String responsen, String time) {
                if (!TextUtils.isEmpty(responsen)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responsen);
                        String code = jsonObject.optString("code");
                        if (code.equals("200")) {
                            JSONObject content = jsonObject.optJSONObject("content");
                            if (content != null) {
                                JSONObject data = content.optJSONObject("data");
                                if (data != null) {
                                    // optInt and optBoolean give 0 and false for missing keys, so
                                    // an absent count shows as 0 and an absent isFollowed or
                                    // isBlack counts as false.
                                    fansCount = data.optInt("fans");
                                    followCount = data.optInt("follow");
                                    followed = data.optBoolean("isFollowed");
                                    headUrl = data.optString("photo");
                                    userName = data.optString("userName");
                                    sign = data.optString("sign");
                                    chatUserId = data.optString("id");
                                    sex = data.optString("sex");
                                    black = data.optBoolean("isBlack");
                                    backgroundUrl = data.optString("backgroundPhoto");
                                    // No views are touched here; handleMessage case 0 reads these
                                    // fields once the handler delivers this message.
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

    /**
     * Binds the views, registers this activity as click listener and creates the handler. onCreate
     * calls it before initRecyclerView and loadFirstPage, which rely on refreshLayout,
     * recyclerView, noListLayout and emptyText being set here.
     */
    private void initViews() {
        //refreshLayout
        refreshLayout = findViewById(R.id.refreshLayout_showOther);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                loadMorePosts();
            }
        });
        // Only the footer is used: overscroll drag and pull-down refresh are off, and auto
        // load-more lets the footer call loadMorePosts when the list reaches its end.
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableRefresh(false);

        //无数据页面
        noListLayout = findViewById(R.id.noList_showOther);
        emptyText = findViewById(R.id.lahei_showOther);

        nameText = findViewById(R.id.name_showOther);
        followButton = findViewById(R.id.guanzhu_showOther);
        tagText = findViewById(R.id.tag_showOther);
        followCountText = findViewById(R.id.gzNumber_showOther);
        fansCountText = findViewById(R.id.fsNumber_showOther);
        backButton = findViewById(R.id.back_showOther);
        moreButton = findViewById(R.id.more_showOther);
        chatButton = findViewById(R.id.chat_showOther);
        headImage = findViewById(R.id.head_showOther);
        sexImage = findViewById(R.id.sex_showOther);
        // The view is cast to AppCompatImageView and stored in a plain ImageView field.
        backgroundImage = (AppCompatImageView) findViewById(R.id.imageBg_showOther);
        recyclerView = findViewById(R.id.recyclerView_showOther);

        followButton.setOnClickListener(this);
        followCountText.setOnClickListener(this);
        fansCountText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);

        // Built last, after every view it will update has been found.
        handler = new Handler(this);
    }

    @Override
    public void onItemClick(int position, String id) {
        // Opens the post detail screen, passing the tapped post's id under the extra "id".
        Intent intent = new Intent(ShowOtherActivity.this, PostInfoActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(int position, final String postId) {
        // A long press opens an action sheet with a single red report item; choosing it opens
        // ReportActivity with code 1 and the pressed post's id.
        new ActionSheetBuilder(this).create()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addItem("举报", ActionSheetBuilder.ItemColor.Red, new ActionSheetBuilder.OnItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        Intent intent = new Intent(ShowOtherActivity.this, ReportActivity.class);
                        intent.putExtra("code", 1);
                        intent.putExtra("id", postId);
                        startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Applies UI changes for three message codes. 0 repaints the whole header from the fields
     * loadProfile set. 1 switches the follow button to the followed state after a successful add,
     * and 2 switches it back after a successful delete. Returning false also lets the Handler's
     * own handleMessage run.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // A blocked user (isBlack) gets neither follow nor chat button; otherwise follow
                // is shown, and chat only when the launcher passed chatJoin as true.
                if (black){
                    followButton.setVisibility(View.GONE);
                    chatButton.setVisibility(View.GONE);
                }else {
                    followButton.setVisibility(View.VISIBLE);
                    if (chatJoin){
                        chatButton.setVisibility(View.VISIBLE);
                    }else {
                        chatButton.setVisibility(View.GONE);
                    }
                }
                // "女" shows the girl icon and "男" the boy icon; any other non-empty value leaves
                // the icon's resource and visibility as they were, and an empty value hides it.
                if (!TextUtils.isEmpty(sex)){
                    if (TextUtils.equals(sex,"女")){
                        sexImage.setBackgroundResource(R.mipmap.girl_image);
                        sexImage.setVisibility(View.VISIBLE);
                    }else if (TextUtils.equals(sex,"男")){
                        sexImage.setBackgroundResource(R.mipmap.boy_image);
                        sexImage.setVisibility(View.VISIBLE);
                    }
                }else {
                    sexImage.setVisibility(View.GONE);
                }
                // followable is taken from the server's isFollowed flag here, so later follow taps
                // send the matching add or delete request.
                if (followed) {
                    followable = false;
                    followButton.setText("已关注");
                    followButton.setBackgroundResource(R.drawable.btn_fabu_f);
                } else {
                    followable = true;
                    followButton.setText("关注");
                    followButton.setBackgroundResource(R.drawable.btn_fabu_t);
                }
                // A negative count shows a dash instead of a number; a missing count arrives as 0
                // from optInt and is displayed as 0.
                if (followCount >= 0) {
                    followCountText.setText(NumberUtils.getTenThousandOfANumber(followCount) + "关注");
                } else {
                    followCountText.setText("——");
                }
                if (fansCount >= 0) {
                    fansCountText.setText(NumberUtils.getTenThousandOfANumber(fansCount) + "粉丝");
                } else {
                    fansCountText.setText("——");
                }
                // An empty name leaves whatever text the name view already had.
                if (!TextUtils.isEmpty(userName)) {
                    nameText.setText(userName);
                }
                if (!TextUtils.isEmpty(sign)) {
                    tagText.setText(sign);
                    tagText.setVisibility(View.VISIBLE);
                } else {
                    tagText.setVisibility(View.GONE);
                }
                // The background loads with a placeholder while loading and an error image on
                // failure; with no URL a default is set as the view's background resource, not its
                // image.
                if (!TextUtils.isEmpty(backgroundUrl)) {
                    Glide.with(getApplicationContext())
                            .load(backgroundUrl)
                            .placeholder(R.mipmap.loading)
                            .error(R.mipmap.failed)
                            .into(backgroundImage);
                } else {
                    backgroundImage.setBackgroundResource(R.mipmap.show_title);
                }
                // The avatar loads with the shared ImageOptions settings; with no URL a default
                // avatar is set as the background resource.
                if (!TextUtils.isEmpty(headUrl)){
                    Glide.with(getApplicationContext()).load(headUrl).apply(ImageOptions.create().build()).into(headImage);
                }else {
                    headImage.setBackgroundResource(R.mipmap.head_defalts);
                }
                break;
            // Sent after a 200 reply to follow/add: same button state as the followed branch of
            // case 0.
            case 1:
                followable = false;
                followButton.setText("已关注");
                followButton.setBackgroundResource(R.drawable.btn_fabu_f);
                break;
            // Sent after a 200 reply to follow/delete: same button state as the not-followed
            // branch of case 0.
            case 2:
                followable = true;
                followButton.setText("关注");
                followButton.setBackgroundResource(R.drawable.btn_fabu_t);
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.guanzhu_showOther) {
            // followable picks the request: true sends follow/add with followUserId, false sends
            // follow/delete. The button only changes after a 200 reply, through message 1 or 2, so
            // a failed request leaves the button and followable as they were.
            if (followable) {
                loadingDialog = LoadingUtil.show(ShowOtherActivity.this, null);
                HttpClient.RequestParams requestParams = new HttpClient.RequestParams();
                Map params = new HashMap();
                params.put("followUserId", userId);
                HttpClient.post(requestParams, params, UserSession.baseUrl,
                        "/yindi/follow/add", ShowOtherActivity.this, logTag);
                requestParams.callback = new HttpCallback() {
                    @Override
                    public void onResult(String responsen, String time) {
                        if (!TextUtils.isEmpty(responsen)) {
                            try {
                                JSONObject jsonObject = new JSONObject(responsen);
                                String code = jsonObject.optString("code");
                                if (code.equals("200")) {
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
                loadingDialog = LoadingUtil.show(ShowOtherActivity.this, null);
                HttpClient.RequestParams requestParams = new HttpClient.RequestParams();
                Map params = new HashMap();
                params.put("followUserId", userId);
                HttpClient.post(requestParams, params, UserSession.baseUrl,
                        "/yindi/follow/delete", ShowOtherActivity.this, logTag);
                requestParams.callback = new HttpCallback() {
                    @Override
                    public void onResult(String responsen, String time) {
                        if (!TextUtils.isEmpty(responsen)) {
                            try {
                                JSONObject jsonObject = new JSONObject(responsen);
                                String code = jsonObject.optString("code");
                                if (code.equals("200")) {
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
        } else if (id == R.id.back_showOther) {
            // Returns result code 1 with followable under the extra "aaa"; true there means the
            // viewer was not following this user on leaving.
            Intent intent = new Intent();
            intent.putExtra("aaa", followable);
            setResult(1, intent);
            finish();
        } else if (id == R.id.more_showOther) {
            // Opens the settings screen for the same target user, passing the id under "userID".
            Intent intent1 = new Intent(ShowOtherActivity.this, ShowSettingActivity.class);
            intent1.putExtra("userID", userId);
            startActivity(intent1);
        } else if (id == R.id.chat_showOther) {
            // Chat opens only once loadProfile has set chatUserId; ChatActivity receives that
            // response id and the display name.
            if (!TextUtils.isEmpty(chatUserId)){
                Intent intent2 = new Intent(ShowOtherActivity.this,ChatActivity.class);
                intent2.putExtra("name",userName);
                intent2.putExtra("userId",chatUserId);
                startActivity(intent2);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_other);
        // The userID extra is the target user's id, used by every request on this page.
        userId = getIntent().getStringExtra("userID");
        chatJoin = getIntent().getBooleanExtra("chatJoin",false);
        // Views first, then the adapter, then the first request, since each step uses fields set
        // by the one before.
        initViews();
        initRecyclerView();
        loadFirstPage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key returns the same result as the back button before finishing;
        // super.onKeyDown still runs afterwards.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            Intent intent = new Intent();
            intent.putExtra("aaa", followable);
            setResult(1, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the profile on every resume, including the first one right after onCreate.
        loadProfile();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Goes to loadMorePosts, so a refresh fetches the next page rather than reloading page 1;
        // pull-down refresh itself is disabled in initViews.
        loadMorePosts();
    }
}
