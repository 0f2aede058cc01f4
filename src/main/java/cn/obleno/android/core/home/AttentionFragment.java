package cn.obleno.android.core.home;

import androidx.activity.result.contract.ActivityResultContracts;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PostListAdapter;
import app.net.RequestCallback;
import app.net.RequestHelper;

import com.lzy.okgo.model.Response;

import cn.obleno.android.R;
import cn.obleno.android.bean.PostListBaseBean;
import cn.obleno.android.core.post.PostInfoActivity;
import cn.obleno.android.core.report.ReportActivity;
import cn.obleno.android.utils.LogUtil;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import base.BaseFragment;

import config.ApiConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


import dialog.ActionSheet;

/**
 * 关注Fragment
 */
public class AttentionFragment extends BaseFragment implements PostListAdapter.OnItemClickListener, PostListAdapter.OnItemLongClickListener, OnRefreshListener, OnLoadMoreListener, Handler.Callback, View.OnClickListener {
    private static final String TAG = "CXC_" + AttentionFragment.class.getSimpleName();
    private List postList;
    private PostListAdapter adapter;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;//刷新控件
    private AttentionBroadcast broadcastReceiver;
    private int page;
    private int totalCount;
    private int gifts;
    private int shares;
    private int likes;
    private int collects;
    private int comments;
    private boolean collected;
    private boolean liked;
    private int position = 0;
    private ActivityResultLauncher launcher;
    private LinearLayout noListLayout;//暂无数据
    private LinearLayout noIntentLayout;//网络无连接
    private int unreadCount;
    private LinearLayout updateLayout;//关注界面更新帖子
    private AppCompatTextView remindText;
    private Handler handler;


    /**
     * 帖子点赞、打赏、转发发生变化
     */
    private void handleActivityResult(ActivityResult result) {
        if (result.getResultCode() == 1) {
            if (result.getData() != null) {
                gifts = result.getData().getIntExtra("gifts", 0);
                shares = result.getData().getIntExtra("shares", 0);
                likes = result.getData().getIntExtra("likes", 0);
                collects = result.getData().getIntExtra("collects", 0);
                collected = result.getData().getBooleanExtra("isCollect", false);
                liked = result.getData().getBooleanExtra("isLike", false);
                comments = result.getData().getIntExtra("comments", 0);
                handler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_attention, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //界面初始化
        bindViews();
        //绑定帖子
        setupList();
        //刷新列表
        refreshPosts();

    }

    @Override
    public void onReload() {
        //获取关注红点
        loadUnreadCount();
    }

    /**
     * 接收刷新广播，界面刷新
     */
    public class AttentionBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "收到刷新消息");
            loadFirstPage();
        }
    }

    /**
     * 刷新帖子
     */
    private void refreshPosts() {
        page = 1;
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map map = new HashMap();
        map.put("page", 1);
        map.put("pageSize", 10);
        map.put("type", 6);
        RequestHelper.sendRequest(config, map, ApiConfig.accessToken, "/yindi/post", requireActivity(), TAG);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String data, String msg) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.optString("code").equals("200")) {
                            page++;
                            JSONObject contentJson = json.optJSONObject("content");
                            if (contentJson != null) {
                                updateLayout.setVisibility(View.GONE);
                                remindText.setVisibility(View.GONE);
                                totalCount = contentJson.optInt("total");
                                JSONArray data_array = contentJson.optJSONArray("data");
                                postList = new ArrayList();
                                if (data_array != null) {
                                    if (data_array.length() > 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noListLayout.setVisibility(View.GONE);
                                        noIntentLayout.setVisibility(View.GONE);
                                        for (int i = 0; i < data_array.length(); i++) {
                                            PostListBaseBean listBaseBean = new PostListBaseBean();
                                            listBaseBean.setUserId(data_array.optJSONObject(i).optString("userId"));
                                            listBaseBean.setName(data_array.optJSONObject(i).optString("username"));
                                            listBaseBean.setHeadUrl(data_array.optJSONObject(i).optString("photo"));
                                            listBaseBean.setPostId(data_array.optJSONObject(i).optString("id"));
                                            listBaseBean.setTitle(data_array.optJSONObject(i).optString("title"));
                                            listBaseBean.setTime(data_array.optJSONObject(i).optString("releaseTime"));
                                            listBaseBean.setImageUrl(data_array.optJSONObject(i).optString("imgUrl"));
                                            listBaseBean.setGifts(data_array.optJSONObject(i).optInt("gifts"));
                                            listBaseBean.setLikes(data_array.optJSONObject(i).optInt("likes"));
                                            listBaseBean.setResponse(data_array.optJSONObject(i).optInt("response"));
                                            listBaseBean.setForwards(data_array.optJSONObject(i).optInt("forwards"));
                                            listBaseBean.setTags(data_array.optJSONObject(i).optJSONArray("tags"));
                                            listBaseBean.setAtUserList(data_array.optJSONObject(i).optJSONArray("atUserList"));
                                            listBaseBean.setLike(data_array.optJSONObject(i).optBoolean("isLike", false));
                                            listBaseBean.setFollow(data_array.optJSONObject(i).optBoolean("isFollowed", false));
                                            listBaseBean.setBrowse(data_array.optJSONObject(i).optInt("pageview"));
                                            listBaseBean.setType(1);
                                            postList.add(listBaseBean);
                                        }
                                        adapter.replaceItems(postList);
                                    } else {
                                        recyclerView.setVisibility(View.GONE);
                                        noListLayout.setVisibility(View.VISIBLE);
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
                noListLayout.setVisibility(View.GONE);
                noIntentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                refreshLayout.finishRefresh();
            }
        };
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        noListLayout = rootView.findViewById(R.id.noList_attention);
        noIntentLayout = rootView.findViewById(R.id.layout_noIntent);
        updateLayout = rootView.findViewById(R.id.updata_attention);
        remindText = rootView.findViewById(R.id.remind_attention);
        refreshLayout = rootView.findViewById(R.id.refreshLayout_attention);
        recyclerView = rootView.findViewById(R.id.recyclerView_attention);
        handler = new Handler(this);
        updateLayout.setOnClickListener(this);
        if (broadcastReceiver != null) {
            requireActivity().unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = new AttentionBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ApiConfig.followAction);//刷新关注列表
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            requireActivity().registerReceiver(broadcastReceiver, intentFilter);
        }
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> handleActivityResult(result));
    }

    /**
     * 设置帖子列表
     */
    private void setupList() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(requireActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(requireActivity()));
        refreshLayout.setOnRefreshListener(AttentionFragment.this);//刷新监听
        refreshLayout.setOnLoadMoreListener(AttentionFragment.this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableAutoLoadMore(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false));
        adapter = new PostListAdapter(requireActivity(), postList, TAG);//绑定适配器
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(AttentionFragment.this);
        adapter.setOnItemLongClickListener(AttentionFragment.this);
    }

    /**
     * 加载更多帖子
     */
    private void loadMore() {
        int currentPage = page;
        int maxPage;
        if (totalCount % 10 == 0) {
            maxPage = totalCount / 10;
        } else {
            maxPage = totalCount / 10 + 1;
        }
        LogUtil.d("CXC_onLoadMore", "当前页数=" + currentPage + " 总页数=" + maxPage);
        if (currentPage <= maxPage) {
            RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
            Map map = new HashMap();
            map.put("page", currentPage);
            map.put("pageSize", 10);
            map.put("type", 6);
            RequestHelper.sendRequest(config, map, ApiConfig.accessToken, "/yindi/post", requireActivity(), TAG);
            config.callback = new RequestCallback() {
                @Override
                public void onResult(String data, String msg) {
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject json = new JSONObject(data);
                            String code = json.optString("code");
                            LogUtil.d(TAG, "success:" + code);
                            if (code.equals("200")) {
                                page++;
                                JSONObject contentJson = json.optJSONObject("content");
                                if (contentJson != null) {
                                    totalCount = contentJson.optInt("total");
                                    JSONArray data_array = contentJson.optJSONArray("data");
                                    if (data_array != null) {
                                        for (int i = 0; i < data_array.length(); i++) {
                                            PostListBaseBean listBaseBean = new PostListBaseBean();
                                            listBaseBean.setUserId(data_array.optJSONObject(i).optString("userId"));
                                            listBaseBean.setName(data_array.optJSONObject(i).optString("username"));
                                            listBaseBean.setHeadUrl(data_array.optJSONObject(i).optString("photo"));
                                            listBaseBean.setPostId(data_array.optJSONObject(i).optString("id"));
                                            listBaseBean.setTitle(data_array.optJSONObject(i).optString("title"));
                                            listBaseBean.setTime(data_array.optJSONObject(i).optString("releaseTime"));
                                            listBaseBean.setImageUrl(data_array.optJSONObject(i).optString("imgUrl"));
                                            listBaseBean.setGifts(data_array.optJSONObject(i).optInt("gifts"));
                                            listBaseBean.setLikes(data_array.optJSONObject(i).optInt("likes"));
                                            listBaseBean.setResponse(data_array.optJSONObject(i).optInt("response"));
                                            listBaseBean.setForwards(data_array.optJSONObject(i).optInt("forwards"));
                                            listBaseBean.setTags(data_array.optJSONObject(i).optJSONArray("tags"));
                                            listBaseBean.setAtUserList(data_array.optJSONObject(i).optJSONArray("atUserList"));
                                            listBaseBean.setLike(data_array.optJSONObject(i).optBoolean("isLike", false));
                                            listBaseBean.setFollow(data_array.optJSONObject(i).optBoolean("isFollowed", false));
                                            listBaseBean.setBrowse(data_array.optJSONObject(i).optInt("pageview"));
                                            listBaseBean.setType(1);
                                            postList.add(listBaseBean);
                                        }
                                        adapter.refreshItems(postList);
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
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadMore();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refreshPosts();
    }

    @Override
    public void onItemClick(View view, int position, String postId) {
        this.position = position;
        Intent intent = new Intent(requireActivity(), PostInfoActivity.class);
        intent.putExtra("id", postId);
        launcher.launch(intent);
    }

    @Override
    public void onItemLongClick(int position, String postId) {
        new ActionSheet(requireActivity())
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("举报", ActionSheet.ButtonStyle.Red, new ActionSheet.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int which) {
                        //跳转到举报界面
                        Intent intent = new Intent(requireActivity(), ReportActivity.class);
                        intent.putExtra("code", 1);
                        intent.putExtra("id", postId);
                        startActivity(intent);
                    }
                }).show();
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 0://展示帖子更新
                if (unreadCount > 0) {
                    showUpdateBar();
                    StringBuffer sb = new StringBuffer("更新了").append(unreadCount).append("条帖子");
                    remindText.setText(sb);
                }
                break;
            case 1://隐藏帖子更新文字
                recyclerView.scrollToPosition(0);
                hideRemind();
                break;
            case 2:
                LogUtil.d(TAG, "==" + position);
                if (position < postList.size() && postList.size() > 0) {
                    ((PostListBaseBean) postList.get(position)).setLikes(likes);
                    ((PostListBaseBean) postList.get(position)).setLike(!liked);
                    ((PostListBaseBean) postList.get(position)).setResponse(comments);
                    ((PostListBaseBean) postList.get(position)).setGifts(gifts);
                    ((PostListBaseBean) postList.get(position)).setForwards(shares);
                    adapter.updateItemAt(postList, position);
                }
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.updata_attention) {//帖子列表更新
            updateLayout.setVisibility(View.GONE);
            remindText.setVisibility(View.VISIBLE);
            loadFirstPage();
        }
    }

    /**
     * 加载第一页
     */
    private void loadFirstPage() {
        page = 1;
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map map = new HashMap();
        map.put("page", 1);
        map.put("pageSize", 10);
        map.put("type", 6);
        RequestHelper.sendRequest(config, map, ApiConfig.accessToken, "/yindi/post", requireActivity(), TAG);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String data, String msg) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.optString("code").equals("200")) {
                            page++;
                            JSONObject contentJson = json.optJSONObject("content");
                            if (contentJson != null) {
                                totalCount = contentJson.optInt("total");
                                JSONArray data_array = contentJson.optJSONArray("data");
                                postList = new ArrayList();
                                if (data_array != null) {
                                    if (data_array.length() > 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noListLayout.setVisibility(View.GONE);
                                        noIntentLayout.setVisibility(View.GONE);
                                        for (int i = 0; i < data_array.length(); i++) {
                                            PostListBaseBean listBaseBean = new PostListBaseBean();
                                            listBaseBean.setUserId(data_array.optJSONObject(i).optString("userId"));
                                            listBaseBean.setName(data_array.optJSONObject(i).optString("username"));
                                            listBaseBean.setHeadUrl(data_array.optJSONObject(i).optString("photo"));
                                            listBaseBean.setPostId(data_array.optJSONObject(i).optString("id"));
                                            listBaseBean.setTitle(data_array.optJSONObject(i).optString("title"));
                                            listBaseBean.setTime(data_array.optJSONObject(i).optString("releaseTime"));
                                            listBaseBean.setImageUrl(data_array.optJSONObject(i).optString("imgUrl"));
                                            listBaseBean.setGifts(data_array.optJSONObject(i).optInt("gifts"));
                                            listBaseBean.setLikes(data_array.optJSONObject(i).optInt("likes"));
                                            listBaseBean.setResponse(data_array.optJSONObject(i).optInt("response"));
                                            listBaseBean.setForwards(data_array.optJSONObject(i).optInt("forwards"));
                                            listBaseBean.setTags(data_array.optJSONObject(i).optJSONArray("tags"));
                                            listBaseBean.setAtUserList(data_array.optJSONObject(i).optJSONArray("atUserList"));
                                            listBaseBean.setLike(data_array.optJSONObject(i).optBoolean("isLike", false));
                                            listBaseBean.setFollow(data_array.optJSONObject(i).optBoolean("isFollowed", false));
                                            listBaseBean.setBrowse(data_array.optJSONObject(i).optInt("pageview"));
                                            listBaseBean.setType(1);
                                            postList.add(listBaseBean);
                                        }
                                        adapter.replaceItems(postList);
                                        handler.sendEmptyMessage(1);
                                    } else {
                                        recyclerView.setVisibility(View.GONE);
                                        noListLayout.setVisibility(View.VISIBLE);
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
                noListLayout.setVisibility(View.GONE);
                noIntentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {

            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requireActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * 获取关注未读帖数
     */
    private void loadUnreadCount() {
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map map = new HashMap();
        RequestHelper.sendRequest(config, map, ApiConfig.accessToken, "/yindi/post/unreadNum", requireActivity(), TAG);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String data, String msg) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        int code = json.optInt("code");
                        if (code == 200) {
                            JSONObject contentJson = json.optJSONObject("content");
                            if (contentJson != null) {
                                unreadCount = contentJson.optInt("data");
                                handler.sendEmptyMessage(0);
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
     * 展示动画加载界面更新帖子
     */
    private void showUpdateBar() {
        if (updateLayout.getVisibility() == View.GONE) {
            updateLayout.setVisibility(View.VISIBLE);
            updateLayout.setAlpha(0f);
            updateLayout.animate().alpha(1f).setDuration(500).setListener(null);
        }
    }

    /**
     * 隐藏展示动画界面
     */
    private void hideRemind() {
        if (updateLayout.getVisibility() == View.GONE) {
            float remindStartY = remindText.getY();
            float remindTranslateY = -remindText.getHeight();
            ObjectAnimator remindTextAnim = ObjectAnimator.ofFloat(remindText, "translationY", 0f, remindTranslateY);
            remindTextAnim.setDuration(500);
            remindTextAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    remindText.setVisibility(View.GONE);
                    remindText.setY(remindStartY);
                }
            });
            remindTextAnim.start();
        }
    }
}
