/*
 * Lets the user pick people from their follow list to remind, and hands the picked ids back to the
 * caller as an int array. onCreate wires the views and adapter, creates the selection list, then
 * calls loadFriendList, which fetches up to 999 followed users and fills the adapter. Taps on an
 * item toggle both the bean's check flag and selectedIds, and a name search replaces the shown
 * list while keeping checks that are already in selectedIds. Confirming with at least one id sets
 * result code 2 with extra "tixingCode" and finishes.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.RequestCallback;
import app.net.RequestHelper;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.bean.FriendBean;
import cn.obleno.android.utils.BaseUtils;
import cn.obleno.android.utils.ToastUtil;

import app.adapter.FriendAdapter;

import dialog.DialogUtil;

import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import config.ApiConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe描述: 提醒好友界面
 */
public class RemindFriendActivity extends BaseActivity implements FriendAdapter.OnFriendClickListener, View.OnClickListener {
    public RecyclerView friendRecyclerView;
    public Button confirmButton;                           //确认提醒按钮
    public FriendAdapter adapter;                          //好友列表adapter
    /**
     * Holds FriendBean items. It is null until the first successful list or search response
     * assigns a new list, and each response replaces it rather than appending.
     */
    public List friends;                                   //好友列表数据
    public ImageView backButton;                           //回退键
    /**
     * Holds user ids as Strings, kept in step with each bean's check flag. It outlives list
     * replacements, so a selection made before a search survives it.
     */
    public List selectedIds;                               //被选中列表
    public AppCompatEditText searchEdit;                   //搜索EditText
    public TextView searchButton;                          //搜索按钮
    public String searchKeyword;                           //搜索关键词
    public String LOGTAG = "CXC_RemindFriendActivity";
    public LinearLayout noIntentLayout;                    //网络异常布局
    public LinearLayout noListLayout;                      //列表暂无数据布局

    /**
     * Parses each element as a decimal string, so ["12","7"] becomes {12, 7} in list order. A
     * non-String element throws ClassCastException, and a non-numeric id throws
     * NumberFormatException.
     */
    public static int[] ListToArray(List list) {
        int[] code = new int[list.size()];
        int index = 0;
        for (Object item : list) {
            code[index] = Integer.parseInt((String) item);
            index++;
        }
        return code;
    }

    @Override
    public void onFriendClick(View view, int position, String id) {
        // Only the remind area of a row toggles selection; taps on other views pass through with
        // no effect.
        int click_id = view.getId();
        if (click_id == R.id.tixingLin_item_friend) {        //提醒选项
            // Adding only when unchecked and removing only when checked keeps each id in
            // selectedIds at most once per bean. remove(Object) drops the first equal String, not
            // an index.
            if (((FriendBean) friends.get(position)).getCheck()) {
                selectedIds.remove(((FriendBean) friends.get(position)).getId());
                ((FriendBean) friends.get(position)).setCheck(false);
                adapter.refresh();
            } else {
                selectedIds.add(((FriendBean) friends.get(position)).getId());
                ((FriendBean) friends.get(position)).setCheck(true);
                adapter.refresh();
            }
        }
    }

    /**
     * 加载好友列表数据
     */
    public final void loadFriendList() {
        // Both requests store their dialog in the same inherited loadingDialog field, so onFinish
        // dismisses whichever dialog the field holds when it runs.
        loadingDialog = DialogUtil.showLoadingDialog(RemindFriendActivity.this, null);
        final RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map<String, Object> objects = new HashMap<>();
        // Page 1 with pageSize 999 fetches the whole follow list in one request, so there is no
        // paging or load-more path here.
        objects.put("page", 1);
        objects.put("pageSize", 999);
        RequestHelper.sendRequest(config, objects, ApiConfig.accessToken, "/yindi/follow/list", this, LOGTAG);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String result, String msg) {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(result);
                        // The code is compared as a string, so a numeric 200 is accepted as well,
                        // because optString converts it. Any other code, a missing content object
                        // or a JSON parse error leaves the current views unchanged.
                        if (object.optString("code").equals("200")) {
                            JSONObject object2 = object.optJSONObject("content");
                            if (object2 != null) {
                                JSONArray data = object2.optJSONArray("data");
                                // Resetting friends before the null check means a response without
                                // a data array clears the field but leaves the adapter and visible
                                // layout unchanged.
                                friends = new ArrayList();
                                if (data != null) {
                                    if (data.length() > 0) {
                                        friendRecyclerView.setVisibility(View.VISIBLE);
                                        noListLayout.setVisibility(View.GONE);
                                        noIntentLayout.setVisibility(View.GONE);
                                        for (int i = 0; i < data.length(); i++) {
                                            FriendBean bean = new FriendBean();
                                            bean.setType(1);
                                            // A full reload starts every bean unchecked even if
                                            // its id is still in selectedIds.
                                            bean.setCheck(false);
                                            bean.setName(data.optJSONObject(i).optString("username"));
                                            bean.setId(data.optJSONObject(i).optString("ydUserId"));
                                            bean.setHeadUrl(data.optJSONObject(i).optString("photo"));
                                            friends.add(bean);
                                        }
                                        // The adapter receives the new list object here; it has no
                                        // reference to friends until this call.
                                        adapter.updateFriends(friends);
                                    } else {
                                        friendRecyclerView.setVisibility(View.GONE);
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
                // On a request error the list is hidden and the no-network layout is shown, after
                // the base handler has run.
                friendRecyclerView.setVisibility(View.GONE);
                noIntentLayout.setVisibility(View.VISIBLE);
                noListLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                DialogUtil.dismissLoadingDialog(loadingDialog);
            }
        };
    }

    /**
     * 根据用户名搜索好友
     *
     * @param username 搜索的用户名
     */
    public final void searchFriendByName(String username) {
        loadingDialog = DialogUtil.showLoadingDialog(RemindFriendActivity.this, null);
        final RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map<String, Object> objects = new HashMap<>();
        // Only the trimmed keyword is sent. Results come from the follow list endpoint family, so
        // a match must be someone the user follows.
        objects.put("username", username);
        RequestHelper.sendRequest(config, objects, ApiConfig.accessToken, "/yindi/follow/queryByName", this, LOGTAG);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String result, String msg) {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(result);
                        if (object.optString("code").equals("200")) {
                            JSONObject object2 = object.optJSONObject("content");
                            if (object2 != null) {
                                JSONArray data = object2.optJSONArray("data");
                                if (data != null) {
                                    // Search results replace the shown list, and a new bean
                                    // starts checked only when its id is already selected.
                                    if (data.length() > 0) {
                                        friends = new ArrayList();
                                        friendRecyclerView.setVisibility(View.VISIBLE);
                                        noListLayout.setVisibility(View.GONE);
                                        noIntentLayout.setVisibility(View.GONE);
                                        for (int i = 0; i < data.length(); i++) {
                                            FriendBean bean = new FriendBean();
                                            bean.setType(1);
                                            // For example, if id "7" was checked before searching
                                            // and the search returns user 7, that row starts
                                            // checked, so toggling it again removes "7" from
                                            // selectedIds correctly.
                                            bean.setCheck(selectedIds.contains(data.optJSONObject(i).optString("ydUserId")));
                                            bean.setName(data.optJSONObject(i).optString("username"));
                                            bean.setId(data.optJSONObject(i).optString("ydUserId"));
                                            bean.setHeadUrl(data.optJSONObject(i).optString("photo"));
                                            friends.add(bean);
                                        }
                                        adapter.updateFriends(friends);
                                    } else {
                                        // An empty result keeps the previous list on screen and
                                        // only shows a toast. Unlike loadFriendList, there is no
                                        // onResponse override here, so a network error does not
                                        // switch to the no-network layout.
                                        ToastUtil.shortMessage(RemindFriendActivity.this, "搜索无结果");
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
                DialogUtil.dismissLoadingDialog(loadingDialog);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.yes_remindFriend) {
            // Confirming with an empty selection stays on the screen; only a non-empty selection
            // produces a result.
            if (selectedIds.size() > 0) {
                int[] code = ListToArray(selectedIds);
                Intent intent = new Intent();
                intent.putExtra("tixingCode", code);
                // The caller must check for result code 2 and read the int array under
                // "tixingCode". Pressing back ends the activity without setting a result.
                setResult(2, intent);
                finish();
            } else {
                ToastUtil.shortMessage(RemindFriendActivity.this, "未选择要提醒的人");
            }
        } else if (id == R.id.back_remindFriend) {
            finish();
        } else if (id == R.id.serach_remindFriend) {                //点击搜索按钮
            // getText() is treated as non-null; requireNonNull throws if the field returns null.
            searchKeyword = Objects.requireNonNull(searchEdit.getText()).toString().trim();
            if (TextUtils.isEmpty(searchKeyword)) {
                ToastUtil.shortMessage(RemindFriendActivity.this, "搜索内容不能为空");
            } else {
                searchFriendByName(searchKeyword);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_friend);
        friendRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_remindFriend);
        confirmButton = (Button) findViewById(R.id.yes_remindFriend);
        backButton = (ImageView) findViewById(R.id.back_remindFriend);
        searchEdit = findViewById(R.id.edit_remindFriend);
        searchButton = findViewById(R.id.serach_remindFriend);
        noIntentLayout = findViewById(R.id.layout_noIntent);
        noListLayout = findViewById(R.id.noList_remindFriend);
        friendRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // friends has not been assigned yet, so the adapter is built before any data exists and is
        // only filled by updateFriends after a response.
        adapter = new FriendAdapter(this, friends);
        //设置动画
        DefaultItemAnimator animator = new DefaultItemAnimator();
        friendRecyclerView.setItemAnimator(animator);
        friendRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);              //搜索按钮点击事件
        BaseUtils.getInstance().setEditTextInputSpace(searchEdit, 0);           //限制EditText不能输入空格
        searchEdit.setOnKeyListener(new View.OnKeyListener() {                  //回车事件，发起搜索
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Enter press fires one search instead of two
                // for the down and up events.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    searchKeyword = Objects.requireNonNull(searchEdit.getText()).toString().trim();
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden using the window token of the currently focused view
                    // before the keyword is checked.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (TextUtils.isEmpty(searchKeyword)) {
                        ToastUtil.shortMessage(RemindFriendActivity.this, "搜索内容不能为空");
                    } else {
                        searchFriendByName(searchKeyword);
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // default Enter handling.
                return false;
            }
        });
        // selectedIds is created before loading starts, and items can only be tapped once a
        // response has filled the list, so onFriendClick always finds it non-null.
        selectedIds = new ArrayList<>();
        //加载好友列表
        loadFriendList();
    }
}
