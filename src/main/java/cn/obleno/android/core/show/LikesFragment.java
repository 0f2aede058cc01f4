/*
 * Shows a paged list of posts fetched from the "/yindi/post" endpoint with type 2, filtered by a
 * userId when the hosting activity's intent carries one. onViewCreated finds the views and sets up
 * the list, then refreshPosts loads page 1 and replaces the adapter contents. Reaching the list
 * end triggers onLoadMore, which requests the next page and appends to the shared posts list.
 * Tapping a post opens PostInfoActivity through the result launcher and remembers the tapped row.
 * A returning result with code 1 stores the counts in fields, and a handler message copies them
 * into that row; page and total are shared by the first load and the paging.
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
 * The fragment is its own listener for row clicks, handler messages and the footer's load-more
 * event, so all of these land in the methods below.
 */
public class LikesFragment extends BaseFragment implements PostListAdapter.OnItemClickListener,
        PostListAdapter.OnItemLongClickListener, Handler.Callback, OnLoadMoreListener {
    private final String tag = "CXC_" + LikesFragment.class.getSimpleName();
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout noListLayout;
    /**
     * Next page number to request: refreshPosts sets it to 1, and each response with code "200"
     * adds one, so after the first load it is 2.
     */
    private int page;
    /**
     * Total post count from the server's content.total; loadMore derives the page count from it at
     * 10 posts per page.
     */
    private int total;

    private String userId;//跳转进入 如果带userId，需展示用户下的帖子
    private PostListAdapter adapter;
    /**
     * Holds PostListBaseBean items. It is rebuilt by each successful refresh, appended to by
     * loadMore, and indexed by position in handleMessage.
     */
    private List posts;
    private ActivityResultLauncher<Intent> launcher;
    private Handler handler;
    /**
     * Values returned by PostInfoActivity are written here by handleActivityResult; handleMessage
     * copies the gift, like, comment and share counts into the tapped post.
     */
    private int giftCount;
    private int likeCount;//点赞数
    private int commentCount;//评论数
    private int shareCount;//转发数
    private boolean followed;
    private boolean collected;
    private boolean liked;
    private int collectCount;
    /**
     * Adapter index of the last tapped post, set in onItemClick before the detail screen opens, so
     * the returning result updates that row.
     */
    private int position = 0;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView belongs to BaseFragment; findViews searches inside it, so it has to be set here
        // before onViewCreated runs.
        rootView = inflater.inflate(R.layout.fragment_likes, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // userId comes from the hosting activity's intent, not from fragment arguments; when
        // absent it stays null and the requests leave out the userId filter.
        Intent intent = requireActivity().getIntent();
        if (intent != null) {
            userId = intent.getStringExtra("userId");
        }

        // The order matters: views must be found before initList configures them, and the adapter
        // and handler must exist before refreshPosts' callback uses them.
        findViews();
        initList();
        refreshPosts();
    }

    private void findViews() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout_likes);
        recyclerView = rootView.findViewById(R.id.recyclerView_likes);
        noListLayout = rootView.findViewById(R.id.noList_likes);
    }


    private void initList() {
        // Pull-to-refresh is off and only load-more is on; with auto load-more, reaching the end
        // of the list calls onLoadMore on this fragment.
        refreshLayout.setRefreshFooter(new ClassicsFooter(requireContext()));
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableRefresh(false);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false));
        adapter = new PostListAdapter(requireActivity(), posts, tag);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);

        // With this fragment as the callback, sendEmptyMessage(0) ends up in handleMessage on the
        // thread that created the handler.
        handler = new Handler(this);

        // Registration happens during view creation, before the fragment is started, which the
        // Activity Result API requires; each result goes to handleActivityResult.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            handleActivityResult(result);
        });


    }

    private void handleActivityResult(ActivityResult result) {
        // Only result code 1 with a data intent is handled; a missing extra falls back to 0 or
        // false, so an absent "likes" would set the row's likes to 0.
        if (result.getResultCode() == 1) {
            if (result.getData() != null) {
                giftCount = result.getData().getIntExtra("gifts", 0);
                likeCount = result.getData().getIntExtra("likes", 0);
                commentCount = result.getData().getIntExtra("comments", 0);
                shareCount = result.getData().getIntExtra("shares", 0);
                collectCount = result.getData().getIntExtra("collects", 0);
                followed = result.getData().getBooleanExtra("isFollow", false);
                collected = result.getData().getBooleanExtra("isCollect", false);
                liked = result.getData().getBooleanExtra("isLike", false);
                // The row is not changed here; message 0 asks handleMessage to apply the stored
                // counts.
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 刷新页面
     */
    private void refreshPosts() {
        // Paging restarts at the first page, and the server is asked for 10 posts per page.
        page = 1;
        // loadingDialog is a BaseFragment field; onFinish below closes it.
        loadingDialog = DialogUtil.showLoading(requireActivity(), null);

        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map map = new HashMap();
        map.put("page", page);
        map.put("pageSize", 10);
        if (!TextUtils.isEmpty(userId)) {
            // userId must be numeric, since Integer.valueOf throws NumberFormatException for
            // anything else.
            map.put("userId", Integer.valueOf(userId));
        }
        map.put("type", 2);
        RequestHelper.sendRequest(config, map, ApiConfig.accessToken, "/yindi/post", requireActivity(), tag);
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onResult(String response, String message) {
                if (!TextUtils.isEmpty(response)) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        String code = json.optString("code");
                        // Only a body whose code is the string "200" is used; any other code, or
                        // JSON that fails to parse, leaves the list as it was.
                        if (code.equals("200")) {
                            page++;
                            JSONObject content = json.optJSONObject("content");
                            if (content != null) {
                                total = content.optInt("total");
                                JSONArray data = content.optJSONArray("data");

                                // A new list is built on each refresh, so pages loaded earlier are
                                // dropped; replaceItems gives it to the adapter.
                                posts = new ArrayList();
                                if (data != null) {
                                    // Load-more stays on only when total is at least 10; for
                                    // example, a total of 7 fits on one page and turns it off.
                                    refreshLayout.setEnableLoadMore(total >= 10);

                                    if (data.length() > 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noListLayout.setVisibility(View.GONE);
                                        for (int i = 0; i < data.length(); i++) {
                                            PostListBaseBean bean = new PostListBaseBean();
                                            bean.setUserId(data.optJSONObject(i).optString("userId"));
                                            bean.setName(data.optJSONObject(i).optString("username"));
                                            bean.setHeadUrl(data.optJSONObject(i).optString("photo"));
                                            bean.setPostId(data.optJSONObject(i).optString("id"));
                                            bean.setTitle(data.optJSONObject(i).optString("title"));
                                            bean.setTime(data.optJSONObject(i).optString("releaseTime"));
                                            bean.setImageUrl(data.optJSONObject(i).optString("imgUrl"));
                                            bean.setGifts(data.optJSONObject(i).optInt("gifts"));
                                            bean.setLikes(data.optJSONObject(i).optInt("likes"));
                                            bean.setResponse(data.optJSONObject(i).optInt("response"));
                                            bean.setForwards(data.optJSONObject(i).optInt("forwards"));
                                            bean.setFollow(data.optJSONObject(i).optBoolean("isFollowed"));
                                            bean.setTags(data.optJSONObject(i).optJSONArray("tags"));
                                            bean.setAtUserList(data.optJSONObject(i).optJSONArray("atUserList"));
                                            bean.setBrowse(data.optJSONObject(i).optInt("pageview"));
                                            bean.setType(5);

                                            posts.add(bean);
                                        }
                                        adapter.replaceItems(posts);
                                    } else {
                                        recyclerView.setVisibility(View.GONE);
                                        noListLayout.setVisibility(View.VISIBLE);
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
                // When onResponse is called, the list is hidden and the empty placeholder shown,
                // after the base implementation runs.
                recyclerView.setVisibility(View.GONE);
                noListLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                // Closes the dialog opened at the start of refreshPosts.
                DialogUtil.dismiss(loadingDialog);
            }
        };
        config.callback = callback;
    }

    /**
     * 更新列表
     * 分页
     */
    private void loadMore() {
        // These locals shadow the fields, so the callback must write LikesFragment.this.page and
        // LikesFragment.this.total for paging to move on.
        int page = this.page;
        int pageCount;
        int total = this.total;
        // Ceiling division by a page size of 10: a total of 25 gives 25/10+1 = 3 pages, and a
        // total of 20 gives 2.
        if (total % 10 == 0) {
            pageCount = total / 10;
        } else {
            pageCount = total / 10 + 1;
        }
        LogUtil.d("CXC_onLoadMore", "当前页数=" + page + " 总页数=" + pageCount);

        // No request is made for one page or fewer, or when page is past pageCount; for example,
        // after page 3 of 3 loads, page is 4, so the footer just stops loading.
        if (pageCount > 1) {
            if (page <= pageCount) {
                // Clears any no-more-data state on the footer before the next page is requested.
                refreshLayout.resetNoMoreData();

                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map map = new HashMap();
                map.put("page", page);
                map.put("pageSize", 10);
                if (!TextUtils.isEmpty(userId)) {
                    map.put("userId", Integer.valueOf(userId));
                }
                map.put("type", 2);
                RequestHelper.sendRequest(config, map, ApiConfig.accessToken, "/yindi/post", requireActivity(), tag);
                RequestCallback callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String message) {
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject json = null;
                            try {
                                json = new JSONObject(response);
                                String code = json.optString("code");
                                if (code.equals("200")) {
                                    // Advances the field, not the local copy, so the next
                                    // load-more asks for the following page.
                                    LikesFragment.this.page++;
                                    JSONObject content = json.optJSONObject("content");
                                    if (content != null) {
                                        // total is refreshed from each page's response, so the
                                        // page count in the next loadMore follows the server's
                                        // latest figure.
                                        LikesFragment.this.total = content.optInt("total");
                                        JSONArray data = content.optJSONArray("data");

                                        if (data != null) {
                                            refreshLayout.setEnableLoadMore(LikesFragment.this.total >= 10);

                                            if (data.length() > 0) {
                                                recyclerView.setVisibility(View.VISIBLE);
                                                noListLayout.setVisibility(View.GONE);
                                                for (int i = 0; i < data.length(); i++) {
                                                    PostListBaseBean bean = new PostListBaseBean();
                                                    bean.setUserId(data.optJSONObject(i).optString("userId"));
                                                    bean.setName(data.optJSONObject(i).optString("username"));
                                                    bean.setHeadUrl(data.optJSONObject(i).optString("photo"));
                                                    bean.setPostId(data.optJSONObject(i).optString("id"));
                                                    bean.setTitle(data.optJSONObject(i).optString("title"));
                                                    bean.setTime(data.optJSONObject(i).optString("releaseTime"));
                                                    bean.setImageUrl(data.optJSONObject(i).optString("imgUrl"));
                                                    bean.setGifts(data.optJSONObject(i).optInt("gifts"));
                                                    bean.setLikes(data.optJSONObject(i).optInt("likes"));
                                                    bean.setResponse(data.optJSONObject(i).optInt("response"));
                                                    bean.setForwards(data.optJSONObject(i).optInt("forwards"));
                                                    bean.setFollow(data.optJSONObject(i).optBoolean("isFollowed"));
                                                    bean.setTags(data.optJSONObject(i).optJSONArray("tags"));
                                                    bean.setAtUserList(data.optJSONObject(i).optJSONArray("atUserList"));
                                                    bean.setBrowse(data.optJSONObject(i).optInt("pageview"));
                                                    bean.setType(5);

                                                    // Appends to the same list refreshPosts built, and
                                                    // refreshItems then receives the whole list.
                                                    posts.add(bean);
                                                }
                                                adapter.refreshItems(posts);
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
                        // Ends the footer's loading state after the request completes.
                        refreshLayout.finishLoadMore();
                    }
                };
                config.callback = callback;
            } else {
                refreshLayout.finishLoadMore();
            }
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onItemClick(View view, int position, String id) {
        // Saved so handleMessage knows which row to update when PostInfoActivity returns.
        this.position = position;
        Intent intent = new Intent(requireContext(), PostInfoActivity.class);
        // The post id goes to PostInfoActivity as the "id" extra, and the launcher sends the
        // result back to handleActivityResult.
        intent.putExtra("id", id);
        launcher.launch(intent);
    }

    @Override
    public void onItemLongClick(int position, String title) {

    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {

        // Message 0 is sent only by handleActivityResult.
        if (msg.what == 0) {

            LogUtil.d(tag, "==" + position);
            // The bounds check skips the update if the list changed between the tap and the
            // return; for example, position 12 after a refresh left 10 posts is ignored.
            if (position < posts.size() && posts.size() > 0) {
                ((PostListBaseBean) posts.get(position)).setLikes(likeCount);
                ((PostListBaseBean) posts.get(position)).setResponse(commentCount);
                ((PostListBaseBean) posts.get(position)).setGifts(giftCount);
                ((PostListBaseBean) posts.get(position)).setForwards(shareCount);
                // Only the tapped row is redrawn, with the four new counts.
                adapter.updateItemAt(posts, position);
            }
        }

        // Returning false passes the message on to the Handler's own handleMessage, which a plain
        // Handler leaves empty.
        return false;
    }

    // 上拉加载更多
    @Override
    public void onLoadMore(RefreshLayout layout) {
        // Called by the refresh layout when the footer starts loading; all paging logic is in
        // loadMore.
        loadMore();
    }
}
