/*
 * Shows a list of followed users in a RecyclerView and lets the viewer follow or unfollow a row,
 * open a user's page and search by name. onCreate wires the views and the adapter, then calls
 * loadFollowList, whose callback builds FriendBean rows from the JSON reply and hands them to the
 * adapter. searchByName does the same for a name query. The requests and the follow toggles share
 * friendList, the adapter and the inherited loadingDialog, and each reply decides which of the
 * list, noFollowLayout and layoutNoIntent is visible.
 */
package cn.obleno.android.core.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import cn.obleno.android.utils.ToastUtil;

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
 * Acts as its own row listener and as the click listener for the back and search buttons; the
 * adapter calls onFriendClick with the tapped view, the row position and that row's user id.
 */
public class ShowFollowActivity extends BaseActivity implements FriendAdapter.OnFriendClickListener,View.OnClickListener {
    public FriendAdapter adapter;//对应的ADAPTER
    /**
     * Backing rows for the adapter; null until the first load or search reply builds one, since
     * the field has no initializer. Each reply builds a new list rather than editing this one.
     */
    public List<FriendBean> friendList;
    public String keyword;
    public RecyclerView recyclerView;
    public ImageView backButton;
    public TextView searchButton;
    public AppCompatEditText searchEdit;
    /**
     * Copied from the "userId" intent extra in onCreate; when empty or absent, no userId key is
     * put in the list or search request maps.
     */
    public String userId;
    public LinearLayout noFollowLayout;
    public LinearLayout layoutNoIntent;
    /**
     * Passed as the tag to every sendRequest call made from this screen.
     */
    public final String tag="CXC_ShowFollowActivity";

    @Override
    public void onFriendClick(View view, final int position, String userID) {
        //item点击
        int id = view.getId();
        // The follow button toggles on the bean's current flag: a followed row sends
        // follow/delete, any other row sends follow/add, both with followUserId set to the row's
        // user id.
        if (id == R.id.guanzhu_item_friend){
            RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
            final FriendBean friend = friendList.get(position);
            if (friend.getGhunzhu()){
                //取消关注
                Map map = new HashMap();
                map.put("followUserId",userID);
                RequestHelper.sendRequest(config,map,ApiConfig.accessToken,"/yindi/follow/delete",ShowFollowActivity.this,tag);
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String result, String tag) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject object = new JSONObject(result);
                                // The flag changes only when the reply's code is the string "200";
                                // an empty reply, another code or unparseable JSON leaves the row
                                // as it was, so the button keeps its old state.
                                if (object.optString("code").equals("200")) {
                                    // The row's bean was taken from friendList at click time, so
                                    // a load or search that replaced the list in the meantime
                                    // does not change which user is updated.
                                    friend.setGhunzhu(false);
                                    adapter.refresh();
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
            }else {
                //添加关注
                Map map = new HashMap();
                map.put("followUserId",userID);
                RequestHelper.sendRequest(config,map,ApiConfig.accessToken,"/yindi/follow/add",ShowFollowActivity.this,tag);
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String result, String tag) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject object = new JSONObject(result);
                                if (object.optString("code").equals("200")) {
                                    // Mirror of the unfollow branch: on "200" the same captured
                                    // bean is marked followed and the adapter redraws.
                                    friend.setGhunzhu(true);
                                    adapter.refresh();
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
        }else if (id == R.id.center_item_friend){
            // Rows for the signed-in user (ApiConfig.userId) open nothing. Only other users'
            // pages are started.
            if (!TextUtils.equals(ApiConfig.userId, userID)) {
                Intent intent = new Intent(ShowFollowActivity.this, ShowPageOtherActivity.class);
                intent.putExtra("userID", userID);
                intent.putExtra("chatJoin", true);
                startActivity(intent);
            }
        }else if (id == R.id.head_item_friend){
            // Avatar taps behave exactly like taps on the row's center, including the check that
            // skips the signed-in user.
            if (!TextUtils.equals(ApiConfig.userId, userID)) {
                Intent intent = new Intent(ShowFollowActivity.this, ShowPageOtherActivity.class);
                intent.putExtra("userID", userID);
                intent.putExtra("chatJoin", true);
                startActivity(intent);
            }
        }
    }

    /**
     * Fetches page 1 with a page size of 999 in a single request, so there is no paging; a reply
     * with content replaces the whole list.
     */
    public final void loadFollowList() {
        //获取关注列表
        loadingDialog = DialogUtil.showLoading(this, null);
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map map = new HashMap();
        map.put("page",1);
        map.put("pageSize",999);
        if (!TextUtils.isEmpty(userId)) {
            // Here userId is sent as a number, so it must be a decimal integer string;
            // Integer.parseInt throws NumberFormatException otherwise, before any request is sent.
            // searchByName sends the same value as a string.
            map.put("userId", Integer.parseInt(userId));
        }

        RequestHelper.sendRequest(config, map, ApiConfig.accessToken, "/yindi/follow/list", ShowFollowActivity.this,tag);
        config.callback =new RequestCallback() {
            @Override
            public void onResult(String result, String tag) {
                if(!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object=new JSONObject(result);
                        // Only a code of "200" with a content object is treated as success; other
                        // replies change no view here.
                        if(object.optString("code").equals("200")){
                            JSONObject content=object.optJSONObject("content");
                            if(content!=null){
                                JSONArray data=content.optJSONArray("data");
                                // friendList is replaced as soon as the reply has content, before
                                // data is checked, so a reply without a data array leaves
                                // friendList empty while the adapter is not updated.
                                friendList =new ArrayList<>();
                                if(data!=null){
                                    // Example: three entries in data give three rows of type 2,
                                    // the list visible and both empty-state layouts gone.
                                    if(data.length()>0){
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noFollowLayout.setVisibility(View.GONE);
                                        layoutNoIntent.setVisibility(View.GONE);
                                        for (int i = 0; i < data.length(); i++) {
                                            FriendBean friendBean=new FriendBean();
                                            friendBean.setType(2);
                                            // Each entry maps isFollowed, username, ydUserId and
                                            // photo onto the bean; the opt getters give false or
                                            // an empty string for keys that are missing.
                                            friendBean.setGhunzhu(data.optJSONObject(i).optBoolean("isFollowed"));
                                            friendBean.setName(data.optJSONObject(i).optString("username"));
                                            friendBean.setId(data.optJSONObject(i).optString("ydUserId"));
                                            friendBean.setHeadUrl(data.optJSONObject(i).optString("photo"));
                                            friendList.add(friendBean);
                                        }
                                        adapter.updateFriends(friendList);
                                    }else {
                                        //没有关注  显示推荐数据
                                        recyclerView.setVisibility(View.VISIBLE);
                                        // With zero follows the list stays visible under
                                        // noFollowLayout and is filled from reCommendedData
                                        // instead, built the same way. Example: empty data and two
                                        // recommended entries show the notice plus two rows. If
                                        // reCommendedData is empty or missing, the adapter is not
                                        // updated.
                                        noFollowLayout.setVisibility(View.VISIBLE);
                                        layoutNoIntent.setVisibility(View.GONE);
                                        JSONArray recommendedData=content.optJSONArray("reCommendedData");
                                        if(recommendedData!=null&&recommendedData.length()>0){
                                            for (int i = 0; i < recommendedData.length(); i++) {
                                                FriendBean friendBean=new FriendBean();
                                                friendBean.setType(2);
                                                friendBean.setGhunzhu(recommendedData.optJSONObject(i).optBoolean("isFollowed"));
                                                friendBean.setName(recommendedData.optJSONObject(i).optString("username"));
                                                friendBean.setId(recommendedData.optJSONObject(i).optString("ydUserId"));
                                                friendBean.setHeadUrl(recommendedData.optJSONObject(i).optString("photo"));
                                                friendList.add(friendBean);
                                            }
                                            adapter.updateFriends(friendList);
                                        }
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
                // The parent's onResponse runs first; then the list and the no-follow notice are
                // hidden and layoutNoIntent is shown.
                super.onResponse(error);
                recyclerView.setVisibility(View.GONE);
                layoutNoIntent.setVisibility(View.VISIBLE);
                noFollowLayout.setVisibility(View.GONE);
            }
            @Override
            public void onFinish() {
                // Dismisses whatever dialog loadingDialog points to when this request finishes.
                DialogUtil.dismissLoading(loadingDialog);
            }
        };
    }

    /**
     * Queries follows by username. Unlike loadFollowList, it sends userId as the raw string and
     * builds friendList only when results exist.
     */
    public final void searchByName(String keyword){
        //搜索
        loadingDialog = DialogUtil.showLoading(this, null);
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map map = new HashMap();
        map.put("username",keyword);
        if (!TextUtils.isEmpty(userId)) {
            map.put("userId", userId);
        }

        RequestHelper.sendRequest(config, map, ApiConfig.accessToken, "/yindi/follow/queryByName", ShowFollowActivity.this,tag);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String result, String tag) {
                if(!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object=new JSONObject(result);
                        if(object.optString("code").equals("200")){
                            JSONObject content=object.optJSONObject("content");
                            if(content!=null){
                                JSONArray data=content.optJSONArray("data");
                                // For a search, the list is replaced only when "data" has rows.
                                // An empty "data" only shows a toast. The adapter keeps the
                                // rows it already had.
                                if(data!=null){
                                    if(data.length()>0){
                                        friendList =new ArrayList<>();
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noFollowLayout.setVisibility(View.GONE);
                                        layoutNoIntent.setVisibility(View.GONE);
                                        for (int i = 0; i < data.length(); i++) {
                                            FriendBean friendBean=new FriendBean();
                                            friendBean.setType(2);
                                            friendBean.setGhunzhu(data.optJSONObject(i).optBoolean("isFollowed"));
                                            friendBean.setName(data.optJSONObject(i).optString("username"));
                                            friendBean.setId(data.optJSONObject(i).optString("ydUserId"));
                                            friendBean.setHeadUrl(data.optJSONObject(i).optString("photo"));
                                            friendList.add(friendBean);
                                        }
                                        adapter.updateFriends(friendList);
                                    }else {
                                        ToastUtil.shortMessage(ShowFollowActivity.this,"搜索无结果");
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
                DialogUtil.dismissLoading(loadingDialog);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_showfollow) {
            finish();
        } else if (id == R.id.serach_showfollow) {
            Editable text = searchEdit.getText();
            // requireNonNull throws if the EditText returns null text; otherwise the text is
            // trimmed and kept in the keyword field as well as passed to searchByName.
            Objects.requireNonNull(text);
            keyword = text.toString().trim();
            if (TextUtils.isEmpty(keyword)) {
                ToastUtil.shortMessage(ShowFollowActivity.this, "搜索内容不能为空");
            } else {
                searchByName(keyword);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_follow);
        // May be null when the extra is absent; both request builders check it with
        // TextUtils.isEmpty.
        userId=getIntent().getStringExtra("userId");
        layoutNoIntent = findViewById(R.id.layout_noIntent);
        noFollowLayout=findViewById(R.id.noGZ_showfollow);
        recyclerView = findViewById(R.id.recyclerView_showfollow);
        backButton = findViewById(R.id.back_showfollow);
        searchEdit = findViewById(R.id.edit_showfollow);
        searchButton = findViewById(R.id.serach_showfollow);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // friendList is still null at this point; rows reach the adapter later through
        // updateFriends.
        adapter = new FriendAdapter(this, friendList);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Row taps are routed back to onFriendClick on this activity.
        adapter.setOnItemClickListener(this);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        BaseUtils.getInstance().setEditTextInputSpace(searchEdit, 0);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter triggers a search, so one press sends one
                // request rather than two.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    Editable text = searchEdit.getText();
                    Objects.requireNonNull(text);
                    keyword = text.toString().trim();
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the empty check, so it closes even when the
                    // search is refused.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (TextUtils.isEmpty(keyword)) {
                        ToastUtil.shortMessage(ShowFollowActivity.this, "搜索内容不能为空");
                    }else {
                        searchByName(keyword);
                    }
                }

                // Returning false leaves the key event unconsumed, so the EditText's own key
                // handling still runs after the search.
                return false;
            }
        });

        // The first load starts only after the views and listeners are set up, since its callback
        // touches recyclerView, the layouts and the adapter.
        loadFollowList();
    }
}
