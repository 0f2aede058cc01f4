/*
 * Shows the user's browsing history as a paged list of posts from the browsingHistory endpoint,
 * ten per page. onCreate binds the views, sets up the list and its load-more footer, then loads
 * page 1, which replaces the list and switches between the list, empty and no-network layouts.
 * Reaching the end of the list calls loadNextPage, which appends rows while page is at most the
 * page count derived from total. Tapping a row remembers its position and opens the post detail
 * screen; a result with code 1 stores the returned counts, and a handler message writes likes and
 * comments back into that row.
 */
package cn.obleno.android.core.mine.history;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AttentionAdapter;
import app.net.RequestCallback;
import app.net.RequestHelper;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.bean.AttentionBean;
import cn.obleno.android.core.post.PostInfoActivity;
import cn.obleno.android.utils.LogUtil;
import cn.obleno.android.view.TopBar;

import com.lzy.okgo.model.Response;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import config.ApiConfig;



import dialog.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends BaseActivity implements Handler.Callback, AttentionAdapter.ItemClickListener, AttentionAdapter.ItemLongClickListener, OnLoadMoreListener {
    //顶栏
    public TopBar topBar;
    //无列表布局
    public LinearLayout noListLayout;
    //无网络布局
    public LinearLayout noIntentLayout;
    //recyclerView列表
    public RecyclerView recyclerView;
    //刷新组件
    public SmartRefreshLayout refreshLayout;

    /**
     * Holds AttentionBean rows; stays null until the first page succeeds, when loadFirstPage
     * assigns a fresh list, and later pages append to it.
     */
    public List items;
    public AttentionAdapter adapter;
    public Handler handler;

    //页数
    public int page;
    /**
     * Number of pages, recomputed from total at the start of each loadNextPage.
     */
    public int pageCount;
    /**
     * Total row count reported by the server in content.total, refreshed on every successful page.
     */
    public int total;
    /**
     * Registered in initViews during onCreate, because AndroidX requires registration before the
     * activity is started.
     */
    public ActivityResultLauncher<Intent> launcher;

    /**
     * Index of the row last tapped in onItemClick; handleMessage writes the returned counts into
     * this row.
     */
    public int position = 0;


    //PostInfo返回结果
    private void handleActivityResult(ActivityResult result) {
        // Only result code 1 carries updated counts; any other code leaves the row unchanged.
        // Missing extras fall back to 0 or false.
        if (result.getResultCode() == 1) {
            if (result.getData() != null) {
                likes = result.getData().getIntExtra("likes", 0);
                collects = result.getData().getIntExtra("collects", 0);
                isCollect = result.getData().getBooleanExtra("isCollect", false);
                isLike = result.getData().getBooleanExtra("isLike", false);
                comments = result.getData().getIntExtra("comments", 0);
                // The row update is deferred to handleMessage through message 0.
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Of the five values read from the detail result, only likes and comments are written back to
     * the row.
     */
    public int likes;
    public int collects;
    public int comments;
    public Boolean isCollect;
    public Boolean isLike;

    public final void loadNextPage() {
        // Ceiling division by the page size of 10: total 25 gives 2 remainder 5, so 3 pages; total
        // 20 gives exactly 2.
        if (total % 10 == 0) {
            pageCount = total / 10;
        } else {
            pageCount = (total / 10) + 1;
        }
        LogUtil.d("CXC_onLoadMore", "当前页数=" + page + " 总页数=" + pageCount);
        // With total 25 (3 pages), page 4 skips the request and just closes the footer. With total
        // 0, pageCount is 0, so page 2 stops at once.
        if (page <= pageCount) {
            refreshLayout.resetNoMoreData();
            RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
            Map<String, Object> map = new HashMap<>();
            map.put("page", page);
            map.put("pageSize", 10);
            // pageSize 10 must match the divisor used for pageCount above.
            RequestHelper.sendRequest(config, map, ApiConfig.accessToken, "/yindi/postcontent/browsingHistory", this, "CXC_HistoryActivity");
            config.callback = new RequestCallback() {
                @Override
                public void onResult(String result, String error) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject object = new JSONObject(result);
                            String success = object.optString("code");
                            LogUtil.d("CXC_HistoryActivity", "success:" + success);
                            // page advances only on code "200", so a failed or unparsable response
                            // leaves page as it was and the next load-more retries the same page.
                            if (success.equals("200")) {
                                page++;
                                JSONObject content = object.optJSONObject("content");
                                if (content != null) {
                                    // Refreshing total here lets the next pageCount follow changes
                                    // in the server's count.
                                    total = content.optInt("total");//总条数
                                    JSONArray data = content.optJSONArray("data");
                                    if (data != null) {
                                        for (int i = 0; i < data.length(); i++) {
                                            AttentionBean bean = new AttentionBean();
                                            bean.setHeadUrl(data.optJSONObject(i).optString("photo"));
                                            bean.setTitle(data.optJSONObject(i).optString("username"));
                                            bean.setContent(data.optJSONObject(i).optString("title"));
                                            bean.setLikes(data.optJSONObject(i).optInt("likes"));
                                            bean.setResponse(data.optJSONObject(i).optInt("response"));
                                            bean.setUserId(data.optJSONObject(i).optString("id"));
                                            bean.setTime(data.optJSONObject(i).optString("releaseTime"));
                                            items.add(bean);
                                        }
                                        // Passes the whole accumulated list, old rows plus the
                                        // ones just appended.
                                        adapter.setItems(items);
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
                    // Ends the footer's loading state whatever the response was.
                    refreshLayout.finishLoadMore();
                }
            };
        } else {
            // Past the last page no request is sent, but the footer still has to be told loading
            // is over.
            refreshLayout.finishLoadMore();
        }
    }

    public final void setupRecyclerView() {
        // Only the bottom footer is used: pull-to-refresh is disabled, so the first page loads
        // only from onCreate.
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        // Auto load-more calls onLoadMore when the list is scrolled to the bottom.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableRefresh(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new AttentionAdapter(this, items);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
    }

    public final void loadFirstPage() {
        // The dialog stays up until the request's onFinish dismisses it.
        loadingDialog = DialogUtil.showLoading(this, null);
        // Restarts paging; the success branch then raises page to 2 for the first loadNextPage.
        page = 1;
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map<String, Object> map = new HashMap<>();
        map.put("page", 1);
        map.put("pageSize", 10);
        RequestHelper.sendRequest(config, map, ApiConfig.accessToken, "/yindi/postcontent/browsingHistory", this, "CXC_HistoryActivity");
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String result, String error) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        String success = object.optString("code");
                        if (success.equals("200")) {
                            page++;
                            JSONObject content = object.optJSONObject("content");
                            if (content != null) {
                                total = content.optInt("total");//总条数
                                JSONArray data = content.optJSONArray("data");
                                // A new list replaces any earlier rows rather than appending to
                                // them.
                                items = new ArrayList<>();
                                if (data != null) {
                                    // A non-empty page shows the list; an empty array shows the
                                    // empty-list layout and hides the refresh layout. A null data
                                    // array changes no visibility.
                                    if (data.length() > 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noIntentLayout.setVisibility(View.GONE);
                                        noListLayout.setVisibility(View.GONE);
                                        refreshLayout.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < data.length(); i++) {
                                            AttentionBean bean = new AttentionBean();
                                            bean.setHeadUrl(data.optJSONObject(i).optString("photo"));
                                            bean.setTitle(data.optJSONObject(i).optString("username"));
                                            bean.setContent(data.optJSONObject(i).optString("title"));
                                            bean.setLikes(data.optJSONObject(i).optInt("likes"));
                                            bean.setResponse(data.optJSONObject(i).optInt("response"));
                                            bean.setUserId(data.optJSONObject(i).optString("id"));
                                            bean.setTime(data.optJSONObject(i).optString("releaseTime"));
                                            items.add(bean);
                                        }
                                        // refreshItems replaces the adapter's contents, unlike
                                        // setItems in loadNextPage.
                                        adapter.refreshItems(items);
                                    } else {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noIntentLayout.setVisibility(View.GONE);
                                        noListLayout.setVisibility(View.VISIBLE);
                                        refreshLayout.setVisibility(View.GONE);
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
                // After the superclass handling, switches the screen to the no-network layout and
                // hides the list, empty layout and refresh layout.
                super.onResponse(error);
                recyclerView.setVisibility(View.GONE);
                noListLayout.setVisibility(View.GONE);
                noIntentLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                //加载完毕
                DialogUtil.dismissLoading(loadingDialog);
            }
        };
    }

    public final void initViews() {
        topBar = findViewById(R.id.topBar_history);
        topBar.setLeftArrowListener(this);
        topBar.setTitleContent("浏览记录");
        noListLayout = findViewById(R.id.noList_history);
        noIntentLayout = findViewById(R.id.layout_noIntent);
        recyclerView = findViewById(R.id.recyclerView_history);
        refreshLayout = findViewById(R.id.refreshLayout_history);
        // Handler(Callback) binds to the looper of the thread running onCreate, the main thread,
        // so handleMessage can touch views and the adapter.
        handler = new Handler(this);
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> handleActivityResult(result));
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Message 0 is the only one handled; it is sent by handleActivityResult.
        if (msg.what == 0) {
            LogUtil.d("CXC_HistoryActivity", "==" + position);
            // Bounds guard: with 3 rows, position 3 is skipped instead of indexing past the end.
            if (position < items.size() && items.size() > 0) {
                ((AttentionBean) items.get(position)).setLikes(likes);
                ((AttentionBean) items.get(position)).setResponse(comments);
                // Only the changed row is updated, not the whole list.
                adapter.updateItemsAt(items, position);
            }
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews finds the views and registers the launcher, setupRecyclerView
        // needs those views, and loadFirstPage needs the adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        initViews();
        setupRecyclerView();
        loadFirstPage();
    }

    @Override
    public void onItemClick(int position, String postId) {
        // Saved before launching so the returned result can be matched to this row.
        this.position = position;
        Intent intent = new Intent(this, PostInfoActivity.class);
        intent.putExtra("id", postId);
        // The post id goes in the "id" extra; the outcome returns through handleActivityResult.
        launcher.launch(intent);
    }


    //加载下一页内容
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Every load-more event goes through loadNextPage, which decides whether another page
        // exists.
        loadNextPage();
    }

    @Override
    public void onItemLongClick(int position, String postId) {

    }

}
