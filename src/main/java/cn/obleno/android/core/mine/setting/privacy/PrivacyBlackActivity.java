/*
 * Lists the user's blacklist and lets the user search it and remove entries. onCreate binds the
 * views and adapter, then loadBlacklist fetches one page from /yindi/blacklist/pagequery. It shows
 * the list or the empty view, or the noIntentView through its onResponse override. A search from
 * the button or the Enter key calls /yindi/blacklist/queryByName and, when it finds matches,
 * replaces the shared blacklist field and the adapter contents. Tapping a row's block button calls
 * /yindi/blacklist/delete; on success it removes that position from both the field and the
 * adapter, so positions refer to the list last passed to the adapter.
 */
package cn.obleno.android.core.mine.setting.privacy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BlackPrivacyAdapter;
import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.bean.BlackPrivacyBean;
import cn.obleno.android.utils.BaseUtils;
import cn.obleno.android.utils.LogUtil;
import cn.obleno.android.utils.ToastUtil;
import cn.obleno.android.view.TopBar;
import config.ApiConfig;
import dialog.DialogUtil;
import com.lzy.okgo.model.Response;
import app.net.RequestCallback;
import app.net.RequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:隐私设置-黑名单
 */
public class PrivacyBlackActivity extends BaseActivity implements View.OnClickListener, BlackPrivacyAdapter.ItemClickListener {
    /**
     * Passed to each sendRequest call and to the LogUtil message in onItemClick.
     */
    public final String logTag = "CXC_PrivacyBlackActivity";
    /**
     * Each loadBlacklist outcome makes exactly one of these two or recyclerView visible and hides
     * the other two. A response without a data array touches none of them.
     */
    public LinearLayout noIntentView, emptyView;
    public TopBar topBar;
    public AppCompatEditText searchEdit;
    public TextView searchButton;
    public RecyclerView recyclerView;
    public BlackPrivacyAdapter adapter;
    /**
     * Last trimmed search text, written by both the Enter key listener and onClick, then passed to
     * searchBlacklist as its argument.
     */
    public String keyword;
    /**
     * Backing list for removal by position. It stays null until loadBlacklist gets a 200 response
     * with a content object, which replaces it. searchBlacklist replaces it only when results are
     * non-empty.
     */
    public List<BlackPrivacyBean> blacklist;

    /**
     * Only the block button (pingbi_item_blackPrivacy) triggers removal; other views in the row
     * are only logged. id is the tapped row's user id and is sent as toUserId.
     */
    @Override
    public void onItemClick(View view, int position,String id) {
        if (view.getId() == R.id.pingbi_item_blackPrivacy) {
            //点击屏蔽按钮：/yindi/blacklist/delete
            loadingDialog = DialogUtil.showLoading(this, null);
            RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("toUserId", id);
            RequestHelper.sendRequest(requestConfig, paramsMap, ApiConfig.accessToken, "/yindi/blacklist/delete", this, logTag);
            requestConfig.callback = new RequestCallback() {
                @Override
                public void onResult(String data, String msg) {
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // Only a 200 code removes the row; any other code or an unparsable
                            // body leaves the list and adapter unchanged.
                            if (jsonObject.optString("code").equals("200")) {
                                //移除成功刷新当前listview
                               blacklist.remove(position);
                                adapter.removeItemAt(blacklist,position);


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // 加载完成
                    DialogUtil.dismissLoading(loadingDialog);
                }
            };
        }else {
            LogUtil.d(logTag,"跳转");
        }
    }

    // /yindi/blacklist/pagequery
    public final void loadBlacklist() {
        loadingDialog = DialogUtil.showLoading(this, null);
        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        Map<String, Object> paramsMap = new HashMap<>();
        // Always page 1 with pageSize 999, so only the first 999 entries are fetched; this screen
        // requests no further pages.
        paramsMap.put("page", 1);
        paramsMap.put("pageSize", 999);
        RequestHelper.sendRequest(requestConfig, paramsMap, ApiConfig.accessToken, "/yindi/blacklist/pagequery", this, logTag);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String data, String msg) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.optString("code").equals("200")) {
                            //信息获取成功
                            JSONObject jsonObjectContent = jsonObject.optJSONObject("content");
                            if (null != jsonObjectContent) {
                                JSONArray jsonArray = jsonObjectContent.optJSONArray("data");
                                // The field is replaced before the array is checked. A 200
                                // response without a data array therefore leaves blacklist empty
                                // while the views keep their previous visibility.
                                blacklist = new ArrayList<>();
                                if (jsonArray != null) {
                                    if (jsonArray.length() > 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        emptyView.setVisibility(View.GONE);
                                        noIntentView.setVisibility(View.GONE);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            BlackPrivacyBean blackPrivacyBean = new BlackPrivacyBean();
                                            // Each entry maps username to name, ydUserId to user
                                            // id and photo to head image URL. A missing key does
                                            // not skip the entry.
                                            blackPrivacyBean.setName(jsonArray.optJSONObject(i).optString("username"));
                                            blackPrivacyBean.setUserId(jsonArray.optJSONObject(i).optString("ydUserId"));
                                            blackPrivacyBean.setHeadUrl(jsonArray.optJSONObject(i).optString("photo"));
                                            blacklist.add(blackPrivacyBean);
                                        }
                                        adapter.refreshItems(blacklist);
                                    } else {
                                        recyclerView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                        noIntentView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Of the three requests here, only this one overrides onResponse. After the base
            // handling, it switches the screen to noIntentView and hides the list and the empty
            // view.
            @Override
            public void onResponse(Response<String> apiError) {
                super.onResponse(apiError);
                recyclerView.setVisibility(View.GONE);
                noIntentView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                // 加载完成
                DialogUtil.dismissLoading(loadingDialog);
            }
        };
    }

    public final void initViews() {
        topBar = findViewById(R.id.topbar_BlackPrivacy);
        topBar.setTitleContent("黑名单");
        topBar.setLeftArrowListener(this);
        searchEdit = findViewById(R.id.edit_black_privacy);
        searchButton = findViewById(R.id.serach_black_privacy);
        noIntentView = findViewById(R.id.layout_noIntent);
        emptyView = findViewById(R.id.noList_black_privacy);
        recyclerView = findViewById(R.id.recyclerView_black_privacy);
        recyclerView.setLayoutManager(new LinearLayoutManager(PrivacyBlackActivity.this));
        // blacklist is not yet assigned when the adapter is built. Rows arrive later through
        // refreshItems.
        adapter = new BlackPrivacyAdapter(PrivacyBlackActivity.this, blacklist);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(PrivacyBlackActivity.this);
        searchButton.setOnClickListener(PrivacyBlackActivity.this);
        //Edittext不可以输入空格
        BaseUtils.getInstance().setEditTextInputSpace(searchEdit, 0);
        //键盘和回车
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //Enter键值 66
                //开始搜索
                if (keyCode == 66 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    keyword = Objects.requireNonNull(searchEdit.getText()).toString().trim();
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the input is checked, so it closes even when
                    // the empty-input toast is shown.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    if (TextUtils.isEmpty(keyword)) {
                        //"搜索内容不能为空"
                        ToastUtil.shortMessage(PrivacyBlackActivity.this, "搜索内容不能为空");
                    } else {
                        searchBlacklist(keyword);
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still receives
                // it.
                return false;
            }
        });
    }

    // /yindi/blacklist/queryByName
    public final void searchBlacklist(String keyword) {
        loadingDialog = DialogUtil.showLoading(this, null);
        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        Map<String, Object> paramsMap = new HashMap<>();
        // Sends only the username, with no page parameters. Unlike loadBlacklist, it keeps the
        // default onResponse, so it never switches to noIntentView.
        paramsMap.put("username", keyword);
        RequestHelper.sendRequest(requestConfig, paramsMap, ApiConfig.accessToken, "/yindi/blacklist/queryByName", this, logTag);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String data, String msg) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.optString("code").equals("200")) {
                            //信息获取成功
                            JSONObject jsonObjectContent = jsonObject.optJSONObject("content");
                            if (null != jsonObjectContent) {
                                JSONArray jsonArray = jsonObjectContent.optJSONArray("data");
                                if (jsonArray != null) {
                                    // blacklist and the adapter change only on a non-empty result.
                                    // An empty result only shows a toast, so the previous list
                                    // stays on screen and delete positions still match it.
                                    if (jsonArray.length() > 0) {
                                        blacklist = new ArrayList<>();
                                        // A match also brings the list back if the empty view or
                                        // noIntentView was showing.
                                        recyclerView.setVisibility(View.VISIBLE);
                                        emptyView.setVisibility(View.GONE);
                                        noIntentView.setVisibility(View.GONE);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            BlackPrivacyBean blackPrivacyBean = new BlackPrivacyBean();
                                            blackPrivacyBean.setName(jsonArray.optJSONObject(i).optString("username"));
                                            blackPrivacyBean.setUserId(jsonArray.optJSONObject(i).optString("ydUserId"));
                                            blackPrivacyBean.setHeadUrl(jsonArray.optJSONObject(i).optString("photo"));
                                            blacklist.add(blackPrivacyBean);
                                        }
                                        adapter.refreshItems(blacklist);
                                    } else {
                                        //"搜索无结果"
                                        ToastUtil.shortMessage(PrivacyBlackActivity.this, "搜索无结果");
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
                // 加载完成
                DialogUtil.dismissLoading(loadingDialog);
            }
        };
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.serach_black_privacy) {
            // Same check as the Enter key path, but without hiding the keyboard.
            keyword = searchEdit.getText().toString().trim();
            if (TextUtils.isEmpty(keyword)) {
                //"搜索内容不能为空"
                ToastUtil.shortMessage(PrivacyBlackActivity.this, "搜索内容不能为空");
            } else {
                searchBlacklist(keyword);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_privacy);
        // initViews must run first, because loadBlacklist's callbacks use recyclerView, adapter,
        // emptyView and noIntentView.
        initViews();
        loadBlacklist();
    }

}
