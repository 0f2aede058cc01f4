/*
 * Shows a paged list of messages in one category, chosen by the "type" intent extra, and acts on
 * taps. loadFirstPage queries page 1 and replaces the list; SmartRefreshLayout's load-more then
 * calls loadMore, which queries the page held in the page field and appends to the same messages
 * list. The page, total and messages fields are shared by these callbacks, and each successful
 * query bumps page. Tapping an item sends an update for its id, marks it read and opens a post, a
 * show page or a detail screen by item type; the clear button marks every loaded item read.
 */
package cn.obleno.android.core.mine.message;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MessageAdapter;
import app.net.RequestCallback;
import app.net.RequestHelper;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.bean.MessageBean;
import cn.obleno.android.core.post.PostInfoActivity;
import cn.obleno.android.core.show.ShowPageMineActivity;
import cn.obleno.android.core.show.ShowPageOtherActivity;
import cn.obleno.android.utils.LogUtil;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.ApiConfig;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


import dialog.DialogUtil;

public class MessageActivity extends BaseActivity implements View.OnClickListener, OnLoadMoreListener, MessageAdapter.OnItemClickListener, Handler.Callback, MessageAdapter.OnItemLongClickListener {

    /**
     * Log tag, also handed to each RequestHelper.sendRequest call made here.
     */
    public final String TAG = "CXC_MessageActivity";

    public ImageView backButton;
    public TextView titleView;
    public ImageView clearButton;
    public LinearLayout noListLayout;
    public LinearLayout noIntentLayout;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;

    /**
     * Message category from the intent; it is sent with every query and with the clear request,
     * and it picks the title in handleMessage.
     */
    public int type;
    /**
     * Item count reported by the server, refreshed on each successful query; loadMore derives
     * totalPages from it.
     */
    public int total;
    public int totalPages;
    /**
     * Next page to request: set to 1 before the first query and incremented after each successful
     * response, so once page 1 has loaded it holds 2.
     */
    public int page;

    public Handler handler;
    /**
     * Raw list shared with the adapter; the first successful query creates it and loadMore then
     * grows it in place.
     */
    public List messages;
    public MessageAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Defaults to 4 when the extra is absent, which handleMessage maps to the system-message
        // title.
        type = getIntent().getIntExtra("type", 4);
        initView();
        loadFirstPage();
    }

    public final void initView() {

        backButton = findViewById(R.id.back_message);
        titleView = findViewById(R.id.title_message);
        clearButton = findViewById(R.id.clear_message);
        noListLayout = findViewById(R.id.noList_message);
        noIntentLayout = findViewById(R.id.layout_noIntent);
        refreshLayout = findViewById(R.id.refreshLayout_message);
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        // Only pull-up load-more is enabled; pull-to-refresh is off, so the list is rebuilt only
        // by loadFirstPage.
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableRefresh(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView = findViewById(R.id.recyclerView_message);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts from the messages field as it stands before any query; rows arrive
        // later through replaceItems and setItems.
        adapter = new MessageAdapter(this, messages);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);

        // Posting message 0 makes handleMessage set the title on this thread's looper after
        // initView returns.
        handler = new Handler(this);
        handler.sendEmptyMessage(0);

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only what == 0 is handled; it maps type 1 to 4 to a title and leaves the title unchanged
        // for any other type.
        switch (msg.what) {
            case 0:
                switch (type) {
                    case 1:
                        titleView.setText("评论/@");
                        break;
                    case 2:
                        titleView.setText("赞/收藏");
                        break;
                    case 3:
                        titleView.setText("礼物");
                        break;
                    case 4:
                        titleView.setText("系统消息");
                        break;
                }
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which adds nothing for
        // a plain Handler.
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_message) {
            finish();
        } else if (id == R.id.clear_message) {
            // Only the type is sent, so the server update covers the whole category, while locally
            // just the items already loaded are flagged read.
            loadingDialog = DialogUtil.show(this, null);
            RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
            Map<String, Object> map = new HashMap<>();
            map.put("type", type);
            RequestHelper.sendRequest(config, map, ApiConfig.accessToken, "/yindi/messageList/update", this, TAG);
            config.callback = new RequestCallback() {
                @Override
                public void onResult(String result, String token) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code");
                            // An empty body or any code other than "200" leaves the list and its
                            // read flags unchanged.
                            if (code.equals("200")) {
                                if (messages != null && messages.size() > 0) {
                                    for (int j = 0; j < messages.size(); j++) {
                                        ((MessageBean) messages.get(j)).setRead(true);
                                        adapter.replaceItems(messages);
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
                    // Dismissing here rather than in onResult keeps the dialog from staying up
                    // when the result is empty or not 200.
                    DialogUtil.dismiss(loadingDialog);

                }
            };
        }
    }


    /**
     * Loads page 1 with a page size of 15 and rebuilds messages from scratch, so calling it again
     * drops any appended pages. page is reset before the request so the success path leaves it at
     * 2 for the first load-more.
     */
    public final void loadFirstPage() {
        loadingDialog = DialogUtil.show(this, null);
        page = 1;
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map<String, Object> map = new HashMap<>();
        map.put("page", 1);
        map.put("pageSize", 15);
        map.put("type", type);
        RequestHelper.sendRequest(config, map, ApiConfig.accessToken, "/yindi/messageList/query", this, TAG);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String result, String token) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        if (code.equals("200")) {
                            // Advancing only on code 200 means a failed first load leaves page at
                            // 1.
                            page++;
                            // 一页一页的取数据
                            JSONObject jsonObject1 = jsonObject.optJSONObject("content");
                            // total drives the page count in loadMore; for example, total 31 gives
                            // 3 pages of 15.
                            total = jsonObject1.optInt("total");
                            // 消息列表
                            JSONArray jsonArray = jsonObject1.optJSONArray("data");
                            // A fresh list is created on every successful first load, replacing
                            // whatever the adapter held.
                            messages = new ArrayList<>();
                            // A non-empty page shows the list and hides both empty-state layouts.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                noIntentLayout.setVisibility(View.GONE);
                                noListLayout.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    MessageBean messageBean = new MessageBean();
                                    messageBean.setTitle(jsonArray.optJSONObject(i).optString("title"));
                                    messageBean.setContent(jsonArray.optJSONObject(i).optString("content"));
                                    messageBean.setType(jsonArray.optJSONObject(i).optInt("messageType"));
                                    messageBean.setMessageId(jsonArray.optJSONObject(i).optString("id"));
                                    messageBean.setRead(jsonArray.optJSONObject(i).optBoolean("fet"));
                                    messageBean.setSkipId(jsonArray.optJSONObject(i).optString("skipId"));
                                    messageBean.setImage(jsonArray.optJSONObject(i).optString("imgType"));
                                    messages.add(messageBean);
                                }
                                adapter.replaceItems(messages);

                            } else if (jsonArray != null) {
                                recyclerView.setVisibility(View.VISIBLE);
                                noIntentLayout.setVisibility(View.GONE);
                                noListLayout.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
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
                refreshLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                DialogUtil.dismiss(loadingDialog);
            }
        };
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        loadMore();
    }

    /**
     * Computes the page count by ceiling division of total by 15 and sends a request only while
     * the current page does not exceed it. Example: total 31 gives 31 / 15 = 2 with remainder 1,
     * so totalPages 3; with page 4 nothing is requested. total 0 gives 0 pages, so no request is
     * sent.
     */
    public final void loadMore() {
        int cp = page;
        int total1 = this.total;
        if (total1 % 15 == 0) {
            totalPages = total1 / 15;
        } else {
            totalPages = total1 / 15 + 1;
        }
        LogUtil.d("CXC_onLoadMore", "当前页数=" + cp + " 总页数=" + totalPages);
        if (cp <= totalPages) {
            // Clears any no-more-data state on the footer before another page is fetched.
            refreshLayout.resetNoMoreData();
            RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
            Map<String, Object> map = new HashMap<>();
            map.put("page", cp);
            map.put("pageSize", 15);
            map.put("type", type);
            RequestHelper.sendRequest(config, map, ApiConfig.accessToken, "/yindi/messageList/query", this, TAG);
            config.callback = new RequestCallback() {
                @Override
                public void onResult(String result, String token) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code");
                            LogUtil.d(TAG, "success:" + code);
                            if (code.equals("200")) {
                                // page advances only on code 200, so a page that failed is asked
                                // for again on the next load-more.
                                page++;
                                // 消息列表
                                JSONObject jsonObject1 = jsonObject.optJSONObject("content");
                                if (jsonObject1 != null) {
                                    // Refreshing total here lets later page counts follow the
                                    // server's current total.
                                    total = jsonObject1.optInt("total");
                                    JSONArray jsonArray = jsonObject1.optJSONArray("data");
                                    if (jsonArray != null) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            MessageBean messageBean = new MessageBean();
                                            messageBean.setTitle(jsonArray.optJSONObject(i).optString("title"));
                                            messageBean.setContent(jsonArray.optJSONObject(i).optString("content"));
                                            messageBean.setType(jsonArray.optJSONObject(i).optInt("messageType"));
                                            messageBean.setMessageId(jsonArray.optJSONObject(i).optString("id"));
                                            messageBean.setRead(jsonArray.optJSONObject(i).optBoolean("fet"));
                                            messageBean.setSkipId(jsonArray.optJSONObject(i).optString("skipId"));
                                            messageBean.setImage(jsonArray.optJSONObject(i).optString("imgType"));
                                            // Rows are appended to the shared list in place, and
                                            // the whole list is then handed to the adapter.
                                            messages.add(messageBean);
                                        }
                                        adapter.setItems(messages);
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
                    // Stops the footer's loading state once the request ends, whether or not rows
                    // were added.
                    refreshLayout.finishLoadMore();
                }
            };

        } else {
            // Past the last page: the footer is stopped without a request.
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onItemClick(View itemView, int position, String messageId, String skipId, int type) {
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map<String, Object> map = new HashMap<>();
        map.put("messageId", messageId);
        RequestHelper.sendRequest(config, map, ApiConfig.accessToken, "/yindi/messageList/update", this, TAG);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String result, String token) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("code").equals("200")) {
                            ((MessageBean) messages.get(position)).setRead(true);
                            adapter.refreshItem(messages, position);
                            // 跳转页面
                            if (type <= 10) {
                                // 跳转到帖子详情
                                if (!TextUtils.isEmpty(skipId)) {
                                    Intent intent = new Intent(MessageActivity.this, PostInfoActivity.class);
                                    intent.putExtra("id", skipId);
                                    startActivity(intent);
                                }
                            } else if (type <= 20) {
                                // 跳转到秀场
                                if (TextUtils.equals(ApiConfig.userId, skipId)) {
                                    Intent intent = new Intent(MessageActivity.this, ShowPageMineActivity.class);
                                    intent.putExtra("userID", skipId);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(MessageActivity.this, ShowPageOtherActivity.class);
                                    intent.putExtra("userID", skipId);
                                    // chatJoin is set only when opening another user's show page.
                                    intent.putExtra("chatJoin", true);
                                    startActivity(intent);
                                }
                            } else {
                                // 跳转到系统消息
                                if (position > messages.size() || messages.size() <= 0) {
                                    return;
                                }
                                // The detail screen gets image, title and content from the tapped
                                // item as extras, and MessageInfoActivity reads them back under
                                // the same keys.
                                Intent intent = new Intent(MessageActivity.this, MessageInfoActivity.class);
                                intent.putExtra("image", ((MessageBean) messages.get(position)).getImage());
                                intent.putExtra("title", ((MessageBean) messages.get(position)).getTitle());
                                intent.putExtra("content", ((MessageBean) messages.get(position)).getContent());
                                startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.dismiss(loadingDialog);
            }
        };
    }

    @Override
    public void onItemLongClick(View itemView, int position, String messageId, String skipId, int type) {

    }
}
