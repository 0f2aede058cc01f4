/*
 * Shows help article titles and an entry to the appeal form. loadHelpList requests
 * /yindi/postcontent/appeal and builds HelpBean items from content.data. It hands them to
 * HelpAdapter through setHelps, with the list hidden when the array is empty or the response
 * handler reports an error. onCreate calls initViews before loadHelpList because the callback uses
 * recyclerView and adapter. Tapping an item opens PostInfoActivity with the article id, and
 * tapping the appeal row opens AppealActivity.
 */
package cn.obleno.android.core.mine.setting.help;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.HelpAdapter;
import app.net.RequestCallback;
import app.net.RequestHelper;
import com.lzy.okgo.model.Response;
import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.bean.HelpBean;
import cn.obleno.android.core.post.PostInfoActivity;
import cn.obleno.android.view.TopBar;
import config.ApiConfig;
import dialog.DialogUtil;
import image.ImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:  帮助与反馈 展示 帮助文章标题 与 申诉按钮
 */
public class HelpActivity extends BaseActivity implements HelpAdapter.OnHelpClickListener,
        HelpAdapter.OnHelpLongClickListener, View.OnClickListener {

    public RecyclerView recyclerView;
    public HelpAdapter adapter;
    /**
     * Raw List of HelpBean that stays null until a successful response; each response replaces it
     * with a new list.
     */
    public List items;
    public TopBar topBar;
    public LinearLayout appealLayout;
    public String tag = "CXC_HelpActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initViews();
        // Runs after initViews so the views and adapter exist when the response callback touches
        // them.
        loadHelpList();
    }

    /**
     * 请求服务端获取 帮助列表
     */
    public final void loadHelpList() {
        loadingDialog = DialogUtil.showLoading(this, null);
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        HashMap<String, String> map = new HashMap<>();
        RequestHelper.sendRequest(config, map, ApiConfig.accessToken, "/yindi/postcontent/appeal", this, tag);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String content, String failMsg) {
                if (!TextUtils.isEmpty(content)) {
                    JSONObject dataObject = null;
                    try {
                        dataObject = new JSONObject(content);
                        String code = dataObject.optString("code");
                        if (code.equals("200")) {
                            // Articles sit under content.data; a missing "content" object or
                            // "data" array leaves the list and its visibility unchanged.
                            JSONObject contentObject = dataObject.optJSONObject("content");
                            if (contentObject != null) {
                                JSONArray dataArray = contentObject.optJSONArray("data");
                                // A fresh list per response means a reload replaces the shown
                                // items instead of appending to them.
                                items = new ArrayList();
                                if (dataArray != null) {
                                    // An empty array hides the RecyclerView and does not call
                                    // setHelps, so the adapter keeps whatever it held before.
                                    if (dataArray.length() > 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < dataArray.length(); i++) {
                                            HelpBean helpBean = new HelpBean();
                                            // optInt yields 0 when "id" is missing, and
                                            // onHelpClick ignores ids of 0 or less, so such rows
                                            // do nothing when tapped.
                                            helpBean.setId(dataArray.optJSONObject(i).optInt("id"));
                                            helpBean.setTitle(dataArray.optJSONObject(i).optString("title"));
                                            items.add(helpBean);
                                        }
                                        adapter.setHelps(items);
                                    } else {
                                        recyclerView.setVisibility(View.GONE);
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
            }

            @Override
            public void onFinish() {
                DialogUtil.dismissLoading(loadingDialog);
            }
        };
    }

    public final void initViews() {
        topBar = (TopBar) findViewById(R.id.topbar_help);
        topBar.setTitleContent("帮助与反馈");
        topBar.setLeftArrowListener(this);
        appealLayout = (LinearLayout) findViewById(R.id.shenSu_help);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_help);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // items is still null here; the adapter gets real data only later through setHelps.
        adapter = new HelpAdapter(this, items);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        appealLayout.setOnClickListener(this);
    }

    @Override
    public void onHelpClick(View view, int position, int helpId) {
        // Only positive ids open an article; for example a row parsed without an id has helpId 0
        // and is ignored.
        if (helpId > 0) {
            Intent intent = new Intent(this, PostInfoActivity.class);
            // The id is passed as a String extra, so 12 becomes "12" under the key "id".
            intent.putExtra("id", "" + helpId);
            startActivity(intent);
        }
    }

    @Override
    public void onHelpLongClick(View view, int position, int helpId) {

    }

    @Override
    public void onClick(View v) {
        //点击申诉按钮 进入申诉页面
        ImageOptions.getInstance().startActivity(this, AppealActivity.class);
    }
}
