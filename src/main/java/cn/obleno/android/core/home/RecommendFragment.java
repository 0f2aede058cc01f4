/*
 * Shows a two-column feed of recommended posts fetched page by page from the post query endpoint,
 * with pull-to-refresh, tap-for-more paging, a long-press action menu and a search bar whose hint
 * rotates through server-supplied keywords. After the view is created, initViews wires the
 * widgets, handler, broadcast receiver and result launcher; loadSearchKeywords and refreshPosts
 * then start the first requests. The fields page and total are shared by every loader: page holds
 * the next page number to request, and total bounds how far loadMorePosts may go. The handler does
 * two jobs: it runs the keyword-rotation runnables, and it receives message 0 after the detail
 * page returns so handleMessage can patch the clicked item in recommendList. A refresh broadcast
 * triggers loadFirstPage only while running is true, and visibility callbacks stop and restart the
 * rotation.
 */
package cn.obleno.android.core.home;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lzy.okgo.model.Response;

import cn.obleno.android.R;
import cn.obleno.android.bean.RecommendBean;
import cn.obleno.android.core.post.PostInfoActivity;
import cn.obleno.android.core.report.ReportActivity;
import cn.obleno.android.core.search.SearchActivity;
import cn.obleno.android.utils.BaseUtils;
import cn.obleno.android.utils.LogUtil;
import cn.obleno.android.utils.PasswordUtils;
import cn.obleno.android.utils.ToastUtil;
import cn.obleno.android.view.AutoTextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.adapter.RecommendAdapter;

import app.net.RequestCallback;
import app.net.RequestHelper;

import com.lxj.xpopup.XPopup;

import base.BaseFragment;

import config.ApiConfig;

import com.lxj.xpopup.enums.PopupAnimation;



import dialog.ActionSheet;
import dialog.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the refresh and load-more listeners for the SmartRefreshLayout, the adapter's click
 * and long-click listeners, Handler.Callback for message 0, and View.OnClickListener for the
 * search bar, so each of these callbacks is handled by the fragment itself.
 */
public class RecommendFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener
        , RecommendAdapter.ItemClickListener, RecommendAdapter.ItemLongClickListener, Handler.Callback, View.OnClickListener {

    /**
     * Used both as the log tag and as the tag passed to every RequestHelper.sendRequest call in
     * this class.
     */
    public static final String TAG = "CXC_" + RecommendFragment.class.getSimpleName();
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public RecommendAdapter adapter;
    /**
     * Holds the RecommendBean items currently shown. The first-page loaders replace it with a new
     * list, loadMorePosts adds to it, and handleMessage and the "不感兴趣" action index into it by
     * adapter position.
     */
    public List recommendList;
    /**
     * Next page number to request: set to 1 before a first-page request and incremented after each
     * response with code "200", so after the first page succeeds it is 2.
     */
    public int page;
    /**
     * Total post count reported by the server, read from content.total on each successful page;
     * loadMorePosts derives the last page number from it.
     */
    public int total;
    /**
     * Shown only when a request ends in onResponse; the success paths hide it.
     */
    public LinearLayout noIntentLayout;
    public LinearLayout searchLayout;
    public AutoTextView searchHistoryView;
    /**
     * Handler对象，用来切换搜索词和更新点赞状态
     */
    public Handler handler;
    /**
     * 页面是否处于显示状态，决定是否响应刷新广播
     */
    public boolean running = true;
    /**
     * 当前显示的搜索词
     */
    public String searchHint;
    /**
     * 搜索关键词
     */
    public final List searchKeywords = new ArrayList<>();
    /**
     * 当前词位置
     */
    public int keywordIndex = 0;
    /**
     * 当前点击的item位置
     */
    public int clickedPosition = 0;
    /**
     * 动态注册广播，监听刷新数据的广播
     */
    public HomeBroadcast broadcastReceiver;
    /**
     * 详情页返回结果的启动器，用于详情页数字返回并刷新本地
     */
    public ActivityResultLauncher resultLauncher;
    /**
     * The five fields below are filled from the detail page's result intent in
     * handleActivityResult; handleMessage reads likes and isLike.
     */
    public int likes;
    public int collects;
    public int comments;
    public boolean isCollect;
    public boolean isLike;

    /**
     * Stores the inflated view in the inherited rootView field, which initViews reads for every
     * findViewById, so this must run before onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Widgets, adapter and handler must exist before the two requests start, because their
        // callbacks touch recyclerView, adapter, searchHistoryView and handler.
        initViews();
        loadSearchKeywords();
        refreshPosts();
    }

    /**
     * 初始化控件、列表、广播和详情页回调
     */
    public final void initViews() {
        noIntentLayout = rootView.findViewById(R.id.layout_noIntent);
        searchHistoryView = rootView.findViewById(R.id.searchHistory_recommend);
        searchLayout = rootView.findViewById(R.id.serach_recommend);
        searchLayout.setOnClickListener(this);
        refreshLayout = rootView.findViewById(R.id.refreshLayout_recommend);
        recyclerView = rootView.findViewById(R.id.recyclerView_recommend);

        refreshLayout.setRefreshHeader(new ClassicsHeader(requireActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(requireActivity()));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        refreshLayout.setEnableAutoLoadMore(false);//是否启用列表惯性滑动到底部时自动加载更多
        refreshLayout.setEnableOverScrollBounce(true);//是否启用越界回弹


        // Two vertical columns; combined with the alternating 250dp and 275dp item heights set by
        // the loaders, this gives the staggered layout.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setHasFixedSize(true);

        // On a fresh fragment recommendList has not been assigned yet when the adapter is built;
        // the items displayed come from the later refreshItems and appendItems calls.
        adapter = new RecommendAdapter(requireActivity(), recommendList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);


        // Created on the main thread in onViewCreated, so it uses the main looper; messages go to
        // this fragment's handleMessage and the keyword runnables run on the UI thread.
        handler = new Handler(this);


        /*
         动态注册广播，监听刷新数据的广播
         */
        if (broadcastReceiver != null) {
            requireActivity().unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = new HomeBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ApiConfig.refreshHomeAction);
        // From API 33 (TIRAMISU) the overload with an export flag is used, and RECEIVER_EXPORTED
        // lets broadcasts from other apps reach the receiver; older versions use the two-argument
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            requireActivity().registerReceiver(broadcastReceiver, intentFilter);
        }
        /*
        注册详情页返回结果回调
         */
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::handleActivityResult
        );

    }

    //处理详情页返回结果
    private void handleActivityResult(ActivityResult result) {
        // Only result code 1 with a non-null intent is handled; any other code, including a plain
        // back press that sets none, leaves the list untouched.
        if (result.getResultCode() == 1 && null != result.getData()) {
            //获取intent
            likes = result.getData().getIntExtra("likes", 0);
            // Missing extras fall back to 0 or false, so a result without them sets a like count
            // of 0 on the item.
            collects = result.getData().getIntExtra("collects", 0);
            isCollect = result.getData().getBooleanExtra("isCollect", false);
            isLike = result.getData().getBooleanExtra("isLike", false);
            comments = result.getData().getIntExtra("comments", 0);
            // The update is routed through handleMessage as message 0, which uses clickedPosition
            // saved in onItemClick to find the item.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 刷新数据的广播
     */
    public class HomeBroadcast extends BroadcastReceiver {
        /**
         * Runs on the main thread for a receiver registered without a handler, so loadFirstPage
         * can touch views directly.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("CXC_HomeBroadcast", "收到刷新消息");
            // A broadcast that arrives while running is false (after onInvisible) is dropped, not
            // queued, so the list is not reloaded when the page becomes visible again.
            if (running) {
                loadFirstPage();
            }
        }
    }


    /**
     * 首次加载数据
     */
    public final void loadFirstPage() {
        // Shows a blocking loading dialog kept in the inherited loadingDialog field; onFinish
        // dismisses it whatever the outcome.
        loadingDialog = DialogUtil.showLoading(requireActivity(), null);
        // Resets paging; a successful response bumps it to 2 so the next loadMorePosts requests
        // page 2.
        page = 1;
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map map = new HashMap();
        map.put("page", page);
        // The page size of 10 must match the divisor 10 used in loadMorePosts to compute the last
        // page.
        map.put("pageSize", 10);
        RequestHelper.sendRequest(config, map, ApiConfig.accessToken, "/yindi/postcontent/query", requireActivity(), TAG);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String response, String data) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        final String success = jsonObject.optString("code");
                        // The code field is compared as a string; a missing code yields an empty
                        // string from optString and skips the update.
                        if (success.equals("200")) {
                            page++;
                            JSONObject content = jsonObject.optJSONObject("content");
                            if (content != null) {
                                // Updated on every successful page so loadMorePosts uses the
                                // latest count.
                                total = content.optInt("total");
                                JSONArray array = content.optJSONArray("data");
                                // A new list replaces the previous one, so items from earlier
                                // pages are dropped and the adapter receives only this page.
                                recommendList = new ArrayList<>();
                                if (array != null) {
                                    if (array.length() > 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noIntentLayout.setVisibility(View.GONE);
                                        /*
                                          for循环添加数据
                                         */
                                        for (int i = 0; i < array.length(); i++) {
                                            final RecommendBean recommentBean = new RecommendBean();
                                            //背景
                                            if (i % 2 == 0) {
                                                recommentBean.setHeight(BaseUtils.getInstance().dip2px(250));
                                                recommentBean.setImageURL(array.optJSONObject(i).optString("imgUrl"));
                                            } else {
                                                recommentBean.setHeight(BaseUtils.getInstance().dip2px(275));
                                                recommentBean.setImageURL(array.optJSONObject(i).optString("imgUrl"));
                                            }
                                            //头像
                                            recommentBean.setHeadUrl(array.optJSONObject(i).optString("photo"));
                                            //昵称
                                            recommentBean.setName(array.optJSONObject(i).optString("username"));
                                            //帖子标题
                                            recommentBean.setContent(array.optJSONObject(i).optString("title"));
                                            //喜欢数
                                            recommentBean.setNumber(array.optJSONObject(i).optString("likes"));
                                            //帖子id
                                            recommentBean.setPostId(array.optJSONObject(i).optString("id"));
                                            //是否喜欢
                                            recommentBean.setIsLike(array.optJSONObject(i).optString("isLike"));

                                            recommendList.add(recommentBean);
                                        }
                                        // refreshItems replaces the adapter's content; scrolling
                                        // to position 0 afterwards shows the top of the new first
                                        // page.
                                        adapter.refreshItems(recommendList);
                                        recyclerView.scrollToPosition(0);
                                    } else {
                                        // An empty data array hides both the list and
                                        // noIntentLayout, leaving the area blank rather than
                                        // showing the error layout.
                                        recyclerView.setVisibility(View.GONE);
                                        noIntentLayout.setVisibility(View.GONE);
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
                recyclerView.setVisibility(View.GONE);
                noIntentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                // Dismisses the dialog opened at the top of loadFirstPage, whether the request
                // succeeded or not.
                DialogUtil.dismissLoading(loadingDialog);
            }
        };
    }

    /**
     * 重新加载第一页数据，用户手动刷新时调用，需要重置page
     */
    public final void refreshPosts() {
        // Same request and parsing as loadFirstPage, but without a loading dialog or scroll to
        // top; it also reveals searchLayout on success and ends the pull-to-refresh animation in
        // onFinish.
        page = 1;
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map map = new HashMap();
        map.put("page", 1);
        map.put("pageSize", 10);
        RequestHelper.sendRequest(config, map, ApiConfig.accessToken, "/yindi/postcontent/query", requireActivity(), TAG);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String response, String data) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        final String success = jsonObject.optString("code");
                        if (success.equals("200")) {
                            // The search bar is made visible only after a successful first page.
                            searchLayout.setVisibility(View.VISIBLE);
                            page++;
                            JSONObject content = jsonObject.optJSONObject("content");
                            if (content != null) {
                                total = content.optInt("total");
                                JSONArray array = content.optJSONArray("data");
                                recommendList = new ArrayList<>();
                                if (array != null) {
                                    if (array.length() > 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noIntentLayout.setVisibility(View.GONE);
                                        /*
                                          for循环添加数据
                                         */
                                        for (int i = 0; i < array.length(); i++) {
                                            final RecommendBean recommentBean = new RecommendBean();
                                            //背景
                                            if (i % 2 == 0) {
                                                recommentBean.setHeight(BaseUtils.getInstance().dip2px(250));
                                                recommentBean.setImageURL(array.optJSONObject(i).optString("imgUrl"));
                                            } else {
                                                recommentBean.setHeight(BaseUtils.getInstance().dip2px(275));
                                                recommentBean.setImageURL(array.optJSONObject(i).optString("imgUrl"));
                                            }
                                            //头像
                                            recommentBean.setHeadUrl(array.optJSONObject(i).optString("photo"));
                                            //昵称
                                            recommentBean.setName(array.optJSONObject(i).optString("username"));
                                            //帖子标题
                                            recommentBean.setContent(array.optJSONObject(i).optString("title"));
                                            //喜欢数
                                            recommentBean.setNumber(array.optJSONObject(i).optString("likes"));
                                            //帖子id
                                            recommentBean.setPostId(array.optJSONObject(i).optString("id"));
                                            //是否喜欢
                                            recommentBean.setIsLike(array.optJSONObject(i).optString("isLike"));

                                            recommendList.add(recommentBean);
                                        }
                                        adapter.refreshItems(recommendList);
                                    } else {
                                        recyclerView.setVisibility(View.GONE);
                                        noIntentLayout.setVisibility(View.GONE);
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
                recyclerView.setVisibility(View.GONE);
                noIntentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                // Ends the header animation started by a pull-down; for the call made from
                // onViewCreated no refresh is in progress.
                refreshLayout.finishRefresh();
            }
        };
    }


    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Clears any "no more data" state on the footer so load-more is possible again after the
        // refresh resets page to 1.
        refreshLayout.resetNoMoreData();
        refreshPosts();
    }

    /**
     * 上拉加载下一页
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Called when the user pulls the footer; auto load-more is disabled in initViews, so this
        // is the only path to later pages.
        loadMorePosts();
    }

    /**
     * 加载下一页直到最后一页
     */
    public final void loadMorePosts() {
        // Worked example: total 25 gives 25 % 10 = 5, so end_page = 25 / 10 + 1 = 3; total 20
        // gives end_page = 2; total 0 gives end_page = 0, so with page at least 1 no request is
        // made.
        int real_page = page;
        int end_page;
        if (total % 10 == 0) {
            end_page = total / 10;
        } else {
            end_page = total / 10 + 1;
        }
        LogUtil.d("CXC_onLoadMore", "当前页数=" + real_page + " 总页数=" + end_page);
        // After page 3 of a 25-post feed succeeds, page becomes 4, which is greater than end_page
        // 3, so the else branch just closes the footer.
        if (real_page <= end_page) {
            // Closes the footer before the request is sent; onFinish calls finishLoadMore again
            // when the request completes.
            refreshLayout.closeHeaderOrFooter();
            RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
            Map map = new HashMap();
            map.put("page", real_page);
            map.put("pageSize", 10);
            RequestHelper.sendRequest(config, map, ApiConfig.accessToken, "/yindi/postcontent/query", requireActivity(), TAG);
            config.callback = new RequestCallback() {
                @Override
                public void onResult(String response, String data) {
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            final String success = jsonObject.optString("code");
                            LogUtil.d(TAG, "success:" + success);
                            if (success.equals("200")) {
                                // Advances to the next page only on code "200"; on a failed
                                // response page stays the same, so the next pull retries that
                                // page.
                                page++;
                                JSONObject content = jsonObject.optJSONObject("content");
                                if (content != null) {
                                    total = content.optInt("total");
                                    JSONArray array = content.optJSONArray("data");
                                    if (array != null) {
                                        /*
                                          for循环添加数据
                                         */
                                        for (int i = 0; i < array.length(); i++) {
                                            // Same mapping from JSON to RecommendBean as the
                                            // first-page loaders, including the 250dp/275dp
                                            // alternation restarting at index 0 for each page.
                                            final RecommendBean recommentBean = new RecommendBean();
                                            //背景
                                            if (i % 2 == 0) {
                                                recommentBean.setHeight(BaseUtils.getInstance().dip2px(250));
                                                recommentBean.setImageURL(array.optJSONObject(i).optString("imgUrl"));
                                            } else {
                                                recommentBean.setHeight(BaseUtils.getInstance().dip2px(275));
                                                recommentBean.setImageURL(array.optJSONObject(i).optString("imgUrl"));
                                            }
                                            //头像
                                            recommentBean.setHeadUrl(array.optJSONObject(i).optString("photo"));
                                            //昵称
                                            recommentBean.setName(array.optJSONObject(i).optString("username"));
                                            //帖子标题
                                            recommentBean.setContent(array.optJSONObject(i).optString("title"));
                                            //喜欢数
                                            recommentBean.setNumber(array.optJSONObject(i).optString("likes"));
                                            //帖子id
                                            recommentBean.setPostId(array.optJSONObject(i).optString("id"));
                                            //是否喜欢
                                            recommentBean.setIsLike(array.optJSONObject(i).optString("isLike"));

                                            recommendList.add(recommentBean);
                                        }
                                        // The accumulated recommendList, now holding the earlier
                                        // items plus this page's, is what is passed to
                                        // appendItems.
                                        adapter.appendItems(recommendList);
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
            // No request is made once page is past the last page; the footer is simply closed.
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * 单击帖子，传帖子id打开详情页
     */
    @Override
    public void onItemClick(View view, int position, String postId) {
        // Saved so handleMessage can find the same item when the detail page returns.
        clickedPosition = position;
        Intent intent = new Intent(requireActivity(), PostInfoActivity.class);
        intent.putExtra("id", postId);
        // Launched through resultLauncher rather than startActivity so that handleActivityResult
        // receives the detail page's result.
        resultLauncher.launch(intent);
    }

    /**
     * 长按帖子，弹出操作菜单，传帖子id和标题
     */
    @Override
    public void onItemLongClick(View view, int position, String postId, String title) {
        // Builds a cancelable action sheet; each item's lambda captures position, postId and title
        // from this long press.
        ActionSheet actionSheet = new ActionSheet(requireContext())
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        actionSheet
                .addSheetItem("举报", ActionSheet.ButtonStyle.Red,
                        index -> {
                            Intent intent = new Intent(requireActivity(), ReportActivity.class);
                            // Extra "code" is 1 for this call, passed to ReportActivity together
                            // with the post id.
                            intent.putExtra("code", 1);
                            intent.putExtra("id", postId);
                            startActivity(intent);
                        })
                .addSheetItem("不感兴趣", ActionSheet.ButtonStyle.Red,
                        index -> {
                            RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                            Map map = new HashMap();
                            map.put("postId", postId);
                            // Sends the post id to the not-interested endpoint; the item is
                            // removed locally only after the server answers with code "200".
                            RequestHelper.sendRequest(config, map, ApiConfig.accessToken, "/yindi/NotInterested/insert", requireActivity(), TAG);
                            config.callback = new RequestCallback() {
                                @Override
                                public void onResult(String response, String data) {
                                    if (!TextUtils.isEmpty(response)) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            final String success = jsonObject.optString("code");
                                            if (success.equals("200")) {
                                                // Removes by the position captured at long-press
                                                // time, first from recommendList and then from the
                                                // adapter, which receives the updated list.
                                                recommendList.remove(position);
                                                adapter.removeItemAt(recommendList, position);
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
                        })
                .addSheetItem("帮上热门", ActionSheet.ButtonStyle.Red,
                        index -> {
                            RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                            Map map = new HashMap();
                            map.put("id", postId);
                            // Requests the hot update for this post; on code "200" a short toast
                            // confirms it, and otherwise nothing is shown.
                            RequestHelper.sendRequest(config, map, ApiConfig.accessToken, "/yindi/postcontent/updateHot", requireActivity(), TAG);
                            config.callback = new RequestCallback() {
                                @Override
                                public void onResult(String response, String data) {
                                    if (!TextUtils.isEmpty(response)) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            final String success = jsonObject.optString("code");
                                            if (success.equals("200")) {
                                                ToastUtil.shortMessage(requireActivity(), "已助力");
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
                        })
                .addSheetItem("复制链接", ActionSheet.ButtonStyle.Red,
                        index -> {
                            // PasswordUtils.sendPassword turns the post id into the token embedded
                            // in both the clipboard text and the popup below.
                            String password = PasswordUtils.sendPassword(postId);
                            String shareTitle = title;
                            // copyToClipboard returns a boolean; true opens a centered popup
                            // showing the token, false shows a toast asking the user to enable
                            // clipboard permission in settings.
                            if (BaseUtils.getInstance().copyToClipboard(requireContext(), "复制口令：@#zhiban./[" + password + "]在示例APP中查看内容【" + shareTitle + "】")) {
                                //复制成功后弹窗展示口令
                                new XPopup.Builder(requireContext())
                                        .dismissOnTouchOutside(true)
                                        .popupAnimation(PopupAnimation.NoAnimation)
                                        .asCustom(new CenterPopupView(requireContext()) {
                                            // The popup's views are looked up in onCreate from the
                                            // layout returned by getImplLayoutId, so
                                            // getImplLayoutId must return the layout that holds
                                            // these two ids.
                                            public AppCompatButton confirmButton;
                                            public AppCompatTextView contentText;

                                            @Override
                                            public void onCreate() {
                                                super.onCreate();
                                                contentText = findViewById(R.id.content_pop_password_send);
                                                confirmButton = findViewById(R.id.confirm_pop_password_send);
                                                // The popup shows only the token part, not the full
                                                // text that was copied to the clipboard.
                                                contentText.setText("@#zhiban./[" + password + "]");
                                                confirmButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // The confirm button only closes the popup;
                                                        // dismissOnTouchOutside also closes it when the user
                                                        // taps outside.
                                                        dismiss();
                                                    }
                                                });
                                            }

                                            @Override
                                            public int getImplLayoutId() {
                                                return R.layout.pop_password_send;
                                            }
                                        })
                                        .show();
                            } else {
                                ToastUtil.shortMessage(requireContext(), "权限已禁止，可在设置中开启剪切板权限");
                            }
                        })
                .show();
    }

    /**
     * 详情页返回后更新对应帖子的点赞状态和喜欢数
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 is the only one handled; it is sent by handleActivityResult after the result
        // fields are set.
        if (msg.what == 0) {
            LogUtil.d(TAG, "==" + clickedPosition);
            // Guards against a position past the end, for example when the list was replaced by a
            // refresh with fewer items while the detail page was open.
            if (clickedPosition < recommendList.size()) {
                if (recommendList.size() > 0) {
                    // The bean's like flag is set from the returned isLike: true stores "false"
                    // and false stores "true"; the like count is then set from likes.
                    if (isLike) {
                        ((RecommendBean) recommendList.get(clickedPosition)).setIsLike("false");
                    } else {
                        ((RecommendBean) recommendList.get(clickedPosition)).setIsLike("true");
                    }
                    ((RecommendBean) recommendList.get(clickedPosition)).setNumber(String.valueOf(likes));
                    // Passes the updated list and position so the adapter redraws that item.
                    adapter.updateItemsAt(recommendList, clickedPosition);
                }
            }
        }
        // Returning false lets the Handler's own handleMessage run as well, per the
        // Handler.Callback contract.
        return false;
    }

    /**
     * 加载搜索词
     */
    public final void loadSearchKeywords() {
        // Asks for the first 10 search keywords; this runs once per onViewCreated, independent of
        // the post requests.
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map map = new HashMap();
        map.put("page", 1);
        map.put("pageSize", 10);
        RequestHelper.sendRequest(config, map, ApiConfig.accessToken, "/yindi/keyword/searchFind", requireActivity(), TAG);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String response, String data) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        final String success = jsonObject.optString("code");
                        if (success.equals("200")) {
                            JSONObject content = jsonObject.optJSONObject("content");
                            if (content != null) {
                                JSONArray array = content.optJSONArray("data");
                                if (array != null) {
                                    if (array.length() > 0) {
                                        for (int i = 0; i < array.length(); i++) {
                                            // Each item's title is appended to searchKeywords,
                                            // which the rotation runnables read by index.
                                            searchKeywords.add(array.optJSONObject(i).optString("title"));
                                        }
                                        //自定义切词Handler
                                        Runnable runnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                // handler自带方法实现定时器
                                                try {
                                                    // The runnable re-posts itself first, every 3000 ms,
                                                    // so an exception in the view updates below does not
                                                    // end the rotation.
                                                    handler.postDelayed(this, 3000);
                                                    searchHistoryView.next();
                                                    // The index wraps with the modulo: with 3 keywords,
                                                    // keywordIndex 0, 1, 2, 3, 4 shows keywords 0, 1, 2,
                                                    // 0, 1.
                                                    searchHint = (String) searchKeywords.get(keywordIndex % searchKeywords.size());
                                                    searchHistoryView.setText(searchHint);
                                                    keywordIndex++;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        };
                                        // A delay of 0 runs the first switch on the next pass of
                                        // the main loop instead of waiting 3 seconds.
                                        handler.postDelayed(runnable, 0);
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
            }
        };
    }

    /**
     * 停止切换搜索词
     */
    @Override
    public void onInvisible() {
        // Stops broadcast-triggered reloads while the page is hidden.
        running = false;
        // Removing every callback and message stops the keyword rotation; it also drops a pending
        // message 0 that has not been handled yet.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 恢复切换搜索词
     */
    @Override
    public void onVisible() {
        // Broadcasts are acted on again from this point.
        running = true;
        // The rotation restarts only when keywords have already loaded; if they arrive later,
        // loadSearchKeywords starts it itself.
        if (searchKeywords.size() > 0) {
            //自定义切词Handler
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // handler自带方法实现定时器
                    try {
                        handler.postDelayed(this, 3000);
                        searchHistoryView.next();
                        // Resumes from the saved keywordIndex, so the sequence continues where
                        // onInvisible stopped it instead of restarting at the first keyword.
                        searchHint = (String) searchKeywords.get(keywordIndex % searchKeywords.size());
                        searchHistoryView.setText(searchHint);
                        keywordIndex++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            handler.postDelayed(runnable, 0);
        }
    }

    /**
     * 点击搜索栏跳转搜索页，带上当前搜索词
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The search bar is the only view registered with this listener in the fragment; the id
        // check keeps other ids from opening the search page.
        if (id == R.id.serach_recommend) {
            Intent intent = new Intent(requireActivity(), SearchActivity.class);
            // The hint currently shown is passed on only when the rotation has set one; before the
            // first switch searchHint is null and no extra is added.
            if (!TextUtils.isEmpty(searchHint)) {
                intent.putExtra("searchHint", searchHint);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in initViews; the receiver is tied to the activity, so it
        // has to be removed when the fragment is destroyed.
        requireActivity().unregisterReceiver(broadcastReceiver);
        // Clears pending rotation runnables and messages so none run against the fragment after it
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
