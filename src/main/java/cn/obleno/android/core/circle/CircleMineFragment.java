/*
 * Shows the signed-in user's posts in a paged vertical list and the circles they have joined in a
 * horizontal strip. Both lists are filled from JSON responses to RequestHelper requests sent with
 * ApiConfig.accessToken. Once the view exists, views are looked up, both lists and the result
 * launcher are wired, and the first page of posts is fetched. Later pages come from the refresh
 * layout's load-more callback, and circles are fetched from onReload. The fields page, totalCount
 * and posts are shared by the first-page and next-page loaders. Tapping a post opens its detail
 * screen, whose returned counters are copied into fields and applied to the tapped row through a
 * Handler message.
 */
package cn.obleno.android.core.circle;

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
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CircleJoinAdapter;
import app.adapter.PostListAdapter;

import base.BaseFragment;

import cn.obleno.android.R;
import cn.obleno.android.bean.CircleJoinBean;
import cn.obleno.android.bean.PostListBaseBean;
import cn.obleno.android.core.post.PostInfoActivity;
import cn.obleno.android.core.report.ReportActivity;
import cn.obleno.android.utils.LogUtil;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import config.ApiConfig;

import dialog.ActionSheet;
import dialog.DialogUtil;

import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;

/**
 * The fragment is its own listener for post taps and long presses, circle taps, load-more and
 * Handler messages, so every callback reads and writes the same fields on this instance.
 */
public class CircleMineFragment extends BaseFragment implements PostListAdapter.OnItemClickListener,
        PostListAdapter.OnItemLongClickListener, CircleJoinAdapter.OnTabItemClickListener, OnLoadMoreListener, Handler.Callback {
    /**
     * Used as the tag for the requests and for the post adapter.
     */
    private final String logTag = "CXC_" + CircleMineFragment.class.getSimpleName();
    /**
     * posts is still null when initRecyclerViews builds the adapters. A successful first-page load
     * gives it a new list, and further pages append to that same list.
     */
    private List posts, circles;
    private PostListAdapter postAdapter;
    private CircleJoinAdapter circleAdapter;
    private RecyclerView postRecyclerView, circleRecyclerView;
    private SmartRefreshLayout refreshLayout;
    private AppCompatTextView emptyCircleText;
    private LinearLayout emptyListLayout;
    // 页数
    private int page, totalCount;
    /**
     * Created in initRecyclerViews with this fragment as its callback, so messages sent from
     * onPostResult end up in handleMessage.
     */
    private Handler handler;
    /**
     * Follow, collect and like states copied from the detail screen's result.
     */
    private boolean followed, collected, liked;
    /**
     * selectedIndex is the list position of the last tapped post, so returned counters can be
     * written back to that row. The counts are buffered here between onPostResult and
     * handleMessage.
     */
    private int selectedIndex = 0, commentCount, giftCount, likeCount, shareCount, collectCount;
    /**
     * Registered in initRecyclerViews. onItemClick needs it to be set before it can open a post.
     */
    ActivityResultLauncher<Intent> resultLauncher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the inherited rootView, which findViews searches for the child views.
        rootView = inflater.inflate(R.layout.fragment_circle_mine, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // findViews must run before initRecyclerViews, which uses the view fields. loadPosts runs
        // last because its callback touches the adapter and the views.
        super.onViewCreated(view, savedInstanceState);
        findViews();
        initRecyclerViews();
        loadPosts();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The footer drives paging: SmartRefreshLayout calls this when the user scrolls to the
        // bottom while load-more is enabled.
        loadMorePosts();
    }

    /**
     * Requests the page held in page, but only while it does not exceed the page count derived
     * from totalCount at 10 items per page. The new beans are appended to posts. Every branch that
     * sends no request ends the footer's loading state itself; otherwise onFinish ends it.
     */
    private void loadMorePosts() {
        int sum = page, total;
        // Rounds up to whole pages. For example, totalCount 25 gives 25 / 10 + 1 = 3 pages, while
        // totalCount 30 gives exactly 3.
        if (totalCount % 10 == 0) {
            total = totalCount / 10;
        } else {
            total = totalCount / 10 + 1;
        }
        LogUtil.d("CXC_onLoadMore", "当前页数=" + sum + " 总页数=" + total);
        // With one page or fewer, everything already came from loadPosts, so there is nothing to
        // fetch.
        if (total > 1) {
            if (sum <= total) {
                // Clears any earlier no-more-data state on the footer before another page is
                // fetched.
                refreshLayout.resetNoMoreData();
                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map<String, Object> hashMap = new HashMap<>();
                hashMap.put("page", sum);
                hashMap.put("pageSize", 10);
                hashMap.put("type", 7);
                // Same endpoint, page size and type value as loadPosts, so the appended page
                // continues the same list.
                RequestHelper.sendRequest(config, hashMap, ApiConfig.accessToken,
                        "/yindi/post", requireActivity(), logTag);
                // The response handlers are attached to the same config object that was passed to
                // sendRequest.
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String containerID, String content) {
                        // The first callback argument is the response body. An empty body is
                        // ignored, and page then stays unchanged.
                        if (!TextUtils.isEmpty(containerID)) {
                            try {
                                JSONObject object = new JSONObject(containerID);
                                // Only a response whose code field reads "200" is used. Any other
                                // code leaves page alone, so the next load-more asks for the same
                                // page again.
                                if (object.optString("code").equals("200")) {
                                    // page is advanced before the content is checked, so even a
                                    // "200" response without data moves on to the next page.
                                    page++;
                                    JSONObject contentObj = object.optJSONObject("content");
                                    if (contentObj != null) {
                                        totalCount = contentObj.optInt("total");
                                        JSONArray contentArray = contentObj.optJSONArray("data");
                                        if (contentArray != null) {
                                            // Load-more stays enabled only while the server
                                            // reports at least 10 posts in total.
                                            refreshLayout.setEnableLoadMore(totalCount >= 10);
                                            if (contentArray.length() > 0) {
                                                postRecyclerView.setVisibility(View.VISIBLE);
                                                emptyListLayout.setVisibility(View.GONE);
                                                for (int i = 0; i < contentArray.length(); i++) {
                                                    PostListBaseBean bean = new PostListBaseBean();
                                                    bean.setUserId(contentArray.optJSONObject(i).optString("userId"));
                                                    bean.setName(contentArray.optJSONObject(i).optString("username"));
                                                    bean.setHeadUrl(contentArray.optJSONObject(i).optString("photo"));
                                                    bean.setPostId(contentArray.optJSONObject(i).optString("id"));
                                                    bean.setTitle(contentArray.optJSONObject(i).optString("title"));
                                                    bean.setTime(contentArray.optJSONObject(i).optString("releaseTime"));
                                                    bean.setImageUrl(contentArray.optJSONObject(i).optString("imgUrl"));
                                                    bean.setGifts(contentArray.optJSONObject(i).optInt("gifts"));
                                                    bean.setLikes(contentArray.optJSONObject(i).optInt("likes"));
                                                    bean.setResponse(contentArray.optJSONObject(i).optInt("response"));
                                                    bean.setForwards(contentArray.optJSONObject(i).optInt("forwards"));
                                                    bean.setFollow(contentArray.optJSONObject(i).optBoolean("isFollowed"));
                                                    bean.setTags(contentArray.optJSONObject(i).optJSONArray("tags"));
                                                    bean.setAtUserList(contentArray.optJSONObject(i).optJSONArray("atUserList"));
                                                    bean.setBrowse(contentArray.optJSONObject(i).optInt("pageview"));
                                                    bean.setType(5);
                                                    posts.add(bean);
                                                }
                                                // The whole accumulated list is handed to the
                                                // adapter, not only the new page.
                                                postAdapter.replaceItems(posts);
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
                        // Runs after the result handlers, so the footer stops spinning whether the
                        // request succeeded or not.
                        refreshLayout.finishLoadMore();
                    }
                };
            } else {
                // page has gone past the last page, so the footer is simply stopped.
                refreshLayout.finishLoadMore();
            }
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * IDs come from fragment_circle_mine, which onCreateView inflated into rootView.
     */
    private void findViews() {
        emptyListLayout = rootView.findViewById(R.id.noList_circle_mine);
        emptyCircleText = rootView.findViewById(R.id.noCircle_circle_mine);
        refreshLayout = rootView.findViewById(R.id.refreshLayout_circle_mine);
        postRecyclerView = rootView.findViewById(R.id.recyclerView_circle_mine);
        circleRecyclerView = rootView.findViewById(R.id.recyclerCircle_circle_mine);
    }

    private void initRecyclerViews() {
        refreshLayout.setRefreshFooter(new ClassicsFooter(requireContext()));
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableAutoLoadMore(true);
        // Pull-to-refresh is switched off, so the footer is this layout's only job.
        refreshLayout.setEnableRefresh(false);
        // 动态列表
        postRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(),
                RecyclerView.VERTICAL, false));
        // Built with the current posts reference, which is still null at this point. Content
        // arrives later through refreshItems and replaceItems.
        postAdapter = new PostListAdapter(requireActivity(), posts, logTag);
        postRecyclerView.setItemAnimator(new DefaultItemAnimator());
        postRecyclerView.setAdapter(postAdapter);
        postAdapter.setOnItemClickListener(this);
        postAdapter.setOnItemLongClickListener(this);
        // 社区列表
        circleRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext(),
                RecyclerView.HORIZONTAL, false));
        // circles is likewise unset here; loadMyCircles supplies the data through setData.
        circleAdapter = new CircleJoinAdapter(requireContext(), circles);
        circleRecyclerView.setItemAnimator(new DefaultItemAnimator());
        circleRecyclerView.setAdapter(circleAdapter);
        circleAdapter.setOnTabItemClickListener(this);
        // The Handler constructor that takes only a callback uses the looper of the calling
        // thread, which here is the thread running onViewCreated.
        handler = new Handler(this);
        // Results from the post detail screen are routed to onPostResult.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onPostResult(result));
    }

    // The post detail screen hands back its updated counters and states
    private void onPostResult(ActivityResult result) {
        // Only result code 1 is handled. This is not Activity.RESULT_OK (-1), so the detail screen
        // must finish with exactly 1. Any missing extra falls back to 0 or false.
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
                // The row update is deferred to handleMessage, which reads the fields set just
                // above.
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Loads page 1 under a loading dialog. On success it replaces posts with a new list, and an
     * empty page swaps the list for the empty layout. onResponse shows that empty layout as well.
     */
    private void loadPosts() {
        // Resetting to 1 before the request means a successful response leaves page at 2, so the
        // first load-more asks for page 2.
        page = 1;
        loadingDialog = DialogUtil.showLoading(requireActivity(), null);
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("page", 1);
        hashMap.put("pageSize", 10);
        hashMap.put("type", 7);
        RequestHelper.sendRequest(config, hashMap, ApiConfig.accessToken,
                "/yindi/post", requireActivity(), logTag);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String containerID, String content) {
                if (!TextUtils.isEmpty(containerID)) {
                    try {
                        JSONObject object = new JSONObject(containerID);
                        if (object.optString("code").equals("200")) {
                            page++;
                            JSONObject contentObj = object.optJSONObject("content");
                            if (contentObj != null) {
                                totalCount = contentObj.optInt("total");
                                JSONArray contentArray = contentObj.optJSONArray("data");
                                // A new list is created for every successful response that has a
                                // content object, even if its data array is missing. Earlier items
                                // are dropped.
                                posts = new ArrayList<>();
                                if (contentArray != null) {
                                    // For example, a total of 7 keeps the footer disabled, because
                                    // everything fits on the first page.
                                    refreshLayout.setEnableLoadMore(totalCount >= 10);
                                    if (contentArray.length() > 0) {
                                        postRecyclerView.setVisibility(View.VISIBLE);
                                        emptyListLayout.setVisibility(View.GONE);
                                        for (int i = 0; i < contentArray.length(); i++) {
                                            PostListBaseBean bean = new PostListBaseBean();
                                            bean.setUserId(contentArray.optJSONObject(i).optString("userId"));
                                            bean.setName(contentArray.optJSONObject(i).optString("username"));
                                            bean.setHeadUrl(contentArray.optJSONObject(i).optString("photo"));
                                            bean.setPostId(contentArray.optJSONObject(i).optString("id"));
                                            bean.setTitle(contentArray.optJSONObject(i).optString("title"));
                                            bean.setTime(contentArray.optJSONObject(i).optString("releaseTime"));
                                            bean.setImageUrl(contentArray.optJSONObject(i).optString("imgUrl"));
                                            bean.setGifts(contentArray.optJSONObject(i).optInt("gifts"));
                                            bean.setLikes(contentArray.optJSONObject(i).optInt("likes"));
                                            bean.setResponse(contentArray.optJSONObject(i).optInt("response"));
                                            bean.setForwards(contentArray.optJSONObject(i).optInt("forwards"));
                                            bean.setFollow(contentArray.optJSONObject(i).optBoolean("isFollowed"));
                                            bean.setTags(contentArray.optJSONObject(i).optJSONArray("tags"));
                                            bean.setAtUserList(contentArray.optJSONObject(i).optJSONArray("atUserList"));
                                            bean.setBrowse(contentArray.optJSONObject(i).optInt("pageview"));
                                            bean.setType(5);
                                            posts.add(bean);
                                        }
                                        // refreshItems is given the new list, while loadMorePosts
                                        // uses replaceItems on the accumulated one.
                                        postAdapter.refreshItems(posts);
                                    } else {
                                        // A successful response with zero posts shows the empty
                                        // layout in place of the list.
                                        postRecyclerView.setVisibility(View.GONE);
                                        emptyListLayout.setVisibility(View.VISIBLE);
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
                // The superclass handling runs first; after that the list is hidden and the empty
                // layout is shown.
                super.onResponse(error);
                postRecyclerView.setVisibility(View.GONE);
                emptyListLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                // The dialog opened at the start of loadPosts is dismissed here, after the result
                // handlers have run.
                DialogUtil.dismiss(loadingDialog);
            }
        };
    }

    /**
     * Fetches the joined circles with no request parameters. Unlike loadPosts, it shows no loading
     * dialog and replaces circles only when the response has a data array.
     */
    private void loadMyCircles() {
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        RequestHelper.sendRequest(config, new HashMap<>(), ApiConfig.accessToken,
                "/yindi/community/queryMyCommunity", requireContext(), logTag);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String containerID, String content) {
                if (!TextUtils.isEmpty(containerID)) {
                    try {
                        JSONObject object = new JSONObject(containerID);
                        if (object.optString("code").equals("200")) {
                            JSONObject contentObj = object.optJSONObject("content");
                            if (contentObj != null) {
                                JSONArray contentArray = contentObj.optJSONArray("data");
                                if (contentArray != null) {
                                    circles = new ArrayList<>();
                                    // An empty array hides the strip and shows emptyCircleText,
                                    // with circles left as a new empty list.
                                    if (contentArray.length() > 0) {
                                        circleRecyclerView.setVisibility(View.VISIBLE);
                                        emptyCircleText.setVisibility(View.GONE);
                                        for (int i = 0; i < contentArray.length(); i++) {
                                            CircleJoinBean bean = new CircleJoinBean();
                                            bean.setId(contentArray.optJSONObject(i).optString("id"));
                                            bean.setTitle(contentArray.optJSONObject(i).optString("name"));
                                            bean.setImage(contentArray.optJSONObject(i).optString("imageUrl"));
                                            // This flag is what onTabItemClick later receives to
                                            // choose the circle screen.
                                            bean.setSpecialCommunity(contentArray.optJSONObject(i).optBoolean("isNewCommunity"));
                                            circles.add(bean);
                                        }
                                        circleAdapter.setData(circles);
                                    } else {
                                        circleRecyclerView.setVisibility(View.GONE);
                                        emptyCircleText.setVisibility(View.VISIBLE);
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

    @Override
    public void onItemClick(View view, int i, final String id) {
        // The position is remembered so that counters returned by the detail screen are written to
        // this row.
        selectedIndex = i;
        Intent intent = new Intent(requireContext(), PostInfoActivity.class);
        intent.putExtra("id", id);
        resultLauncher.launch(intent);
    }

    @Override
    public void onItemLongClick(int i, final String id) {
        // The sheet has a single entry. Picking it opens ReportActivity with code 1 and the
        // pressed post's id; no result is expected back.
        new ActionSheet(requireContext()).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("举报",
                ActionSheet.ButtonStyle.Red, new ActionSheet.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int which) {
                        Intent intent = new Intent(requireContext(), ReportActivity.class);
                        intent.putExtra("code", 1);
                        intent.putExtra("id", id);
                        startActivity(intent);
                    }
                }).show();
    }

    /**
     * 对外接口实现
     */

    @Override
    public boolean handleMessage(@NonNull Message message) {
        // Message 0 is the only one sent, from onPostResult. It copies likes, comments, gifts and
        // shares into the bean at selectedIndex.
        if (message.what == 0) {
            LogUtil.d(logTag, "==" + selectedIndex);
            // The bounds check skips the update if the list has changed so that selectedIndex no
            // longer points inside it. For example, index 4 with only 3 posts is skipped.
            if (selectedIndex < posts.size() && posts.size() > 0) {
                ((PostListBaseBean) posts.get(selectedIndex)).setLikes(likeCount);
                ((PostListBaseBean) posts.get(selectedIndex)).setResponse(commentCount);
                ((PostListBaseBean) posts.get(selectedIndex)).setGifts(giftCount);
                ((PostListBaseBean) posts.get(selectedIndex)).setForwards(shareCount);
                // Only the changed position is passed along with the list, rather than the whole
                // list being reset.
                postAdapter.updateItemAt(posts, selectedIndex);
            }
        }
        // Under the Handler.Callback contract, returning false lets the Handler's own
        // handleMessage run after this one.
        return false;
    }

    @Override
    public void onTabItemClick(View v, int index, String id, boolean isNewCircle) {
        Intent intent;
        // A circle flagged isNewCommunity in loadMyCircles opens ClassInfoSpecialActivity; every
        // other circle opens ClassInfoBaseActivity.
        if (isNewCircle) {
            intent = new Intent(requireContext(), ClassInfoSpecialActivity.class);
        } else {
            intent = new Intent(requireContext(), ClassInfoBaseActivity.class);
        }
        // The circle's id is passed under the key "userID", so the receiving screen must read it
        // under that name.
        intent.putExtra("userID", id);
        startActivity(intent);
    }

    @Override
    public void onReload() {
        // Within this fragment, the circle strip is filled only from here; onViewCreated loads
        // posts but not circles.
        loadMyCircles();
    }
}
