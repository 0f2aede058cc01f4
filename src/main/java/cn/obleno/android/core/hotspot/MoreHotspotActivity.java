/*
 * Shows a list of hot topics fetched from the /yindi/tag/hotTags endpoint and opens the post list
 * of a topic when one is tapped. onCreate sets up the top bar and a RecyclerView backed by a
 * HotspotAdapter, then requests up to 100 tags. The response callback turns each JSON entry into a
 * HotspotTalkBean and hands the list to the adapter. Tapping a row passes its text as the
 * "hotText" extra to PostHotspotActivity.
 */
package cn.obleno.android.core.hotspot;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.HotspotAdapter;
import app.net.RequestCallback;
import app.net.RequestHelper;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.bean.HotspotTalkBean;
import cn.obleno.android.utils.NumberUtils;
import cn.obleno.android.view.TopBar;

import config.ApiConfig;

import dialog.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreHotspotActivity extends BaseActivity implements HotspotAdapter.OnHotspotClickListener {

    public final String logTag = "CXC_HotspotActivity";

    /**
     * Holds the beans from the last successful load; each response with code 200 and a content
     * array replaces it with a new list.
     */
    public List talkList;
    public HotspotAdapter adapter;

    public TopBar topBar;
    public RecyclerView recyclerView;


    /**
     * Shows a loading dialog, which onFinish dismisses, and requests the tags with the access
     * token; results are applied only when the body parses as JSON with an integer code of 200 and
     * a content array, otherwise the list stays as it was.
     */
    public final void loadHotTags() {
        loadingDialog = DialogUtil.showLoading(this, null);
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map<String, Object> params = new HashMap<>();
        // One page of up to 100 tags; no further pages are requested.
        params.put("pageSize", 100);
        RequestHelper.sendRequest(config, params, ApiConfig.accessToken,
                "/yindi/tag/hotTags",
                this, logTag);
        // The callback is stored on the same config object handed to sendRequest, and all result
        // handling for this request lives in it.
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String response, String msg) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject res = new JSONObject(response);
                        int code = res.optInt("code");
                        if (code == 200) {
                            JSONArray array = res.optJSONArray("content");
                            talkList = new ArrayList<HotspotTalkBean>();
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    HotspotTalkBean bean = new HotspotTalkBean();
                                    bean.setId(array.optJSONObject(i).optInt("id"));
                                    bean.setSta(array.optJSONObject(i).optInt("type"));
                                    // hot is passed through NumberUtils.getTenThousandOfANumber,
                                    // so the bean stores the formatted value rather than the raw
                                    // count.
                                    bean.setNumber(NumberUtils.getTenThousandOfANumber(array.optJSONObject(i).optInt("hot")));
                                    bean.setTitle(array.optJSONObject(i).optString("name"));
                                    talkList.add(bean);
                                }
                                // An empty content array still reaches addHotspots, as an empty
                                // list.
                                adapter.addHotspots(talkList);
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only printed; the adapter keeps its current rows.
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


    public final void initViews() {
        topBar = findViewById(R.id.topbar_hotspotMore);
        topBar.setTitleContent("更多话题");
        topBar.setLeftArrowListener(this);

        recyclerView = findViewById(R.id.recyclerView_hotspotMore);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Rows arrive later through addHotspots in loadHotTags, not through this constructor
        // argument.
        adapter = new HotspotAdapter(talkList);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hotspot_more);

        // initViews must run first because the loadHotTags callback writes into the adapter it
        // creates.
        initViews();
        loadHotTags();
    }

    @Override
    public void onHotspotClick(View v, int position, String content) {
        Intent intent = new Intent(MoreHotspotActivity.this, PostHotspotActivity.class);
        // content is the tapped row's text; PostHotspotActivity reads it as "hotText" and strips
        // every '#' to form its search keyword.
        intent.putExtra("hotText", content);
        startActivity(intent);
    }
}
