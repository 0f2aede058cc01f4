/*
 * Shows one community's profile page: its header details, a paged list of its posts, and actions
 * to join or leave the community, switch post ordering, open posts and delete or report them.
 * onCreate reads the community id, binds views and the list, then requests the community info.
 * That callback fills fields and posts message 0, and handleMessage then renders the header and
 * loads the first page of posts. Join, leave and post-result updates also reach the widgets
 * through numbered handler messages. Paging state (currentPage, totalCount, sortMode, postList) is
 * reset by loadPosts and advanced by loadMorePosts.
 */
package cn.obleno.android.core.circle;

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
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.bean.PostListBaseBean;
import cn.obleno.android.core.post.ImageActivity;
import cn.obleno.android.core.post.PostInfoActivity;
import cn.obleno.android.core.post.UpPostActivity;
import cn.obleno.android.core.report.ReportActivity;
import cn.obleno.android.core.search.SearchActivity;
import cn.obleno.android.utils.LogUtil;
import cn.obleno.android.utils.NumberUtils;
import cn.obleno.android.utils.ToastUtil;

import app.adapter.PostListAdapter;
import config.ApiConfig;
import dialog.ActionSheet;
import dialog.DialogUtil;
import image.ImageOptions;
import app.net.RequestCallback;
import app.net.RequestHelper;

import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, item-click, long-press, handler, refresh and load-more listener.
 * initViews and initRecyclerView register it with each widget, the handler and the adapter.
 */
public class ClassInfoBaseActivity extends BaseActivity
        implements View.OnClickListener, PostListAdapter.OnItemClickListener,
        PostListAdapter.OnItemLongClickListener, Handler.Callback,
        OnRefreshListener, OnLoadMoreListener {

    /**
     * Used as the log tag, and also handed to RequestHelper and to the adapter, so requests and
     * list logs share this label.
     */
    public final String TAG = "CXC_ClassInfoBaseActivity";
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public AppCompatImageView backBtt;
    public AppCompatImageView searchBtt;
    public AppCompatImageView bgImg;
    public AppCompatImageView headImg;
    public AppCompatTextView titleTv;
    public AppCompatTextView contentTv;
    public AppCompatTextView postNumTv;
    public AppCompatTextView joinNumTv;
    public AppCompatButton addHomeBtt;
    public AppCompatTextView jingPinTv;
    public AppCompatTextView huiFuTv;
    public AppCompatTextView faBuTv;
    public PostListAdapter postAdapter;
    /**
     * Raw list of PostListBaseBean items. It stays null until the first page loads, is replaced
     * with a new ArrayList on each first-page load, and is appended to by loadMorePosts. The
     * adapter is handed the current list on every update.
     */
    public List postList;
    public LinearLayout faBuLayout;
    /**
     * Created in initViews with this activity as callback, so sendEmptyMessage calls from network
     * callbacks end up in handleMessage on the thread that created it.
     */
    public Handler handler;
    public LinearLayout banGuiLayout;
    public LinearLayout gongYueLayout;
    public LinearLayout addSheZhangLayout;

    /**
     * Total post count of the community, taken from the "total" field of the community-info
     * response and shown in the header.
     */
    public int postCount;
    /**
     * Number of the next page to request. loadPosts sets it to 1 and then to 2 after a successful
     * first page, and each successful loadMorePosts adds one.
     */
    public int currentPage;
    /**
     * Total number of posts reported by the last post-list response. loadMorePosts derives the
     * page count from it.
     */
    public int totalCount;
    /**
     * The counters are copied from a finished post-detail screen. sortMode holds the selected
     * tab's ordering (1, 0 or 2) and is reused by refresh and load-more.
     */
    public int likes, collects, comments, shares, totalPages, sortMode;
    public String communityId, blurredBackgroundUrl, backgroundUrl, remark, headUrl, communityName;
    /**
     * The three ids point to special posts. Missing values read as 0 through optInt, and only
     * values above 0 show and enable their entries.
     */
    public int joinCount, recruitmentId, announcementId, introductionId;
    /**
     * isPresident decides whether the long-press menu offers deletion. isJoined sets the join
     * button's starting state.
     */
    public boolean isJoined, isPresident, isLiked, isCollected;
    /**
     * Position of the last post opened, so the returned counters can be written back to the same
     * row.
     */
    public int clickedPosition = 0;
    public int type = 0;// 0 hides the upload entry, 1 shows it
    /**
     * Registered in initViews, which runs during onCreate, before the activity starts, as the
     * activity result API requires.
     */
    public ActivityResultLauncher<Intent> activityLauncher;

    /**
     * Accepts only result code 1 with a data intent. Any other result, including a plain back
     * press that yields a different code, leaves the list untouched. The counters are stored in
     * fields, and message 3 applies comments and shares to the clicked row.
     */
    private void handleActivityResult(ActivityResult result) {
        if (result.getResultCode() == 1 && result.getData() != null) {
            likes = result.getData().getIntExtra("likes", 0);
            collects = result.getData().getIntExtra("collects", 0);
            isCollected = result.getData().getBooleanExtra("isCollect", false);
            isLiked = result.getData().getBooleanExtra("isLike", false);
            comments = result.getData().getIntExtra("comments", 0);
            shares = result.getData().getIntExtra("shares", 0);
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onItemClick(View v, int position, String id) {
        // The position must be saved before launching, because the result callback carries no
        // position of its own.
        clickedPosition = position;
        Intent salon = new Intent(this, PostInfoActivity.class);
        salon.putExtra("id", id);
        activityLauncher.launch(salon);
    }

    @Override
    public void onItemLongClick(int position, String id) {
        // Presidents get a sheet with delete and report entries, and everyone else gets report
        // only.
        if (isPresident) {
            ActionSheet dialog = new ActionSheet(this)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("删除", ActionSheet.ButtonStyle.Red, new ActionSheet.OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int index) {
                            // Deletion sends the post id together with the community id. On
                            // success the row is removed locally, with no reload.
                            RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                            Map params = new HashMap();
                            params.put("id", id);
                            params.put("communityId", communityId);
                            RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/postcontent/delete", ClassInfoBaseActivity.this, TAG);
                            config.callback = new RequestCallback() {
                                @Override
                                public void onResult(String result, String error) {
                                    if (!TextUtils.isEmpty(result)) {
                                        try {
                                            JSONObject obj = new JSONObject(result);
                                            String code = obj.optString("code");
                                            String message = obj.optString("message");
                                            // Code 200 removes the row from both the list and the
                                            // adapter at the long-pressed position. Code 403 shows
                                            // the server's message. Any other code, or an empty
                                            // result, is silently ignored.
                                            if (code.equals("200")) {
                                                postList.remove(position);
                                                postAdapter.removeItemAt(postList, position);
                                            } else if (code.equals("403")) {
                                                ToastUtil.shortMessage(ClassInfoBaseActivity.this, message);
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
                        public void onMenuItemClick(int index) {
                            Intent report = new Intent(ClassInfoBaseActivity.this, ReportActivity.class);
                            // Report screen extras: a fixed code 1 plus the post id, the same as
                            // in the non-president sheet below.
                            report.putExtra("code", 1);
                            report.putExtra("id", id);
                            ClassInfoBaseActivity.this.startActivity(report);
                        }
                    });
            dialog.show();
        } else {
            // Sheet for non-presidents, with only the report entry.
            ActionSheet dialog = new ActionSheet(this)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("举报", ActionSheet.ButtonStyle.Red, new ActionSheet.OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int index) {
                            Intent report = new Intent(ClassInfoBaseActivity.this, ReportActivity.class);
                            report.putExtra("code", 1);
                            report.putExtra("id", id);
                            ClassInfoBaseActivity.this.startActivity(report);
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Chooses what the join button does next. True sends a join request and false sends a leave
     * request. Handler cases 0, 1 and 2 keep it in step with the button's look.
     */
    public boolean canJoin = true;

    /**
     * Dispatches on msg.what: 0 renders the community header, 1 and 2 show the joined or
     * not-joined button, and 3 updates the clicked post's counters. Returning false also lets the
     * Handler's own handleMessage run.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Runs once the community info has arrived. The optional entries get click listeners
            // only when their id is above 0, so hidden entries never react.
            case 0:
                backBtt.setVisibility(View.VISIBLE);
                searchBtt.setVisibility(View.VISIBLE);
                addHomeBtt.setVisibility(View.VISIBLE);
                if (announcementId > 0) {
                    gongYueLayout.setVisibility(View.VISIBLE);
                    gongYueLayout.setOnClickListener(this);
                } else {
                    gongYueLayout.setVisibility(View.GONE);
                }
                if (recruitmentId > 0) {
                    addSheZhangLayout.setVisibility(View.VISIBLE);
                    addSheZhangLayout.setOnClickListener(this);
                } else {
                    addSheZhangLayout.setVisibility(View.GONE);
                }
                if (introductionId > 0) {
                    banGuiLayout.setVisibility(View.VISIBLE);
                    banGuiLayout.setOnClickListener(this);
                } else {
                    // Unlike the other two entries, a missing introduction is made INVISIBLE,
                    // which keeps its space in the layout, rather than GONE.
                    banGuiLayout.setVisibility(View.INVISIBLE);
                }
                // Any type other than 0 or 1 leaves the upload entry's visibility as the layout
                // defines it.
                if (type == 0) {
                    faBuLayout.setVisibility(View.INVISIBLE);
                } else if (type == 1) {
                    faBuLayout.setVisibility(View.VISIBLE);
                }
                bgImg.setOnClickListener(this);
                // Starts in ordering 1, which is the same value the faBu tab selects, and loads
                // the first page.
                sortMode = 1;
                loadPosts(1);
                titleTv.setText(communityName);
                // Counts are formatted by NumberUtils.getTenThousandOfANumber before display.
                postNumTv.setText("帖子  " + NumberUtils.getTenThousandOfANumber(postCount));
                joinNumTv.setText("加入  " + NumberUtils.getTenThousandOfANumber(joinCount));
                contentTv.setText(remark);
                // An empty head URL falls back to a default image set as the background instead of
                // loading through Glide.
                if (!TextUtils.isEmpty(headUrl)) {
                    Glide.with(getApplicationContext())
                            .load(headUrl)
                            .apply(ImageOptions.getInstance().getHeadOptions())
                            .into(headImg);
                } else {
                    headImg.setBackgroundResource(R.mipmap.head_defalts);
                }
                if (!TextUtils.isEmpty(backgroundUrl)) {
                    Glide.with(getApplicationContext())
                            .load(backgroundUrl)
                            .centerCrop()
                            .into(bgImg);
                } else {
                    bgImg.setBackgroundResource(R.mipmap.defalts_bg);
                }
                // The button's text and background reflect membership. canJoin is set to the
                // opposite, so the next tap leaves or joins accordingly.
                if (isJoined) {
                    canJoin = false;
                    addHomeBtt.setText("已加入");
                    addHomeBtt.setBackgroundResource(R.drawable.join_pressed);
                    addHomeBtt.setTextColor(getResources().getColor(R.color.deep));
                } else {
                    canJoin = true;
                    addHomeBtt.setText("加入");
                    addHomeBtt.setBackgroundResource(R.drawable.join_normal);
                    addHomeBtt.setTextColor(getResources().getColor(R.color.deep));
                }
                break;
            // Sent after a successful join request, and switches the button to the joined look.
            case 1:
                canJoin = false;
                addHomeBtt.setText("已加入");
                addHomeBtt.setBackgroundResource(R.drawable.join_pressed);
                addHomeBtt.setTextColor(getResources().getColor(R.color.deep));
                break;
            // Sent after a successful leave request, and restores the join look.
            case 2:
                canJoin = true;
                addHomeBtt.setText("加入");
                addHomeBtt.setBackgroundResource(R.drawable.join_normal);
                addHomeBtt.setTextColor(getResources().getColor(R.color.deep));
                break;
            // The bounds check skips the update if the list shrank after the post was opened, for
            // example through a refresh or deletion. With 5 items and clickedPosition 7, nothing
            // changes.
            case 3:
                LogUtil.d(TAG, "==" + clickedPosition);
                if (clickedPosition < postList.size() && postList.size() > 0) {
                    ((PostListBaseBean) postList.get(clickedPosition)).setResponse(comments);
                    ((PostListBaseBean) postList.get(clickedPosition)).setForwards(shares);
                    postAdapter.updateItemAt(postList, clickedPosition);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Pull-to-refresh clears the footer's no-more-data state and reloads page 1 in the current
     * ordering.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        refreshLayout.resetNoMoreData();
        loadPosts(sortMode);
    }

    /**
     * The page count is the ceiling of totalCount over a page size of 10. A total of 23 gives
     * 23/10 + 1 = 3 pages, and 20 gives 2. After the first load currentPage is 2, so pages 2 and 3
     * are fetched, then currentPage 4 exceeds 3 and the footer just stops.
     */
    public final void loadMorePosts(int sort) {
        int num = currentPage;
        int all = totalCount;
        if (all % 10 == 0) {
            totalPages = all / 10;
        } else {
            totalPages = (all / 10) + 1;
        }
        LogUtil.d("CXC_onLoadMore", "当前页数=" + num + " " + "总页数=" + totalPages);
        // With no first page yet (null list) or every page already fetched, no request is sent and
        // the load-more animation ends at once.
        if (postList != null && num <= totalPages) {
            refreshLayout.resetNoMoreData();
            RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
            Map params = new HashMap();
            params.put("page", num);
            params.put("pageSize", 10);
            // The community id is parsed to an int here, so a non-numeric id throws
            // NumberFormatException. The join, leave and delete requests send it as the raw
            // string.
            params.put("communityId", Integer.parseInt(communityId));
            params.put("sortMode", sort);
            params.put("type", 8);
            RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/post", ClassInfoBaseActivity.this, TAG);
            config.callback = new RequestCallback() {
                @Override
                public void onResult(String result, String error) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            String success = obj.optString("code");
                            LogUtil.d(TAG, "success:" + success);
                            if (success.equals("200")) {
                                // The page advances only on code 200, so a failed request asks for
                                // the same page next time.
                                currentPage++;
                                JSONObject content = obj.optJSONObject("content");
                                if (content != null) {
                                    totalCount = content.optInt("total");
                                    JSONArray array = content.optJSONArray("data");
                                    if (array != null) {
                                        // Load-more stays enabled only when the total is at least
                                        // one full page. A total of 7 disables it.
                                        refreshLayout.setEnableLoadMore(totalCount >= 10);
                                        for (int i = 0; i < array.length(); i++) {
                                            PostListBaseBean mModel = new PostListBaseBean();
                                            mModel.setUserId(array.optJSONObject(i).optString("userId"));
                                            mModel.setName(array.optJSONObject(i).optString("username"));
                                            mModel.setHeadUrl(array.optJSONObject(i).optString("photo"));
                                            mModel.setPostId(array.optJSONObject(i).optString("id"));
                                            mModel.setTitle(array.optJSONObject(i).optString("title"));
                                            mModel.setTime(array.optJSONObject(i).optString("releaseTime"));
                                            mModel.setImageUrl(array.optJSONObject(i).optString("imgUrl"));
                                            mModel.setGifts(array.optJSONObject(i).optInt("gifts"));
                                            mModel.setLikes(array.optJSONObject(i).optInt("likes"));
                                            mModel.setResponse(array.optJSONObject(i).optInt("response"));
                                            mModel.setForwards(array.optJSONObject(i).optInt("forwards"));
                                            mModel.setFollow(array.optJSONObject(i).optBoolean("isFollowed"));
                                            mModel.setTags(array.optJSONObject(i).optJSONArray("tags"));
                                            mModel.setAtUserList(array.optJSONObject(i).optJSONArray("atUserList"));
                                            mModel.setBrowse(array.optJSONObject(i).optInt("pageview"));
                                            // Every item parsed here and in loadPosts is tagged
                                            // with view type 4 for the adapter.
                                            mModel.setType(4);
                                            postList.add(mModel);
                                        }
                                        // Appended items are pushed by handing the whole list to
                                        // refreshItems, not just the new page.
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
                    // Always ends the load-more animation, whatever the result.
                    refreshLayout.finishLoadMore();
                }
            };
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Must run after initViews, because it uses refreshLayout and recyclerView. The adapter is
     * built around postList, which is still null here, until loadPosts replaces the items.
     */
    public final void initRecyclerView() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        // Auto load-more makes the footer call onLoadMore when the list is scrolled to its end.
        refreshLayout.setEnableAutoLoadMore(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        postAdapter = new PostListAdapter(this, postList, TAG);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(postAdapter);
        postAdapter.setOnItemClickListener(this);
        postAdapter.setOnItemLongClickListener(this);
    }

    /**
     * Loads page 1 in the given ordering and replaces the whole list. It is called for the first
     * load, for pull-to-refresh and for every tab switch.
     */
    public final void loadPosts(int sort) {
        // Resetting before the request means a later load-more continues from this ordering's page
        // 2, not from the previous ordering's position.
        currentPage = 1;
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map params = new HashMap();
        params.put("page", 1);
        params.put("pageSize", 10);
        params.put("communityId", Integer.parseInt(communityId));
        params.put("sortMode", sort);
        params.put("type", 8);
        RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/post", ClassInfoBaseActivity.this, TAG);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String result, String error) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String success = obj.optString("code");
                        if (success.equals("200")) {
                            currentPage++;
                            JSONObject content = obj.optJSONObject("content");
                            if (content != null) {
                                totalCount = content.optInt("total");
                                JSONArray array = content.optJSONArray("data");
                                // A fresh list replaces the old one, so earlier pages and earlier
                                // orderings are dropped.
                                postList = new ArrayList();
                                if (array != null) {
                                    refreshLayout.setEnableLoadMore(totalCount >= 10);
                                    for (int i = 0; i < array.length(); i++) {
                                        PostListBaseBean mModel = new PostListBaseBean();
                                        mModel.setUserId(array.optJSONObject(i).optString("userId"));
                                        mModel.setName(array.optJSONObject(i).optString("username"));
                                        mModel.setHeadUrl(array.optJSONObject(i).optString("photo"));
                                        mModel.setPostId(array.optJSONObject(i).optString("id"));
                                        mModel.setTitle(array.optJSONObject(i).optString("title"));
                                        mModel.setTime(array.optJSONObject(i).optString("releaseTime"));
                                        mModel.setImageUrl(array.optJSONObject(i).optString("imgUrl"));
                                        mModel.setGifts(array.optJSONObject(i).optInt("gifts"));
                                        mModel.setLikes(array.optJSONObject(i).optInt("likes"));
                                        mModel.setResponse(array.optJSONObject(i).optInt("response"));
                                        mModel.setForwards(array.optJSONObject(i).optInt("forwards"));
                                        mModel.setFollow(array.optJSONObject(i).optBoolean("isFollowed"));
                                        mModel.setTags(array.optJSONObject(i).optJSONArray("tags"));
                                        mModel.setAtUserList(array.optJSONObject(i).optJSONArray("atUserList"));
                                        mModel.setBrowse(array.optJSONObject(i).optInt("pageview"));
                                        mModel.setType(4);
                                        postList.add(mModel);
                                    }
                                    // replaceItems swaps the adapter's whole content, unlike
                                    // refreshItems used for appended pages.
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
                // Ends the refresh animation even when the load came from a tab or the initial
                // header render rather than a pull.
                refreshLayout.finishRefresh();
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The join button toggles membership. canJoin true calls the insert endpoint and false the
        // delete endpoint. The button only changes through handler messages 1 or 2, after a code
        // 200 reply.
        if (v.getId() == R.id.addHome_class_base_info) {
            if (canJoin) {
                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map params = new HashMap();
                params.put("communityId", communityId);
                RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/communitySet/insertCommunitySet", ClassInfoBaseActivity.this, TAG);
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String result, String error) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject obj = new JSONObject(result);
                                String success = obj.optString("code");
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

                    }
                };

            } else {
                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map params = new HashMap();
                params.put("communityId", communityId);
                RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/communitySet/deleteCommunitySet", ClassInfoBaseActivity.this, TAG);
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String result, String error) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject obj = new JSONObject(result);
                                String success = obj.optString("code");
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

                    }
                };

            }
        } else if (v.getId() == R.id.faBu_class_base_info) {
            // Selecting a tab highlights it, resets the other two, reloads page 1 with its
            // ordering and scrolls to the top. This tab uses ordering 1.
            faBuTv.setBackgroundResource(R.mipmap.circle_info_base_left_pressed);
            faBuTv.setTextColor(getResources().getColor(R.color.white));
            huiFuTv.setBackgroundResource(R.mipmap.circle_info_base_center_normal);
            huiFuTv.setTextColor(getResources().getColor(R.color.deep));
            jingPinTv.setBackgroundResource(R.mipmap.circle_info_base_right_normal);
            jingPinTv.setTextColor(getResources().getColor(R.color.deep));
            sortMode = 1;
            loadPosts(sortMode);
            recyclerView.scrollToPosition(0);
        } else if (v.getId() == R.id.huiFu_class_base_info) {
            // This tab uses ordering 0.
            faBuTv.setBackgroundResource(R.mipmap.circle_info_base_left_normal);
            faBuTv.setTextColor(getResources().getColor(R.color.deep));
            huiFuTv.setBackgroundResource(R.mipmap.circle_info_base_center_pressed);
            huiFuTv.setTextColor(getResources().getColor(R.color.white));
            jingPinTv.setBackgroundResource(R.mipmap.circle_info_base_right_normal);
            jingPinTv.setTextColor(getResources().getColor(R.color.deep));
            sortMode = 0;
            loadPosts(sortMode);
            recyclerView.scrollToPosition(0);
        } else if (v.getId() == R.id.jingPin_class_base_info) {
            // This tab uses ordering 2.
            faBuTv.setBackgroundResource(R.mipmap.circle_info_base_left_normal);
            faBuTv.setTextColor(getResources().getColor(R.color.deep));
            huiFuTv.setBackgroundResource(R.mipmap.circle_info_base_center_normal);
            huiFuTv.setTextColor(getResources().getColor(R.color.deep));
            jingPinTv.setBackgroundResource(R.mipmap.circle_info_base_right_pressed);
            jingPinTv.setTextColor(getResources().getColor(R.color.white));
            sortMode = 2;
            loadPosts(sortMode);
            recyclerView.scrollToPosition(0);
        } else if (v.getId() == R.id.back_class_base_info) {
            finish();
        } else if (v.getId() == R.id.search_class_base_info) {
            // Search is opened through the ImageOptions helper's startActivity rather than a local
            // Intent.
            ImageOptions.getInstance().startActivity(this, SearchActivity.class);
        } else if (v.getId() == R.id.bg_class_base_info) {
            // Tapping the background opens the blurred background URL, not the sharp one, in
            // ImageActivity with watermark extras. Nothing happens when the URL is empty.
            if (!TextUtils.isEmpty(blurredBackgroundUrl)) {
                Intent intent = new Intent(ClassInfoBaseActivity.this, ImageActivity.class);
                intent.putExtra("url", blurredBackgroundUrl);
                intent.putExtra("watermark", "");
                intent.putExtra("isWatermark", true);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.addSheZhang_class_base_info) {
            // The recruitment post opens with the community id and the banzhu flag. The
            // introduction and announcement posts below pass only their id.
            if (recruitmentId > 0) {
                Intent intent = new Intent(this, PostInfoActivity.class);
                intent.putExtra("id", "" + recruitmentId);
                intent.putExtra("communityId", communityId);
                intent.putExtra("banzhu", true);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.banGui_class_base_info) {
            if (introductionId > 0) {
                Intent intent = new Intent(this, PostInfoActivity.class);
                intent.putExtra("id", "" + introductionId);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.gongYue_class_base_info) {
            if (announcementId > 0) {
                Intent intent = new Intent(this, PostInfoActivity.class);
                intent.putExtra("id", "" + announcementId);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.upData_class_base_info) {
            // The upload entry opens the post editor for this community.
            Intent intent = new Intent(this, UpPostActivity.class);
            intent.putExtra("communityId", communityId);
            startActivity(intent);
        }
    }

    /**
     * Order matters: the community id must be read before any request, initViews must create the
     * views, handler and launcher before initRecyclerView uses them, and loadCommunityInfo comes
     * last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_base_info);
        // The community id arrives under the "userID" extra. It stays null if that extra is
        // absent.
        communityId = getIntent().getStringExtra("userID");
        initViews();
        initRecyclerView();
        loadCommunityInfo();
    }

    /**
     * Shows a loading dialog that onFinish dismisses, then fetches the community details. Only a
     * code 200 reply with both content and data objects fills the fields and triggers the header
     * render.
     */
    public final void loadCommunityInfo() {
        loadingDialog = DialogUtil.createLoading(this, null);
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map params = new HashMap();
        params.put("id", communityId);
        RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/community/getTypesClear", ClassInfoBaseActivity.this, TAG);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String result, String error) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String code = obj.optString("code");
                        if (code.equals("200")) {
                            JSONObject object = obj.optJSONObject("content");
                            if (object != null) {
                                // The post count comes from content.total, while every other field
                                // is read from the nested data object.
                                postCount = object.optInt("total");
                                JSONObject content = object.optJSONObject("data");
                                if (content != null) {
                                    backgroundUrl = content.optString("backGroundUrl");
                                    blurredBackgroundUrl = content.optString("backGroundBlowUrl");
                                    headUrl = content.optString("imageUrl");
                                    isJoined = content.optBoolean("isJoin");
                                    communityName = content.optString("name");
                                    remark = content.optString("remark");
                                    // optInt returns 0 for missing ids, which handleMessage case 0
                                    // treats as absent and hides.
                                    announcementId = content.optInt("announcement");
                                    introductionId = content.optInt("introduction");
                                    recruitmentId = content.optInt("recruitment");
                                    isPresident = content.optBoolean("president");
                                    type = content.optInt("type");
                                    joinCount = content.optInt("followUsers");
                                    // Message 0 is sent only when the data object exists, so on
                                    // any failure the header and post list are never loaded.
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
                DialogUtil.dismissLoading(loadingDialog);
            }
        };
    }

    /**
     * Binds every view and attaches listeners to the fixed controls. The optional entries and the
     * background image get listeners later, in handler case 0. faBuLayout is the upload view, not
     * the faBu tab.
     */
    public final void initViews() {
        refreshLayout = findViewById(R.id.refreshLayout_class_base_info);
        recyclerView = findViewById(R.id.recyclerView_class_base_info);
        faBuLayout = findViewById(R.id.upData_class_base_info);
        bgImg = findViewById(R.id.bg_class_base_info);
        backBtt = findViewById(R.id.back_class_base_info);
        searchBtt = findViewById(R.id.search_class_base_info);
        headImg = findViewById(R.id.head_class_base_info);
        titleTv = findViewById(R.id.title_class_base_info);
        contentTv = findViewById(R.id.content_class_base_info);
        postNumTv = findViewById(R.id.postNumber_class_base_info);
        joinNumTv = findViewById(R.id.joinNumber_class_base_info);
        addHomeBtt = findViewById(R.id.addHome_class_base_info);
        jingPinTv = findViewById(R.id.jingPin_class_base_info);
        huiFuTv = findViewById(R.id.huiFu_class_base_info);
        faBuTv = findViewById(R.id.faBu_class_base_info);
        banGuiLayout = findViewById(R.id.banGui_class_base_info);
        gongYueLayout = findViewById(R.id.gongYue_class_base_info);
        addSheZhangLayout = findViewById(R.id.addSheZhang_class_base_info);
        backBtt.setOnClickListener(this);
        searchBtt.setOnClickListener(this);
        addHomeBtt.setOnClickListener(this);
        jingPinTv.setOnClickListener(this);
        huiFuTv.setOnClickListener(this);
        faBuTv.setOnClickListener(this);
        faBuLayout.setOnClickListener(this);
        // The handler must exist before any request callback calls sendEmptyMessage.
        handler = new Handler(this);
        // Post-detail results come back through handleActivityResult.
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> handleActivityResult(result));
    }

    /**
     * Fetches the next page in the current ordering, and loadMorePosts ends the footer animation
     * itself.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        loadMorePosts(sortMode);
    }
}
