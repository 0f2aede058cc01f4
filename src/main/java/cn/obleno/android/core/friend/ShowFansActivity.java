/*
 * Shows a paged list of one user's fans, lets the viewer search that list by name, open a fan's
 * profile, and follow or unfollow a fan. onCreate wires up the views and calls loadFans, which
 * fetches page 1 and rebuilds the fans list. Each load-more gesture on the footer then calls
 * loadMoreFans, which appends the next page of 20 while page stays within the page count derived
 * from total. searchFans replaces the list with name matches and sets total to zero, which stops
 * paging. The fans list is shared with the adapter, and positions reported by adapter clicks index
 * straight into it for follow toggles.
 */
package cn.obleno.android.core.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FriendAdapter;
import app.net.RequestCallback;
import app.net.RequestHelper;

import com.lzy.okgo.model.Response;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.bean.FriendBean;
import cn.obleno.android.core.show.ShowPageOtherActivity;
import cn.obleno.android.utils.BaseUtils;
import cn.obleno.android.utils.LogUtil;
import cn.obleno.android.utils.ToastUtil;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import config.ApiConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialog.DialogUtil;

/**
 * @Description: 粉丝列表页面
 */
public class ShowFansActivity extends BaseActivity implements FriendAdapter.OnFriendClickListener, View.OnClickListener, OnLoadMoreListener {
    /**
     * Tag passed to every RequestHelper.sendRequest call in this class.
     */
    public final String TAG = "CXC_ShowFansActivity";
    public RecyclerView recyclerView;
    public FriendAdapter adapter;
    public LinearLayout noIntentLayout, noFansLayout;
    /**
     * Backing list for the adapter: it stays null until a loadFans response with content arrives,
     * and loadFans and a non-empty search replace it with a new list rather than clearing it.
     * Positions passed to onFriendClick index directly into this list.
     */
    public List<FriendBean> fans;
    /**
     * userId comes from the "userId" intent extra; when it is empty, no userId parameter is sent
     * with any list or search request. keyword holds the last trimmed search text.
     */
    public String keyword, userId;
    public ImageView backButton;
    public AppCompatEditText searchEdit;
    public TextView searchButton;
    /**
     * page is the next page to request (1 before the first load, 2 once it succeeds), total is the
     * fan count last reported by the server, and pageCount is recomputed from total on each
     * loadMoreFans call.
     */
    public int page, total, pageCount;//查询粉丝的分页加载
    public SmartRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_fans);

        // May be null; every request checks it with TextUtils.isEmpty before adding it as a
        // parameter.
        userId = getIntent().getStringExtra("userId");

        refreshLayout = findViewById(R.id.refreshLayout_showFans);
        ClassicsFooter classicsFooter = new ClassicsFooter(ShowFansActivity.this);
        refreshLayout.setRefreshFooter(classicsFooter);
        refreshLayout.setOnLoadMoreListener(this);   //设置加载更多监听器
        refreshLayout.setEnableOverScrollDrag(false);//设置是否支持下拉刷新
        refreshLayout.setEnableAutoLoadMore(true);//设置是否支持上拉加载
        // With pull-down refresh switched off, the only gesture refreshLayout serves is load-more,
        // which reaches loadMoreFans through onLoadMore.
        refreshLayout.setEnableRefresh(false);

        noIntentLayout = findViewById(R.id.layout_noIntent);
        noFansLayout = findViewById(R.id.noFS_showFans);
        searchEdit = findViewById(R.id.edit_showFans);
        searchButton = findViewById(R.id.serach_showFans);
        recyclerView = findViewById(R.id.recyclerView_showFans);
        backButton = findViewById(R.id.back_showFans);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // fans is still null at this point; the adapter gets the real list later through
        // updateFriends in loadFans.
        adapter = new FriendAdapter(this, fans);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        //设置搜索框禁止输入空格
        BaseUtils.getInstance().setEditTextInputSpace(searchEdit, 0);
        //调用手机键盘中的搜索按键
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter is handled, so one press starts one search
                // rather than two.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {         //修改回车键功能
                    //先隐藏键盘
                    keyword = Objects.requireNonNull(searchEdit.getText()).toString().trim();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ShowFansActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (TextUtils.isEmpty(keyword)) {
                        ToastUtil.shortMessage(ShowFansActivity.this, "搜索内容不能为空");
                    } else {
                        searchFans(keyword);
                    }
                }
                // Returning false leaves the key event unconsumed, so the edit text still receives
                // its default Enter handling.
                return false;
            }
        });
        // The first page is requested only here, once per activity creation; after a search,
        // nothing in this class brings the full list back.
        loadFans();
    }

    @Override
    public void onFriendClick(View view, int position, String id) {
        // Both the avatar and the name area open the other user's page, passing the id as "userID"
        // with chatJoin set; tapping one's own entry (id equal to ApiConfig.userId) does nothing.
        switch (view.getId()) {
            case R.id.head_item_friend:
                if (!TextUtils.equals(ApiConfig.userId, id)) {
                    Intent intent1;
                    intent1 = new Intent(ShowFansActivity.this, ShowPageOtherActivity.class);
                    intent1.putExtra("userID", id);
                    intent1.putExtra("chatJoin", true);
                    startActivity(intent1);
                }
                break;
            case R.id.center_item_friend:
                if (!TextUtils.equals(ApiConfig.userId, id)) {
                    Intent intent2;
                    intent2 = new Intent(ShowFansActivity.this, ShowPageOtherActivity.class);
                    intent2.putExtra("userID", id);
                    intent2.putExtra("chatJoin", true);
                    startActivity(intent2);
                }
                break;
            case R.id.guanzhu_item_friend:
                //关注 取关
                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                // A fan who is currently followed gets the delete endpoint, otherwise the add
                // endpoint. The local flag is flipped and the adapter refreshed only when the
                // response code is "200", so a rejected request leaves the button as it was.
                if (fans.get(position).getGhunzhu()) {
                    Map p = new HashMap<>();
                    p.put("followUserId", id);
                    RequestHelper.sendRequest(config, p, ApiConfig.accessToken, "/yindi/follow/delete", this, TAG);
                    config.callback = new RequestCallback() {
                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onResult(String response, String return_code) {
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    // A body that is not valid JSON is caught and only printed,
                                    // leaving the follow flag unchanged.
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.optString("code").equals("200")) {
                                        fans.get(position).setGhunzhu(false);
                                        adapter.refresh();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                } else {
                    Map p = new HashMap<>();
                    p.put("followUserId", id);
                    RequestHelper.sendRequest(config, p, ApiConfig.accessToken, "/yindi/follow/add", this, TAG);
                    config.callback = new RequestCallback() {
                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onResult(String response, String return_code) {
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.optString("code").equals("200")) {
                                        fans.get(position).setGhunzhu(true);
                                        adapter.refresh();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                }
                break;
        }
    }

    /**
     * 获取更多的粉丝数据，分页查询
     */
    private void loadMoreFans() {
        int cPage = page;
        // pageCount is total divided by 20, rounded up. For example, total 45 gives 45 % 20 = 5,
        // so 45 / 20 + 1 = 3 pages; total 40 gives exactly 2.
        if (total % 20 == 0) {
            pageCount = total / 20;
        } else {
            pageCount = total / 20 + 1;
        }
        LogUtil.d("CXC_onLoadMore", "当前页数=" + cPage + " 总页数=" + pageCount);
        // With total 20 or less, pageCount is at most 1, so the first page already held everything
        // and the footer is just closed. After a search, total is 0, so pageCount is 0 and this
        // branch is skipped.
        if (pageCount > 1) {
            // Continuing with total 45: after loadFans, page is 2, so this call fetches page 2 and
            // page becomes 3. The next call fetches page 3 and page becomes 4, and from then on 4
            // > 3, so the footer only closes.
            if (cPage <= pageCount) {
                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map p = new HashMap<>();
                p.put("page", cPage);
                p.put("pageSize", 20);
                if (!TextUtils.isEmpty(userId)) {
                    // Here userId must be a decimal integer string, since Integer.parseInt throws
                    // NumberFormatException otherwise; searchFans sends the same value as a
                    // string.
                    p.put("userId", Integer.parseInt(userId));
                }
                RequestHelper.sendRequest(config, p, ApiConfig.accessToken, "/yindi/follow/fansList", this, TAG);
                config.callback = new RequestCallback() {
                    @Override
                    public void onFinish() {
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onResult(String response, String return_code) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.optString("code").equals("200")) {
                                    // page advances only on code "200", so a rejected request
                                    // leaves page unchanged and the next load-more asks for the
                                    // same page again.
                                    page += 1;
                                    JSONObject c = jsonObject.optJSONObject("content");
                                    if (c != null) {
                                        // total is refreshed from each response, so pageCount
                                        // follows the server's count if it changes between pages.
                                        total = c.optInt("total");
                                        JSONArray d = c.optJSONArray("data");
                                        if (d != null && d.length() > 0) {
                                            for (int i = 0; i < d.length(); i++) {
                                                FriendBean friend1 = new FriendBean();
                                                friend1.setType(2);
                                                friend1.setGhunzhu(d.optJSONObject(i).optBoolean("isFollowed"));
                                                friend1.setName(d.optJSONObject(i).optString("username"));
                                                friend1.setId(d.optJSONObject(i).optString("ydUserId"));
                                                friend1.setHeadUrl(d.optJSONObject(i).optString("photo"));
                                                fans.add(friend1);
                                            }
                                            // New entries are appended to the existing fans list
                                            // and passed with setFriends, whereas loadFans and
                                            // searchFans build a new list and pass it with
                                            // updateFriends.
                                            adapter.setFriends(fans);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
            } else {
                refreshLayout.finishLoadMore();
            }
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * 获取第一页粉丝数据
     */
    private void loadFans() {
        // page is reset before sending and becomes 2 only on success. If this request fails, total
        // stays 0, so loadMoreFans computes pageCount 0 and never sends a request.
        page = 1;
        // The dialog shown here is dismissed in onFinish.
        loadingDialog = DialogUtil.show(this, null);
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map p = new HashMap<>();
        p.put("page", 1);
        p.put("pageSize", 20);
        if (!TextUtils.isEmpty(userId)) {
            p.put("userId", Integer.parseInt(userId));
        }
        RequestHelper.sendRequest(config, p, ApiConfig.accessToken, "/yindi/follow/fansList", this, TAG);
        config.callback = new RequestCallback() {
            @Override
            public void onFinish() {
                DialogUtil.dismiss(loadingDialog);
            }

            @Override
            public void onResult(String response, String return_code) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.optString("code").equals("200")) {
                            page += 1;
                            JSONObject c = jsonObject.optJSONObject("content");
                            if (c != null) {
                                total = c.optInt("total");
                                JSONArray d = c.optJSONArray("data");
                                // fans is replaced with a new list whenever content is present,
                                // even if data is missing; in that case the visible views are left
                                // as they were.
                                fans = new ArrayList<>();
                                if (d != null) {
                                    if (d.length() > 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noFansLayout.setVisibility(View.GONE);
                                        noIntentLayout.setVisibility(View.GONE);
                                        refreshLayout.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < d.length(); i++) {
                                            FriendBean friend1 = new FriendBean();
                                            friend1.setType(2);
                                            friend1.setGhunzhu(d.optJSONObject(i).optBoolean("isFollowed"));
                                            friend1.setName(d.optJSONObject(i).optString("username"));
                                            friend1.setId(d.optJSONObject(i).optString("ydUserId"));
                                            friend1.setHeadUrl(d.optJSONObject(i).optString("photo"));
                                            fans.add(friend1);
                                        }
                                        // updateFriends hands the rebuilt list to the adapter in
                                        // place of the null or earlier one.
                                        adapter.updateFriends(fans);

                                    } else {
                                        // An empty first page hides the list and footer and shows
                                        // noFansLayout instead.
                                        recyclerView.setVisibility(View.GONE);
                                        noFansLayout.setVisibility(View.VISIBLE);
                                        noIntentLayout.setVisibility(View.GONE);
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
                super.onResponse(error);
                recyclerView.setVisibility(View.GONE);
                noIntentLayout.setVisibility(View.VISIBLE);
                noFansLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Replaces the shown list with the fans whose username matches keyword, as returned in a
     * single response from queryFansByName with no page parameters; page is left untouched.
     */
    private void searchFans(String keyword) {
        loadingDialog = DialogUtil.show(this, null);
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map p = new HashMap<>();
        p.put("username", keyword);
        if (!TextUtils.isEmpty(userId)) {
            // Unlike the list requests, userId is sent here as the raw string, not parsed to an
            // integer.
            p.put("userId", userId);
        }
        RequestHelper.sendRequest(config, p, ApiConfig.accessToken, "/yindi/follow/queryFansByName", this, TAG);
        config.callback = new RequestCallback() {
            @Override
            public void onFinish() {
                refreshLayout.finishLoadMore();
                DialogUtil.dismiss(loadingDialog);
            }

            @Override
            public void onResult(String response, String return_code) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.optString("code").equals("200")) {
                            JSONObject c = jsonObject.optJSONObject("content");
                            if (c != null) {
                                JSONArray d = c.optJSONArray("data");
                                // The list is replaced only when results arrive, so an empty result
                                // keeps the previous entries in fans.
                                if (d != null) {
                                    if (d.length() > 0) {
                                        fans = new ArrayList<>();
                                        // total is set to 0 so that loadMoreFans computes
                                        // pageCount 0 and never appends pages of the full list
                                        // below search results; nothing in this class sets total
                                        // again except a later list response.
                                        total = 0;
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noFansLayout.setVisibility(View.GONE);
                                        noIntentLayout.setVisibility(View.GONE);
                                        refreshLayout.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < d.length(); i++) {
                                            FriendBean friend1 = new FriendBean();
                                            friend1.setType(2);
                                            friend1.setGhunzhu(d.optJSONObject(i).optBoolean("isFollowed"));
                                            friend1.setName(d.optJSONObject(i).optString("username"));
                                            friend1.setId(d.optJSONObject(i).optString("ydUserId"));
                                            friend1.setHeadUrl(d.optJSONObject(i).optString("photo"));
                                            fans.add(friend1);
                                        }
                                        adapter.updateFriends(fans);
                                    } else {
                                        // Only a toast is shown; the views and the current list
                                        // stay as they were.
                                        ToastUtil.shortMessage(ShowFansActivity.this, "搜索无结果");
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_showFans:
                finish();
                break;
            case R.id.serach_showFans:
                // The search button applies the same trimmed, non-empty check as the Enter key,
                // but it does not hide the soft keyboard.
                keyword = Objects.requireNonNull(searchEdit.getText()).toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtil.shortMessage(this, "搜索内容不能为空");
                } else {
                    searchFans(keyword);
                }
                break;
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Each load-more gesture leads to at most one request; when no page remains, loadMoreFans
        // closes the footer itself.
        loadMoreFans();
    }
}
