/*
 * Shows the user's drafts in a list where tapping an item either toggles its selection or opens
 * the draft for editing, and deletes all selected drafts in one request. loadDrafts runs on every
 * onResume and rebuilds both the drafts list and the selection from the /yindi/queryDrafts reply.
 * It switches between the list, empty and noIntentLayout views depending on that reply. A
 * successful delete posts message 0 to the handler, whose handleMessage calls loadDrafts again, so
 * the list follows the server after each change. initViews must run before initRecyclerView, which
 * wires the adapter, listeners and handler to the views initViews found.
 */
package cn.obleno.android.core.mine.drafts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.model.Response;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.bean.DraftsBean;
import cn.obleno.android.core.post.UpDraftsActivity;
import cn.obleno.android.utils.ToastUtil;
import cn.obleno.android.view.TopBar;

import app.adapter.DraftsAdapter;

import app.net.RequestCallback;
import app.net.RequestHelper;

import dialog.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.ApiConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DraftsActivity extends BaseActivity implements DraftsAdapter.OnItemClickListener, DraftsAdapter.OnItemLongClickListener, View.OnClickListener, Handler.Callback {

    public String TAG = "CXC_DraftsActivity";
    public TopBar topBar;
    public RecyclerView recyclerView;
    public TextView deleteButton;
    public LinearLayout emptyLayout;
    public LinearLayout noIntentLayout;

    /**
     * 草稿列表
     */
    public List<DraftsBean> drafts;

    /**
     * Ids of the selected drafts, taken from each DraftsBean's userId (the draft "id" in the
     * server reply); onItemClick keeps it in step with the beans' select flags, and each reload
     * empties it.
     */
    public List<String> selectedIds;

    /**
     * Built on the thread that runs initRecyclerView, the main thread via onCreate, so messages
     * posted from request callbacks are handled there.
     */
    public Handler handler;

    public DraftsAdapter adapter;

    /**
     * Indexes drafts by the adapter position, which works because loadDrafts hands the adapter the
     * same list it stores in drafts.
     */
    @Override
    public void onItemClick(View view, int position, String userId) {
        switch (view.getId()) {
            case R.id.laji_item_drafts:
                // A selected item is unselected and its id removed; otherwise it is selected and
                // its id appended. For example, tapping position 2 twice leaves selectedIds as it
                // was.
                if (drafts.get(position).getSelect()) {
                    selectedIds.remove(drafts.get(position).getUserId());
                    drafts.get(position).setSelect(false);
                    adapter.refresh();
                } else {
                    selectedIds.add(drafts.get(position).getUserId());
                    drafts.get(position).setSelect(true);
                    adapter.refresh();
                }
                break;
            // The center and head areas both open UpDraftsActivity with the adapter-supplied id as
            // the "draftsId" extra; the list is reloaded when this activity resumes.
            case R.id.center_item_drafts:
                Intent centerIntent = new Intent(DraftsActivity.this, UpDraftsActivity.class);
                centerIntent.putExtra("draftsId", userId);
                startActivity(centerIntent);
                break;
            case R.id.head_item_drafts:
                Intent headIntent = new Intent(DraftsActivity.this, UpDraftsActivity.class);
                headIntent.putExtra("draftsId", userId);
                startActivity(headIntent);
                break;
        }
    }

    @Override
    public void onItemLongClick(View view, int position, String userId) {

    }

    public final void initViews() {
        topBar = (TopBar) findViewById(R.id.topBar_drafts);
        topBar.setLeftArrowListener(this);
        topBar.setTitleContent("草稿箱");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_drafts);
        deleteButton = (TextView) findViewById(R.id.del_drafts);
        emptyLayout = (LinearLayout) findViewById(R.id.noList_drafts);
        noIntentLayout = (LinearLayout) findViewById(R.id.layout_noIntent);
        selectedIds = new ArrayList<>();
    }

    public final void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter starts with whatever drafts holds at this point; each later load swaps in a
        // new list through replaceItems.
        adapter = new DraftsAdapter(this, drafts);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);

        deleteButton.setOnClickListener(this);

        // Its callback is this activity, so the delete-success message reaches handleMessage.
        handler = new Handler(this);
    }

    public final void loadDrafts() {
        // The loading dialog is dismissed in onFinish; the request body is an empty map, leaving
        // the access token to identify the user.
        loadingDialog = DialogUtil.show(this, null);
        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        Map<String, Object> jsonList = new HashMap<String, Object>();
        RequestHelper.sendRequest(requestConfig, jsonList, ApiConfig.accessToken, "/yindi/queryDrafts", this, TAG);

        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String t, String tip) {
                if (!TextUtils.isEmpty(t)) {
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        if (jsonObject.optString("code").equals("200")) {
                            JSONObject jsonObject1 = jsonObject.optJSONObject("content");
                            if (jsonObject1 != null) {
                                JSONArray array = jsonObject1.optJSONArray("data");
                                // A fresh list per load keeps earlier results from mixing with the
                                // new ones.
                                drafts = new ArrayList<>();
                                //列表重新加载后，之前的选中项已失效
                                selectedIds.clear();
                                // When data is absent the selection has still been cleared, but
                                // the layouts and adapter stay as they were.
                                if (array != null) {
                                    // For example, 3 drafts show the list and delete button, while
                                    // 0 drafts show only the empty layout.
                                    if (array.length() > 0) {
                                        deleteButton.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                        emptyLayout.setVisibility(View.GONE);
                                        noIntentLayout.setVisibility(View.GONE);
                                        for (int i = 0; i < array.length(); i++) {
                                            // Every bean starts unselected to match the cleared
                                            // selectedIds; the draft's "id" goes into userId,
                                            // which selection and deletion rely on.
                                            DraftsBean bean = new DraftsBean();
                                            bean.setSelect(false);
                                            bean.setTime(array.optJSONObject(i).optString("releaseTime"));
                                            bean.setTitle(array.optJSONObject(i).optString("title"));
                                            bean.setImgeUrl(array.optJSONObject(i).optString("imgUrl"));
                                            bean.setUserId(array.optJSONObject(i).optString("id"));
                                            drafts.add(bean);
                                        }
                                        adapter.replaceItems(drafts);
                                    } else {
                                        deleteButton.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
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
                // Shows only noIntentLayout, hiding the list, the delete button and the empty
                // layout.
                deleteButton.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                noIntentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                DialogUtil.dismiss(loadingDialog);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drafts);

        initViews();

        initRecyclerView();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDrafts();
    }

    @Override
    public void onClick(View v) {
        // With nothing selected only a toast appears; otherwise the selected ids go out as an int
        // array under "ids".
        if (selectedIds.size() > 0) {
            // toIntArray throws NumberFormatException if any id is not a decimal integer.
            int[] ids = toIntArray(selectedIds);
            loadingDialog = DialogUtil.show(this, null);
            RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
            Map<String, Object> jsonList = new HashMap<String, Object>();
            jsonList.put("ids", ids);
            RequestHelper.sendRequest(requestConfig, jsonList, ApiConfig.accessToken, "/yindi/deleteByIds", this, TAG);

            requestConfig.callback = new RequestCallback() {
                @Override
                public void onResult(String t, String tip) {
                    if (!TextUtils.isEmpty(t)) {
                        try {
                            JSONObject jsonObject = new JSONObject(t);
                            if (jsonObject.optString("code").equals("200")) {
                                // Only a "200" code triggers the reload; other codes leave the
                                // list and the selection unchanged.
                                handler.sendEmptyMessage(0);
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
        } else {
            ToastUtil.shortMessage(this, "未选中要删除的内容");
        }
    }

    //List转数组
    public static int[] toIntArray(List<String> list) {
        // Converts in list order, so ["12", "7"] becomes {12, 7}, and an empty list gives an empty
        // array.
        int[] arr = new int[list.size()];
        int i = 0;
        for (String s : list) {
            arr[i++] = Integer.parseInt(s);
        }
        return arr;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 is the only message this class sends.
        if (msg.what == 0) {
            //删除成功，重新加载草稿
            loadDrafts();
        }
        // Returning false lets the Handler's own handleMessage run as well; this is a plain
        // Handler built with this callback, so that adds nothing.
        return false;
    }
}
