/*
 * Shows a paged list of posts requested with type 3 ("收藏" in the request comment), ten per page,
 * for the user id taken from the host activity's intent. onViewCreated binds the views and sets up
 * the list, the footer and the result launcher. refreshList then loads page 1 and replaces the
 * adapter contents, and onLoadMore fetches later pages and appends them to the same postList. The
 * field page holds the next page to request and total holds the server's count; the response
 * callbacks write both. Tapping an item records its position and opens the post detail screen.
 * When that screen returns result code 1, its counters are stored in fields and a handler message
 * writes them back into the tapped item.
 */
package cn.obleno.android.core.show;

import androidx.activity.result.contract.ActivityResultContracts;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.content.Intent;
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PostListAdapter;
import base.BaseFragment;
import config.ApiConfig;
import dialog.DialogUtil;
import com.lzy.okgo.model.Response;
import app.net.RequestCallback;
import app.net.RequestHelper;

import cn.obleno.android.R;
import cn.obleno.android.bean.PostListBaseBean;
import cn.obleno.android.core.post.PostInfoActivity;
import cn.obleno.android.utils.LogUtil;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * The fragment is its own click, long-click, handler and load-more listener, so all of these
 * callbacks share the fields below.
 */
public class CollectFragment extends BaseFragment implements PostListAdapter.OnItemClickListener, PostListAdapter.OnItemLongClickListener, Handler.Callback, OnLoadMoreListener {

    public LinearLayout emptyView;
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    /**
     * page is the next page to request: refreshList sets it to 1 and each successful response adds
     * 1. total is the post count from the latest response. The other counters buffer values from
     * the detail screen until handleMessage applies them.
     */
    public int page, total, gifts, likes, comments, shares, collects;//collects是收藏数量，用于回调
    /**
     * Read in handleMessage and checked against postList's size, so it must still point at the
     * same item when the detail screen returns.
     */
    public int position = 0;//记录点击item的位置
    public String userId;
    public boolean isFollow, isCollect, isLike;
    public PostListAdapter adapter;
    public Handler handler;
    /**
     * Raw list handed to the adapter calls. It stays unassigned until refreshList's first
     * successful response sets it to a new ArrayList, and load-more appends to that same instance.
     */
    public List postList;
    /**
     * Used as the request tag, the adapter tag and the log tag.
     */
    public final String tag = "CXC_" + CollectFragment.class.getSimpleName();
    public ActivityResultLauncher<Intent> activityLauncher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the inherited rootView so that initViews can look up the child views.
        rootView = inflater.inflate(R.layout.fragment_collect, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The user id comes from the hosting activity's intent, not from fragment arguments; when
        // it is absent, requests go out without a userId.
        Intent intent = requireActivity().getIntent();
        if (intent != null) {
            userId = intent.getStringExtra("userId");
        }
        // Views must be bound before initList configures them, and initList must run before
        // refreshList, whose callback uses adapter and refreshLayout.
        initViews();
        initList();
        refreshList();
    }

    public final void initViews() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout_collect);
        recyclerView = rootView.findViewById(R.id.recyclerView_collect);
        emptyView = rootView.findViewById(R.id.noList_collect);
    }

    /**
     * 文章列表
     */
    public final void initList() {
        // Pull-to-refresh is turned off and only the footer's load-more is used. Auto load-more
        // calls onLoadMore when the list is scrolled to its end.
        refreshLayout.setRefreshFooter(new ClassicsFooter(requireContext()));
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableRefresh(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // postList has not been assigned yet at this point; items reach the adapter later through
        // refreshItems and replaceItems.
        adapter = new PostListAdapter(requireActivity(), postList, tag);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        // A Handler built without a Looper binds to the thread running this method, so
        // handleMessage runs on the main thread.
        handler = new Handler(this);
        // Results from the detail screen opened in onItemClick arrive in handleResult.
        activityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::handleResult
        );
    }

    private void handleResult(ActivityResult result) {
        // Only result code 1 with data updates anything; any other code, such as RESULT_CANCELED
        // (0), leaves the list unchanged.
        if (result.getResultCode() == 1) {
            if (result.getData() != null) {
                // Missing extras read as 0 or false. Only likes, comments, gifts and shares are
                // later written into the item; collects and the three flags are only kept in
                // fields.
                gifts = result.getData().getIntExtra("gifts", 0);
                likes = result.getData().getIntExtra("likes", 0);
                comments = result.getData().getIntExtra("comments", 0);
                shares = result.getData().getIntExtra("shares", 0);
                collects = result.getData().getIntExtra("collects", 0);
                isFollow = result.getData().getBooleanExtra("isFollow", false);
                isCollect = result.getData().getBooleanExtra("isCollect", false);
                isLike = result.getData().getBooleanExtra("isLike", false);
                // The write-back into the list is done in handleMessage through the handler, not
                // inline here.
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 刷新列表
     */
    public final void refreshList() {
        // Restarts at page 1. The callback raises page to 2 on success, so the first load-more
        // asks for page 2.
        page = 1;
        loadingDialog = DialogUtil.showLoading(requireActivity(), null);
        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        // Page size 10 matches the divisor in onLoadMore and the total >= 10 check below.
        params.put("pageSize", 10);
        if (!TextUtils.isEmpty(userId)) {
            // userId must be numeric text, because Integer.valueOf throws NumberFormatException
            // otherwise.
            params.put("userId", Integer.valueOf(userId));
        }
        params.put("type", 3);//类型，3收藏
        RequestHelper.sendRequest(requestConfig, params, ApiConfig.accessToken, "/yindi/post", requireActivity(), tag);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String result, String err) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only a code that reads as "200" is accepted; optString also turns a
                        // numeric 200 into "200". Any other code leaves the list and page
                        // untouched.
                        if (jsonObject.optString("code").equals("200")) {
                            page++;
                            JSONObject jsonContent = jsonObject.optJSONObject("content");
                            if (jsonContent != null) {
                                total = jsonContent.optInt("total");
                                JSONArray jsonArray = jsonContent.optJSONArray("data");
                                // A fresh list replaces the old one, so a refresh drops all
                                // earlier pages, and load-more then appends to this new instance.
                                postList = new ArrayList<PostListBaseBean>();
                                if (jsonArray != null) {
                                    // Example: total 10 enables load-more even though onLoadMore
                                    // then computes a single page and only finishes the footer;
                                    // total 9 disables it.
                                    refreshLayout.setEnableLoadMore(total >= 10);
                                    if (jsonArray.length() > 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        emptyView.setVisibility(View.GONE);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            PostListBaseBean postBean = new PostListBaseBean();
                                            postBean.setUserId(jsonArray.optJSONObject(i).optString("userId"));
                                            postBean.setName(jsonArray.optJSONObject(i).optString("username"));
                                            postBean.setHeadUrl(jsonArray.optJSONObject(i).optString("photo"));
                                            postBean.setPostId(jsonArray.optJSONObject(i).optString("id"));
                                            postBean.setTitle(jsonArray.optJSONObject(i).optString("title"));
                                            postBean.setTime(jsonArray.optJSONObject(i).optString("releaseTime"));
                                            postBean.setImageUrl(jsonArray.optJSONObject(i).optString("imgUrl"));
                                            postBean.setGifts(jsonArray.optJSONObject(i).optInt("gifts"));
                                            postBean.setLikes(jsonArray.optJSONObject(i).optInt("likes"));
                                            postBean.setResponse(jsonArray.optJSONObject(i).optInt("response"));
                                            postBean.setForwards(jsonArray.optJSONObject(i).optInt("forwards"));
                                            postBean.setFollow(jsonArray.optJSONObject(i).optBoolean("isFollowed"));
                                            postBean.setTags(jsonArray.optJSONObject(i).optJSONArray("tags"));
                                            postBean.setAtUserList(jsonArray.optJSONObject(i).optJSONArray("atUserList"));
                                            postBean.setBrowse(jsonArray.optJSONObject(i).optInt("pageview"));
                                            postBean.setType(5);
                                            postList.add(postBean);
                                        }
                                        // The adapter receives the new list in place of whatever
                                        // it showed before.
                                        adapter.refreshItems(postList);
                                    } else {
                                        // An empty data array shows the empty view. A missing
                                        // array changes neither view.
                                        recyclerView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply only prints the stack trace; the views and page stay
                        // as they were.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(Response<String> error) {
                super.onResponse(error);
                // The failed response goes to the base handling first, then the list is hidden and
                // the empty view is shown.
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                // Closes the dialog opened at the start of refreshList.
                DialogUtil.dismissLoading(loadingDialog);
            }
        };
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout layout) {
        // page already points to the next page that has not been fetched, so it is requested as it
        // is and only moves on when the reply succeeds.
        int currentPage = page;
        int pageCount;
        // pageCount is total divided by 10, rounded up: total 23 gives 2 + 1 = 3, and total 20
        // gives exactly 2.
        if (total % 10 == 0) {
            pageCount = total / 10;
        } else {
            pageCount = total / 10 + 1;//总页数
        }
        LogUtil.d("CXC_onLoadMore", "当前页数=" + currentPage + " 总页数=" + pageCount);
        // With one page or fewer there is nothing more to fetch, so the footer is simply finished.
        if (pageCount > 1) {//总页数>1 才设置onLoadMore
            // Trace with total 23: after the refresh page is 2, load-more asks for page 2 and then
            // page 3, and once page is 4 the else branch only finishes the footer.
            if (currentPage <= pageCount) {//如果正在加载的页数小于或等于总页数
                // Clears the footer's no-more-data state before the new request.
                refreshLayout.resetNoMoreData();
                RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
                Map<String, Object> params = new HashMap<>();
                params.put("page", currentPage);
                params.put("pageSize", 10);
                if (!TextUtils.isEmpty(userId)) {
                    params.put("userId", Integer.valueOf(userId));
                }
                params.put("type", 3);//类型，3收藏
                RequestHelper.sendRequest(requestConfig, params, ApiConfig.accessToken, "/yindi/post", requireActivity(), tag);
                requestConfig.callback = new RequestCallback() {
                    @Override
                    public void onResult(String result, String err) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // A failed code leaves page unchanged, so the next load-more asks
                                // for the same page again.
                                if (jsonObject.optString("code").equals("200")) {
                                    page++;
                                    JSONObject jsonContent = jsonObject.optJSONObject("content");
                                    if (jsonContent != null) {
                                        total = jsonContent.optInt("total");
                                        JSONArray jsonArray = jsonContent.optJSONArray("data");
                                        if (jsonArray != null) {
                                            // total is re-read from each reply, so the next
                                            // onLoadMore works out the page count from the
                                            // server's latest number.
                                            refreshLayout.setEnableLoadMore(total >= 10);
                                            if (jsonArray.length() > 0) {
                                                recyclerView.setVisibility(View.VISIBLE);
                                                emptyView.setVisibility(View.GONE);
                                                for (int j = 0; j < jsonArray.length(); j++) {
                                                    PostListBaseBean postBean = new PostListBaseBean();
                                                    postBean.setUserId(jsonArray.optJSONObject(j).optString("userId"));
                                                    postBean.setName(jsonArray.optJSONObject(j).optString("username"));
                                                    postBean.setHeadUrl(jsonArray.optJSONObject(j).optString("photo"));
                                                    postBean.setPostId(jsonArray.optJSONObject(j).optString("id"));
                                                    postBean.setTitle(jsonArray.optJSONObject(j).optString("title"));
                                                    postBean.setTime(jsonArray.optJSONObject(j).optString("releaseTime"));
                                                    postBean.setImageUrl(jsonArray.optJSONObject(j).optString("imgUrl"));
                                                    postBean.setGifts(jsonArray.optJSONObject(j).optInt("gifts"));
                                                    postBean.setLikes(jsonArray.optJSONObject(j).optInt("likes"));
                                                    postBean.setResponse(jsonArray.optJSONObject(j).optInt("response"));
                                                    postBean.setForwards(jsonArray.optJSONObject(j).optInt("forwards"));
                                                    postBean.setFollow(jsonArray.optJSONObject(j).optBoolean("isFollowed"));
                                                    postBean.setTags(jsonArray.optJSONObject(j).optJSONArray("tags"));
                                                    postBean.setAtUserList(jsonArray.optJSONObject(j).optJSONArray("atUserList"));
                                                    postBean.setBrowse(jsonArray.optJSONObject(j).optInt("pageview"));
                                                    postBean.setType(5);
                                                    // Appends to the list created by refreshList, so a
                                                    // successful refreshList must have run first.
                                                    postList.add(postBean);
                                                }
                                                // The whole grown list goes to replaceItems, not
                                                // just the new page.
                                                adapter.replaceItems(postList);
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
                        // Stops the footer's loading indicator once the request has finished; no
                        // dialog is used on this path.
                        CollectFragment.this.refreshLayout.finishLoadMore();
                    }
                };
            } else {
                refreshLayout.finishLoadMore();
            }
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onItemClick(View v, int position, String postId) {
        // Remembered so that handleMessage knows which item to update when the detail screen
        // returns.
        this.position = position;
        Intent intent = new Intent(requireContext(), PostInfoActivity.class);
        intent.putExtra("id", postId);
        // Launched through the registered launcher so that the result reaches handleResult.
        activityLauncher.launch(intent);
    }

    @Override
    public void onItemLongClick(int position, String postId) {

    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Only message 0, posted by handleResult, is handled.
        switch (msg.what) {
            case 0://更新已操作状态的数据
                LogUtil.d(tag, "==" + position);
                // Skips a position that no longer exists, for example after a refresh returned
                // fewer items.
                if (position < postList.size()) {
                    if (postList.size() > 0) {
                        //给列表赋值更新后的数据
                        ((PostListBaseBean) postList.get(position)).setLikes(likes);
                        ((PostListBaseBean) postList.get(position)).setResponse(comments);
                        ((PostListBaseBean) postList.get(position)).setGifts(gifts);
                        ((PostListBaseBean) postList.get(position)).setForwards(shares);
                        // comments goes into response and shares into forwards, the fields the
                        // list filled from the JSON keys "response" and "forwards". The list and
                        // the position are then handed to updateItemAt.
                        adapter.updateItemAt(postList, position);
                    }
                }
                break;
        }

        // Returning false lets the Handler's own handleMessage run as well, which on a plain
        // Handler does nothing.
        return false;
    }
}
