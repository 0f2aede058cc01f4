/*
 * Drives a tab that combines a grid of nine hot discussion tags, a search bar whose hint rotates
 * through server-supplied keywords, and a paged list of posts sorted by time or by popularity.
 * Start-up runs onViewCreated, which binds the views and then fetches the tags. A successful tag
 * reply posts message 0 to the handler, and that message loads the first page of posts and fills
 * the tag grid. Pull-to-refresh repeats this tag-then-posts chain, while reaching the list's end
 * calls loadMore, which appends further pages tracked by page and totalCount. Opening a post
 * records its row position, and the detail screen's result comes back through the launcher as
 * message 1, which patches that row in place.
 */
package cn.obleno.android.core.home;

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
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PostListAdapter;

import base.BaseFragment;

import cn.obleno.android.R;
import cn.obleno.android.bean.HotspotTalkBean;
import cn.obleno.android.bean.PostListBaseBean;
import cn.obleno.android.core.hotspot.MoreHotspotActivity;
import cn.obleno.android.core.hotspot.PostHotspotActivity;
import cn.obleno.android.core.post.PostInfoActivity;
import cn.obleno.android.core.report.ReportActivity;
import cn.obleno.android.core.search.SearchActivity;
import cn.obleno.android.utils.LogUtil;
import cn.obleno.android.utils.NumberUtils;
import cn.obleno.android.view.AutoTextView;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import config.ApiConfig;

import dialog.ActionSheet;
import dialog.DialogUtil;

import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net.RequestCallback;
import app.net.RequestHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import image.ImageOptions;

/**
 * @description 话题
 */
public class HotspotFragment extends BaseFragment implements Handler.Callback,
        OnLoadMoreListener, OnRefreshListener, PostListAdapter.OnItemClickListener,
        PostListAdapter.OnItemLongClickListener, View.OnClickListener {
    /**
     * Prefixes the simple class name; the same value is passed to the adapter, to every
     * RequestHelper call and to log output.
     */
    public final String tag = "CXC_" + HotspotFragment.class.getSimpleName();

    /**
     * Shared by refresh and load-more; refreshPosts, loadMore and loadHotTags each close its
     * gesture from their finish steps.
     */
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public PostListAdapter adapter;

    /**
     * Backing list of the post feed, null until the first successful refreshPosts; refreshPosts
     * replaces it with a new list, loadMore appends to it, and message 1 indexes into it by
     * clickedPosition.
     */
    public List postList;
    /**
     * Next page number to request: refreshPosts resets it to 1 and each successful post reply
     * increments it, so after a first page it holds 2.
     */
    public int page;
    public int sortMode = 0; //排序：0:时间 1:人气

    /**
     * Total post count from the last successful refresh; it decides whether load-more is enabled
     * and how many pages loadMore may request.
     */
    public int totalCount;

    /**
     * Adapter position of the post last opened, kept so the result coming back from
     * PostInfoActivity is written to the same row.
     */
    public int clickedPosition = 0;

    public LinearLayout searchLayout;
    public AutoTextView searchHistory;
    /**
     * Keyword currently shown in the search bar; handed to SearchActivity when the bar is tapped.
     */
    public String searchHint;
    /**
     * Rotation source for the search hint; it is only ever appended to, so once the first keyword
     * reply arrives its size stays above zero, which is what onVisible checks.
     */
    public final List keywords = new ArrayList<>();
    /**
     * Ever-growing counter; the rotation takes it modulo keywords.size() to pick the hint, so it
     * never has to be reset.
     */
    public int keywordIndex = 0;

    public LinearLayout hotspotLayout; //热议
    /**
     * The nine tag title slots, filled from hotspotList indices 0 to 8 in order.
     */
    public AppCompatTextView oneText, twoText, threeText, fourText,
            fiveText, sixText, sevenText, eightText, nineText;
    /**
     * Badge images paired one-to-one with the title slots; each shows an icon chosen from its
     * tag's sta value.
     */
    public AppCompatImageView oneImage, twoImage, threeImage, fourImage,
            fiveImage, sixImage, sevenImage, eightImage, nineImage;
    public LinearLayout moreLayout;
    public LinearLayout noIntentLayout; //无网络
    /**
     * Normal and pressed views for the time and popularity sort buttons; onClick shows exactly one
     * view of each pair to mark the active mode.
     */
    public LinearLayout newNormalLayout, newPressedLayout, hotNormalLayout, hotPressedLayout;

    /**
     * Hot tags parsed from the last successful tag reply; message 0 fills the grid only when it
     * holds exactly nine entries.
     */
    public List hotspotList;
    public Handler handler;
    /**
     * Opens PostInfoActivity and routes its result to handleResult.
     */
    public ActivityResultLauncher launcher;

    /**
     * Counters copied from the detail screen's result; message 1 writes gifts, likes, comments and
     * shares back to the clicked post.
     */
    public int gifts, likes, comments, shares, collects;
    /**
     * Flags from the same result; message 1 stores followed and liked negated on the list beans.
     */
    public boolean followed, collected, liked;

    /**
     * Binds every view from rootView, so it must run after onCreateView has set rootView; the tag
     * and post callbacks later use the refresh layout, layouts and handler created here.
     */
    public final void initViews() {
        searchLayout = rootView.findViewById(R.id.serach_hotspot);
        searchHistory = rootView.findViewById(R.id.searchHistory_hotspot);
        searchLayout.setOnClickListener(this);

        hotspotLayout = rootView.findViewById(R.id.hotspot_hotspot);
        oneText = rootView.findViewById(R.id.oneText_hotspot);
        twoText = rootView.findViewById(R.id.twoText_hotspot);
        threeText = rootView.findViewById(R.id.threeText_hotspot);
        fourText = rootView.findViewById(R.id.fourText_hotspot);
        fiveText = rootView.findViewById(R.id.fiveText_hotspot);
        sixText = rootView.findViewById(R.id.sixText_hotspot);
        sevenText = rootView.findViewById(R.id.sevenText_hotspot);
        eightText = rootView.findViewById(R.id.eightText_hotspot);
        nineText = rootView.findViewById(R.id.nineText_hotspot);
        oneImage = rootView.findViewById(R.id.oneImage_hotspot);
        twoImage = rootView.findViewById(R.id.twoImage_hotspot);
        threeImage = rootView.findViewById(R.id.threeImage_hotspot);
        fourImage = rootView.findViewById(R.id.fourImage_hotspot);
        fiveImage = rootView.findViewById(R.id.fiveImage_hotspot);
        sixImage = rootView.findViewById(R.id.sixImage_hotspot);
        sevenImage = rootView.findViewById(R.id.sevenImage_hotspot);
        eightImage = rootView.findViewById(R.id.eightImage_hotspot);
        nineImage = rootView.findViewById(R.id.nineImage_hotspot);
        moreLayout = rootView.findViewById(R.id.more_hotspot);
        noIntentLayout = rootView.findViewById(R.id.layout_noIntent);

        //排序切换
        newNormalLayout = rootView.findViewById(R.id.newNormal_hotspot);
        newPressedLayout = rootView.findViewById(R.id.newPressed_hotspot);
        hotNormalLayout = rootView.findViewById(R.id.hotNormal_hotspot);
        hotPressedLayout = rootView.findViewById(R.id.hotPressed_hotspot);

        refreshLayout = rootView.findViewById(R.id.refreshLayout_hotspot);
        // Header and footer give the pull-down refresh and pull-up load-more gestures their
        // indicators; both gestures call back into this fragment.
        refreshLayout.setRefreshHeader(new ClassicsHeader(requireActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(requireActivity()));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        // With auto load-more on, reaching the bottom triggers onLoadMore without an extra pull;
        // refreshPosts later decides whether load-more is allowed at all.
        refreshLayout.setEnableAutoLoadMore(true);

        recyclerView = rootView.findViewById(R.id.recyclerView_hotspot);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(),
                RecyclerView.VERTICAL, false));
        // postList is still null when the adapter is built; rows reach it later through
        // refreshItems and replaceItems.
        adapter = new PostListAdapter(requireActivity(), postList, tag);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);

        // This handler is created on the main thread in onViewCreated and sends messages 0 and 1
        // to handleMessage. It also carries the keyword rotation runnables, so onInvisible
        // clears both kinds of work.
        handler = new Handler(this);
        // The result callback runs handleResult, which acts only on result code 1 with data
        // attached.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> handleResult(result));
    }

    /**
     * Copies the detail screen's counters and flags into fields, then sends message 1 so the list
     * update happens in handleMessage.
     */
    private void handleResult(ActivityResult result) {
        // Result code 1 is required; Activity.RESULT_OK, which is -1, or a cancelled return with
        // 0, leaves the list untouched.
        if (result.getResultCode() == 1 && result.getData() != null) {
            // Absent extras fall back to 0 or false, so a result lacking a counter sets that
            // counter to 0 on the clicked post.
            gifts = result.getData().getIntExtra("gifts", 0);
            likes = result.getData().getIntExtra("likes", 0);
            comments = result.getData().getIntExtra("comments", 0);
            shares = result.getData().getIntExtra("shares", 0);
            collects = result.getData().getIntExtra("collects", 0);
            followed = result.getData().getBooleanExtra("isFollow", false);
            collected = result.getData().getBooleanExtra("isCollect", false);
            liked = result.getData().getBooleanExtra("isLike", false);
            // Message 1 reads the fields written above, so these assignments must stay before the
            // send.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Stores the row position before launching, because the returned result carries counters but
     * no position.
     */
    @Override
    public void onItemClick(View view, int position, String id) {
        clickedPosition = position;
        Intent intent = new Intent(requireContext(), PostInfoActivity.class);
        intent.putExtra("id", id);
        launcher.launch(intent);
    }

    /**
     * Long press offers a single report item; choosing it opens ReportActivity for this post id
     * with code 1, without waiting for a result.
     */
    @Override
    public void onItemLongClick(int position, String id) {
        new ActionSheet(requireActivity())
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("举报", ActionSheet.ButtonStyle.Red,
                        new ActionSheet.OnMenuItemClickListener() {
                            @Override
                            public void onMenuItemClick(int index) {
                                Intent intent = new Intent(requireActivity(), ReportActivity.class);
                                intent.putExtra("code", 1);
                                intent.putExtra("id", id);
                                startActivity(intent);
                            }
                        })
                .show();
    }

    /**
     * Message 0 arrives after a successful tag load and message 1 after a qualifying detail
     * result; any other what value falls through to the return.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == 0) {
            // Page one of the posts is reloaded every time tags arrive, so one pull-to-refresh
            // reloads both sections.
            refreshPosts(sortMode);
            searchLayout.setVisibility(View.VISIBLE);

            if (hotspotList != null) {
                // Exactly nine tags are needed because the grid reads indices 0 to 8 directly;
                // eight, ten or zero tags hide the grid instead.
                if (hotspotList.size() == 9) {
                    hotspotLayout.setVisibility(View.VISIBLE);

                    // The tag, more and sort click listeners are attached only in this branch, so
                    // until a nine-tag reply arrives those views do not react to taps.
                    oneText.setOnClickListener(this);
                    twoText.setOnClickListener(this);
                    threeText.setOnClickListener(this);
                    fourText.setOnClickListener(this);
                    fiveText.setOnClickListener(this);
                    sixText.setOnClickListener(this);
                    sevenText.setOnClickListener(this);
                    eightText.setOnClickListener(this);
                    nineText.setOnClickListener(this);
                    moreLayout.setOnClickListener(this);
                    newNormalLayout.setOnClickListener(this);
                    hotNormalLayout.setOnClickListener(this);

                    oneText.setText(((HotspotTalkBean)hotspotList.get(0)).getTitle());
                    twoText.setText(((HotspotTalkBean)hotspotList.get(1)).getTitle());
                    threeText.setText(((HotspotTalkBean)hotspotList.get(2)).getTitle());
                    fourText.setText(((HotspotTalkBean)hotspotList.get(3)).getTitle());
                    fiveText.setText(((HotspotTalkBean)hotspotList.get(4)).getTitle());
                    sixText.setText(((HotspotTalkBean)hotspotList.get(5)).getTitle());
                    sevenText.setText(((HotspotTalkBean)hotspotList.get(6)).getTitle());
                    eightText.setText(((HotspotTalkBean)hotspotList.get(7)).getTitle());
                    nineText.setText(((HotspotTalkBean)hotspotList.get(8)).getTitle());

                    // Each badge follows its tag's sta: 0 hides it while keeping its space, 1, 2
                    // and 3 pick one of three mipmap icons and show it, and any other value leaves
                    // the image as the previous load set it.
                    if (((HotspotTalkBean)hotspotList.get(0)).getSta() == 0) {
                        oneImage.setVisibility(View.INVISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(0)).getSta() == 1) {
                        oneImage.setBackgroundResource(R.mipmap.hotspot_new_img);
                        oneImage.setVisibility(View.VISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(0)).getSta() == 2) {
                        oneImage.setBackgroundResource(R.mipmap.hotspot_hot_img);
                        oneImage.setVisibility(View.VISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(0)).getSta() == 3) {
                        oneImage.setBackgroundResource(R.mipmap.hotspot_tui_img);
                        oneImage.setVisibility(View.VISIBLE);
                    }
                    if (((HotspotTalkBean)hotspotList.get(1)).getSta() == 0) {
                        twoImage.setVisibility(View.INVISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(1)).getSta() == 1) {
                        twoImage.setBackgroundResource(R.mipmap.hotspot_new_img);
                        twoImage.setVisibility(View.VISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(1)).getSta() == 2) {
                        twoImage.setBackgroundResource(R.mipmap.hotspot_hot_img);
                        twoImage.setVisibility(View.VISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(1)).getSta() == 3) {
                        twoImage.setBackgroundResource(R.mipmap.hotspot_tui_img);
                        twoImage.setVisibility(View.VISIBLE);
                    }
                    if (((HotspotTalkBean)hotspotList.get(2)).getSta() == 0) {
                        threeImage.setVisibility(View.INVISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(2)).getSta() == 1) {
                        threeImage.setBackgroundResource(R.mipmap.hotspot_new_img);
                        threeImage.setVisibility(View.VISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(2)).getSta() == 2) {
                        threeImage.setBackgroundResource(R.mipmap.hotspot_hot_img);
                        threeImage.setVisibility(View.VISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(2)).getSta() == 3) {
                        threeImage.setBackgroundResource(R.mipmap.hotspot_tui_img);
                        threeImage.setVisibility(View.VISIBLE);
                    }
                    if (((HotspotTalkBean)hotspotList.get(3)).getSta() == 0) {
                        fourImage.setVisibility(View.INVISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(3)).getSta() == 1) {
                        fourImage.setBackgroundResource(R.mipmap.hotspot_new_img);
                        fourImage.setVisibility(View.VISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(3)).getSta() == 2) {
                        fourImage.setBackgroundResource(R.mipmap.hotspot_hot_img);
                        fourImage.setVisibility(View.VISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(3)).getSta() == 3) {
                        fourImage.setBackgroundResource(R.mipmap.hotspot_tui_img);
                        fourImage.setVisibility(View.VISIBLE);
                    }
                    if (((HotspotTalkBean)hotspotList.get(4)).getSta() == 0) {
                        fiveImage.setVisibility(View.INVISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(4)).getSta() == 1) {
                        fiveImage.setBackgroundResource(R.mipmap.hotspot_new_img);
                        fiveImage.setVisibility(View.VISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(4)).getSta() == 2) {
                        fiveImage.setBackgroundResource(R.mipmap.hotspot_hot_img);
                        fiveImage.setVisibility(View.VISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(4)).getSta() == 3) {
                        fiveImage.setBackgroundResource(R.mipmap.hotspot_tui_img);
                        fiveImage.setVisibility(View.VISIBLE);
                    }
                    if (((HotspotTalkBean)hotspotList.get(5)).getSta() == 0) {
                        sixImage.setVisibility(View.INVISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(5)).getSta() == 1) {
                        sixImage.setBackgroundResource(R.mipmap.hotspot_new_img);
                        sixImage.setVisibility(View.VISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(5)).getSta() == 2) {
                        sixImage.setBackgroundResource(R.mipmap.hotspot_hot_img);
                        sixImage.setVisibility(View.VISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(5)).getSta() == 3) {
                        sixImage.setBackgroundResource(R.mipmap.hotspot_tui_img);
                        sixImage.setVisibility(View.VISIBLE);
                    }
                    if (((HotspotTalkBean)hotspotList.get(6)).getSta() == 0) {
                        sevenImage.setVisibility(View.INVISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(6)).getSta() == 1) {
                        sevenImage.setBackgroundResource(R.mipmap.hotspot_new_img);
                        sevenImage.setVisibility(View.VISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(6)).getSta() == 2) {
                        sevenImage.setBackgroundResource(R.mipmap.hotspot_hot_img);
                        sevenImage.setVisibility(View.VISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(6)).getSta() == 3) {
                        sevenImage.setBackgroundResource(R.mipmap.hotspot_tui_img);
                        sevenImage.setVisibility(View.VISIBLE);
                    }
                    if (((HotspotTalkBean)hotspotList.get(7)).getSta() == 0) {
                        eightImage.setVisibility(View.INVISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(7)).getSta() == 1) {
                        eightImage.setBackgroundResource(R.mipmap.hotspot_new_img);
                        eightImage.setVisibility(View.VISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(7)).getSta() == 2) {
                        eightImage.setBackgroundResource(R.mipmap.hotspot_hot_img);
                        eightImage.setVisibility(View.VISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(7)).getSta() == 3) {
                        eightImage.setBackgroundResource(R.mipmap.hotspot_tui_img);
                        eightImage.setVisibility(View.VISIBLE);
                    }
                    if (((HotspotTalkBean)hotspotList.get(8)).getSta() == 0) {
                        nineImage.setVisibility(View.INVISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(8)).getSta() == 1) {
                        nineImage.setBackgroundResource(R.mipmap.hotspot_new_img);
                        nineImage.setVisibility(View.VISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(8)).getSta() == 2) {
                        nineImage.setBackgroundResource(R.mipmap.hotspot_hot_img);
                        nineImage.setVisibility(View.VISIBLE);
                    }else if (((HotspotTalkBean)hotspotList.get(8)).getSta() == 3) {
                        nineImage.setBackgroundResource(R.mipmap.hotspot_tui_img);
                        nineImage.setVisibility(View.VISIBLE);
                    }
                }else {
                    // INVISIBLE keeps the grid's space in the layout, so the list below it does
                    // not move up.
                    hotspotLayout.setVisibility(View.INVISIBLE);
                }
            }
        }else if (msg.what == 1) {
            // Message 1 patches the clicked row in place instead of reloading the page.
            LogUtil.d(tag, "==" + clickedPosition);
            // The bounds check covers a list that has shrunk since the click, for example after a
            // refresh returned fewer posts; with clickedPosition 7 and five posts nothing changes.
            if (clickedPosition < postList.size()) {
                if (postList.size() > 0) {
                    ((PostListBaseBean)postList.get(clickedPosition)).setGifts(gifts);
                    ((PostListBaseBean)postList.get(clickedPosition)).setLikes(likes);
                    ((PostListBaseBean)postList.get(clickedPosition)).setResponse(comments);
                    ((PostListBaseBean)postList.get(clickedPosition)).setForwards(shares);
                    // The follow state belongs to the author, so every row whose userId equals the
                    // clicked post's userId gets the same value, the clicked row included.
                    for (int i = 0; i < postList.size(); i++) {
                        if (TextUtils.equals(((PostListBaseBean)postList.get(clickedPosition)).getUserId(),
                                ((PostListBaseBean)postList.get(i)).getUserId())) {
                            ((PostListBaseBean)postList.get(i)).setFollow(!followed);
                        }
                    }
                    ((PostListBaseBean)postList.get(clickedPosition)).setLike(!liked);
                    // The whole patched list is passed back to the adapter so the changed rows
                    // redraw.
                    adapter.resetItems(postList);
                }
            }
        }
        // Returning false lets the Handler's own handleMessage run too; this is a plain Handler,
        // so nothing further happens.
        return false;
    }

    /**
     * Requests page 1 with pageSize 10, the given sort mode and type 4; on a 200 reply totalCount
     * is read from content.total and the feed is rebuilt from content.data.
     */
    public final void refreshPosts(int mode) {
        // Resetting page first means any later loadMore counts from this new first page.
        page = 1;

        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map parmasMap = new HashMap<>();
        parmasMap.put("page", page);
        parmasMap.put("pageSize", 10);
        parmasMap.put("sortMode", mode);
        parmasMap.put("type", 4);
        RequestHelper.sendRequest(config, parmasMap, ApiConfig.accessToken,
                "/yindi/post", requireActivity(), tag);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String result, String extra) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The reply code is compared as the string "200"; any other code leaves
                        // page, totalCount and the list as they were.
                        if (jsonObject.optString("code").equals("200")) {
                            // page becomes 2, the page loadMore asks for next.
                            page++;

                            JSONObject contentObject = jsonObject.optJSONObject("content");
                            if (contentObject != null) {
                                totalCount = contentObject.optInt("total");
                                JSONArray jsonArray = contentObject.optJSONArray("data");

                                // A new list object replaces the previous feed on each successful
                                // reply, so later loadMore calls append to this latest first page.
                                postList = new ArrayList<PostListBaseBean>();

                                if (jsonArray != null) {
                                    // Load-more is enabled only when the server reports at least
                                    // one full page of ten; with total 10 it is enabled, but
                                    // loadMore then counts one page and stops without a request.
                                    refreshLayout.setEnableLoadMore(totalCount >= 10);
                                    if (jsonArray.length() > 0) {
                                        recyclerView.setVisibility(View.VISIBLE);

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            PostListBaseBean bean = new PostListBaseBean();
                                            bean.setUserId(jsonArray.optJSONObject(i).optString("userId"));
                                            bean.setName(jsonArray.optJSONObject(i).optString("username"));
                                            bean.setHeadUrl(jsonArray.optJSONObject(i).optString("photo"));
                                            bean.setPostId(jsonArray.optJSONObject(i).optString("id"));
                                            bean.setTitle(jsonArray.optJSONObject(i).optString("title"));
                                            bean.setTime(jsonArray.optJSONObject(i).optString("releaseTime"));
                                            bean.setImageUrl(jsonArray.optJSONObject(i).optString("imgUrl"));
                                            bean.setGifts(jsonArray.optJSONObject(i).optInt("gifts"));
                                            bean.setLikes(jsonArray.optJSONObject(i).optInt("likes"));
                                            bean.setResponse(jsonArray.optJSONObject(i).optInt("response"));
                                            bean.setForwards(jsonArray.optJSONObject(i).optInt("forwards"));
                                            bean.setTags(jsonArray.optJSONObject(i).optJSONArray("tags"));
                                            bean.setAtUserList(jsonArray.optJSONObject(i).optJSONArray("atUserList"));
                                            bean.setFollow(jsonArray.optJSONObject(i).optBoolean("isFollowed",
                                                    false));
                                            bean.setLike(jsonArray.optJSONObject(i).optBoolean("isLike",
                                                    false));
                                            bean.setBrowse(jsonArray.optJSONObject(i).optInt("pageview"));
                                            bean.setType(0);

                                            postList.add(bean);
                                        }

                                        adapter.refreshItems(postList);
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
                // Closes the pull gesture; loadHotTags' finish step does the same, since one
                // pull-to-refresh runs both requests.
                refreshLayout.finishRefresh();
            }
        };
    }

    /**
     * A pull reloads the tags first, and only their success posts message 0 that reloads the
     * posts, so a failed tag request leaves the post list unrefreshed.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadHotTags();
    }

    /**
     * Fetches the page stored in page for the given sort mode and appends its posts to the feed,
     * or ends the load-more gesture at once when every page has been loaded.
     */
    public final void loadMore(int mode) {
        int pages;
        int currentPage = page;
        // Ceiling division by the page size of 10: total 25 gives 2 + 1 = 3 pages, total 20 gives
        // exactly 2, and total 0 gives 0.
        if (totalCount % 10 == 0) {
            pages = totalCount / 10;
        }else {
            pages = (totalCount / 10) + 1;
        }
        LogUtil.d("CXC_onLoadMore", "当前页数=" + currentPage + " 总页数=" + pages);
        // Continuing the 25-post example: after a refresh page is 2, so pages 2 and 3 are fetched,
        // and at page 4 the else branch below finishes without a request.
        if (currentPage <= pages) {
            RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
            Map parmasMap = new HashMap<>();
            // currentPage is captured before the request, while page advances only when a 200
            // reply arrives, so a failed request asks for the same page on the next pull.
            parmasMap.put("page", currentPage);
            parmasMap.put("pageSize", 10);
            parmasMap.put("sortMode", mode);
            parmasMap.put("type", 4);
            RequestHelper.sendRequest(config, parmasMap, ApiConfig.accessToken,
                    "/yindi/post", requireActivity(), tag);
            config.callback = new RequestCallback() {
                @Override
                public void onResult(String result, String extra) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optString("code").equals("200")) {
                                page++;

                                JSONObject contentObject = jsonObject.optJSONObject("content");
                                if (contentObject != null) {
                                    JSONArray jsonArray = contentObject.optJSONArray("data");
                                    if (jsonArray != null) {

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            PostListBaseBean bean = new PostListBaseBean();
                                            bean.setUserId(jsonArray.optJSONObject(i).optString("userId"));
                                            bean.setName(jsonArray.optJSONObject(i).optString("username"));
                                            bean.setHeadUrl(jsonArray.optJSONObject(i).optString("photo"));
                                            bean.setPostId(jsonArray.optJSONObject(i).optString("id"));
                                            bean.setTitle(jsonArray.optJSONObject(i).optString("title"));
                                            bean.setTime(jsonArray.optJSONObject(i).optString("releaseTime"));
                                            bean.setImageUrl(jsonArray.optJSONObject(i).optString("imgUrl"));
                                            bean.setGifts(jsonArray.optJSONObject(i).optInt("gifts"));
                                            bean.setLikes(jsonArray.optJSONObject(i).optInt("likes"));
                                            bean.setResponse(jsonArray.optJSONObject(i).optInt("response"));
                                            bean.setForwards(jsonArray.optJSONObject(i).optInt("forwards"));
                                            bean.setTags(jsonArray.optJSONObject(i).optJSONArray("tags"));
                                            bean.setAtUserList(jsonArray.optJSONObject(i).optJSONArray("atUserList"));
                                            bean.setFollow(jsonArray.optJSONObject(i).optBoolean("isFollowed",
                                                    false));
                                            bean.setLike(jsonArray.optJSONObject(i).optBoolean("isLike",
                                                    false));
                                            bean.setBrowse(jsonArray.optJSONObject(i).optInt("pageview"));
                                            bean.setType(0);

                                            // Appends to the list refreshPosts built, so earlier
                                            // rows keep their positions and clickedPosition still
                                            // points at the same post.
                                            postList.add(bean);
                                        }

                                        // The adapter receives the whole grown list rather than
                                        // only the new page.
                                        adapter.replaceItems(postList);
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
        }else {
            // Ending the gesture here is needed because in this branch no request is sent, so no
            // finish step will end it.
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Uses the currently selected sort mode, so appended pages follow the order of the first page.
     */
    @Override
    public void onLoadMore(RefreshLayout refresh) {
        loadMore(sortMode);
    }

    /**
     * Shows a loading dialog and asks for nine hot tags; success rebuilds hotspotList and sends
     * message 0, an error response shows the no-network layout, and the finish step ends the
     * refresh and dismisses the dialog.
     */
    public final void loadHotTags() {
        // The dialog is kept in the inherited loadingDialog field so the finish step can dismiss
        // it.
        loadingDialog = DialogUtil.showLoading(requireActivity(), null);

        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map parmasMap = new HashMap<>();
        // pageSize 9 matches the nine grid slots that message 0 requires.
        parmasMap.put("pageSize", 9);
        RequestHelper.sendRequest(config, parmasMap, ApiConfig.accessToken,
                "/yindi/tag/hotTags", requireContext(), tag);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String result, String extra) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optInt accepts the code as a number or a numeric string; a code of 200
                        // hides the no-network layout before parsing.
                        if (jsonObject.optInt("code") == 200) {
                            noIntentLayout.setVisibility(View.GONE);

                            JSONArray jsonArray = jsonObject.optJSONArray("content");
                            // A fresh list replaces the old tags, so the grid reflects only the
                            // latest reply.
                            hotspotList = new ArrayList();

                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HotspotTalkBean bean = new HotspotTalkBean();
                                    bean.setId(jsonArray.optJSONObject(i).optInt("id"));
                                    bean.setSta(jsonArray.optJSONObject(i).optInt("type"));
                                    bean.setNumber(NumberUtils.getTenThousandOfANumber(
                                            jsonArray.optJSONObject(i).optInt("hot")));
                                    bean.setTitle(jsonArray.optJSONObject(i).optString("name"));

                                    hotspotList.add(bean);
                                }
                                // Message 0 is sent whenever content is an array, even an empty
                                // one; an empty array then hides the grid and still reloads the
                                // posts.
                                handler.sendEmptyMessage(0);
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
                noIntentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                // Closes the pull gesture and the dialog opened at the top of loadHotTags.
                refreshLayout.finishRefresh();
                DialogUtil.dismiss(loadingDialog);
            }
        };
    }

    /**
     * Fetches up to ten search keywords and, when any arrive, adds their titles to keywords and
     * starts the hint rotation on the handler.
     */
    public final void loadSearchKeywords() {
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map parmasMap = new HashMap<>();
        parmasMap.put("page", 1);
        parmasMap.put("pageSize", 10);
        RequestHelper.sendRequest(config, parmasMap, ApiConfig.accessToken,
                "/yindi/keyword/searchFind", requireActivity(), tag);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String result, String extra) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("code").equals("200")) {
                            JSONObject contentObject = jsonObject.optJSONObject("content");
                            if (contentObject != null) {
                                JSONArray contentArray = contentObject.optJSONArray("data");

                                if (contentArray != null && contentArray.length() > 0) {
                                    for (int i = 0; i < contentArray.length(); i++) {
                                        // Titles are appended to earlier ones rather than
                                        // replacing them; onVisible calls this method only while
                                        // the list is empty.
                                        keywords.add(contentArray.optJSONObject(i).optString(
                                                "title"));
                                    }
                                    // 启动自动轮换任务
                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Re-posting at the start keeps the three-second
                                                // cycle running even when a later step throws,
                                                // because the catch only logs.
                                                handler.postDelayed(this, 3000);
                                                searchHistory.next();
                                                // With three keywords and keywordIndex 4, 4 % 3 = 1
                                                // picks the second keyword; the modulo keeps any
                                                // count inside the list.
                                                searchHint = (String) keywords.get(keywordIndex % keywords.size());
                                                searchHistory.setText(searchHint);
                                                keywordIndex++;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    // A zero delay shows the first keyword on the next pass of the
                                    // main looper rather than after three seconds; the runnable
                                    // lives on the handler, so onInvisible stops it.
                                    handler.postDelayed(runnable, 0);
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
     * When keywords are already loaded the rotation restarts immediately from the current
     * keywordIndex; otherwise they are requested, and loadSearchKeywords starts the rotation
     * itself.
     */
    @Override
    public void onVisible() {
        if (keywords.size() > 0) {
            // 启动自动轮换任务
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        handler.postDelayed(this, 3000);
                        searchHistory.next();
                        searchHint = (String) keywords.get(keywordIndex % keywords.size());
                        searchHistory.setText(searchHint);
                        keywordIndex++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            handler.postDelayed(runnable, 0);
        }else {
            loadSearchKeywords();
        }
    }

    @Override
    public void onInvisible() {
        // A message 0 or 1 still queued at this moment is removed with the rotation and never
        // handled.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each of the nine tag slots opens PostHotspotActivity with the title currently displayed
        // in that slot as hotText.
        if (id == R.id.oneText_hotspot) {
            Intent intent = new Intent(requireContext(), PostHotspotActivity.class);
            intent.putExtra("hotText", oneText.getText().toString());
            startActivity(intent);
        }else if (id == R.id.twoText_hotspot) {
            Intent intent = new Intent(requireContext(), PostHotspotActivity.class);
            intent.putExtra("hotText", twoText.getText().toString());
            startActivity(intent);
        }else if (id == R.id.threeText_hotspot) {
            Intent intent = new Intent(requireContext(), PostHotspotActivity.class);
            intent.putExtra("hotText", threeText.getText().toString());
            startActivity(intent);
        }else if (id == R.id.fourText_hotspot) {
            Intent intent = new Intent(requireContext(), PostHotspotActivity.class);
            intent.putExtra("hotText", fourText.getText().toString());
            startActivity(intent);
        }else if (id == R.id.fiveText_hotspot) {
            Intent intent = new Intent(requireContext(), PostHotspotActivity.class);
            intent.putExtra("hotText", fiveText.getText().toString());
            startActivity(intent);
        }else if (id == R.id.sixText_hotspot) {
            Intent intent = new Intent(requireContext(), PostHotspotActivity.class);
            intent.putExtra("hotText", sixText.getText().toString());
            startActivity(intent);
        }else if (id == R.id.sevenText_hotspot) {
            Intent intent = new Intent(requireContext(), PostHotspotActivity.class);
            intent.putExtra("hotText", sevenText.getText().toString());
            startActivity(intent);
        }else if (id == R.id.eightText_hotspot) {
            Intent intent = new Intent(requireContext(), PostHotspotActivity.class);
            intent.putExtra("hotText", eightText.getText().toString());
            startActivity(intent);
        }else if (id == R.id.nineText_hotspot) {
            Intent intent = new Intent(requireContext(), PostHotspotActivity.class);
            intent.putExtra("hotText", nineText.getText().toString());
            startActivity(intent);
        }else if (id == R.id.more_hotspot) {
            ImageOptions.getInstance().startActivity(requireContext(), MoreHotspotActivity.class);
        }else if (id == R.id.serach_hotspot) {
            Intent intent = new Intent(requireActivity(), SearchActivity.class);
            // The hint is forwarded only once one has been shown, so before the first rotation
            // tick SearchActivity gets no searchHint extra.
            if (!TextUtils.isEmpty(searchHint)) {
                intent.putExtra("searchHint", searchHint);
            }
            startActivity(intent);
        }else if (id == R.id.newNormal_hotspot) {
            // Shows the pressed time view and the normal popularity view, the reverse of the
            // popularity branch below.
            newNormalLayout.setVisibility(View.GONE);
            newPressedLayout.setVisibility(View.VISIBLE);
            hotNormalLayout.setVisibility(View.VISIBLE);
            hotPressedLayout.setVisibility(View.GONE);

            sortMode = 0;
            // Switching sort resets page through refreshPosts, so later load-more pages follow the
            // new order; the scroll to the top is issued right after the request is sent.
            refreshPosts(sortMode);
            recyclerView.scrollToPosition(0);
        }else if (id == R.id.hotNormal_hotspot) {
            newNormalLayout.setVisibility(View.VISIBLE);
            newPressedLayout.setVisibility(View.GONE);
            hotNormalLayout.setVisibility(View.GONE);
            hotPressedLayout.setVisibility(View.VISIBLE);

            sortMode = 1;
            refreshPosts(sortMode);
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without attaching to the container, since the fragment manager adds the view
        // itself, and stores it in the inherited rootView that initViews searches.
        rootView = inflater.inflate(R.layout.fragment_hotspot, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must come first: the callbacks of loadHotTags use the handler, refreshLayout
        // and noIntentLayout that it creates.
        initViews();
        loadHotTags();
    }
}
