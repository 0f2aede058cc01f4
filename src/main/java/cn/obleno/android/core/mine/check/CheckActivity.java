/*
 * Review center that lists drafts awaiting review and opens one on tap. onCreate binds the views
 * and attaches a CheckAdapter before any data exists. onResume() calls loadCheckList() each time,
 * so the list is fetched again whenever the screen returns, for example after UpCheckActivity
 * closes. The reply decides which one of three views is shown: the list, the empty-list layout or
 * the no-network layout, and onFinish always hides the loading dialog.
 */
package cn.obleno.android.core.mine.check;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.model.Response;

import app.adapter.CheckAdapter;
import app.net.RequestCallback;
import app.net.RequestHelper;
import app.net.RequestHelper.RequestConfig;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.bean.CheckBean;
import cn.obleno.android.core.post.UpCheckActivity;
import cn.obleno.android.view.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.ApiConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialog.DialogUtil;

/**
 * 类名称: CheckActivity
 */
public class CheckActivity extends BaseActivity implements CheckAdapter.OnItemClickListener, CheckAdapter.OnItemLongClickListener {

    public final String tag = "APP_CheckActivity";

    public TopBar topBar;
    public RecyclerView recyclerView;
    /**
     * Shown instead of the list: noListLayout when the server returns an empty array,
     * noIntentLayout when the request fails.
     */
    public LinearLayout noListLayout, noIntentLayout;

    /**
     * Replaced by a new list on every successful load rather than appended to.
     */
    public List<CheckBean> list;
    public CheckAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check);
        initViews();
        setupRecyclerView();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCheckList();
    }

    /**
     * Must run before setupRecyclerView(), which uses recyclerView.
     */
    public final void initViews() {
        topBar = findViewById(R.id.topBar_check);
        topBar.setLeftArrowListener(this);
        topBar.setTitleContent("审核中心");

        recyclerView = findViewById(R.id.recyclerView_check);
        noListLayout = findViewById(R.id.noList_check);
        noIntentLayout = findViewById(R.id.layout_noIntent);
    }

    public final void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The list is still null here; rows arrive later through adapter.replaceItems().
        adapter = new CheckAdapter(this, list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
    }

    public final void loadCheckList() {
        // loadingDialog is not declared in this class; it is dismissed in onFinish.
        loadingDialog = DialogUtil.showLoading(this, null);
        RequestConfig config = new RequestConfig();
        Map<String, Object> params = new HashMap<>();
        // One page of up to 999 items, so everything is fetched in a single call and no further
        // pages are requested.
        params.put("page", 1);
        params.put("pageSize", 999);
        RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/queryDraftsReview", this, tag);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String response, String msg) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.optString("code").equals("200")) {
                            JSONObject content = obj.optJSONObject("content");
                            if (content != null) {
                                JSONArray array = content.optJSONArray("data");
                                list = new ArrayList<>();
                                // A missing data array changes nothing, so whatever views the last
                                // load left visible stay as they were.
                                if (array != null) {
                                    if (array.length() > 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noListLayout.setVisibility(View.GONE);
                                        noIntentLayout.setVisibility(View.GONE);
                                        // Each row copies release time, title, image URL, id and
                                        // status from one object of the array.
                                        for (int i = 0; i < array.length(); i++) {
                                            CheckBean bean = new CheckBean();
                                            bean.setTime(array.optJSONObject(i).optString("releaseTime"));
                                            bean.setTitle(array.optJSONObject(i).optString("title"));
                                            bean.setImgeUrl(array.optJSONObject(i).optString("imgUrl"));
                                            // The item's id is stored as userId and later sent on
                                            // as the checkId extra.
                                            bean.setUserId(array.optJSONObject(i).optString("id"));
                                            // optInt yields 0 when status is absent or not a
                                            // number.
                                            bean.setCodeSta(array.optJSONObject(i).optInt("status"));
                                            list.add(bean);
                                        }
                                        // Rows enter the adapter only here; an empty array shows
                                        // the empty-list layout instead and leaves the adapter
                                        // untouched.
                                        adapter.replaceItems(list);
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
                // A failed request hides both the list and the empty layout and shows the
                // no-network layout.
                recyclerView.setVisibility(View.GONE);
                noListLayout.setVisibility(View.GONE);
                noIntentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the dialog opened in loadCheckList() is always
                // closed.
                DialogUtil.dismissLoading(loadingDialog);
            }
        };
    }

    @Override
    public void onItemClick(View view, int position, String userId, int codeSta) {
        // Items with status 3 cannot be opened
        if (codeSta != 3) {
            Intent intent = new Intent(this, UpCheckActivity.class);
            // UpCheckActivity receives the server id of the tapped item under the key checkId.
            intent.putExtra("checkId", userId);
            startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(View view, int position, String userId, int codeSta) {

    }
}
