/*
 * Shows a four-column grid of circles, filled either by a keyword search or by loading the types
 * of one circle, depending on the "circleName" extra. onCreate reads the "circleId" and
 * "circleName" extras, binds the views and builds the grid. It then posts message 0 to a Handler
 * whose callback is this activity, so the mode choice in handleMessage runs only after onCreate
 * returns. The value "cxc" shows the search box, where pressing Enter runs searchCircles; any
 * other non-empty name becomes the title and triggers loadTypes. Both requests show the inherited
 * loading dialog, parse the same JSON shape into ClassRightBean items held in circleList, and hand
 * those items to the adapter.
 */
package cn.obleno.android.core.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.RightClassificationAdapter;
import app.net.RequestCallback;
import app.net.RequestHelper;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.bean.ClassRightBean;
import cn.obleno.android.utils.BaseUtils;
import cn.obleno.android.utils.ToastUtil;
import cn.obleno.android.view.TopBar;

import config.ApiConfig;

import dialog.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleBaseActivity extends BaseActivity implements RightClassificationAdapter.OnItemClickListener, Handler.Callback {

    /**
     * Both come from the launching intent; circleName decides the mode in handleMessage, and
     * circleId is sent as the "id" parameter of loadTypes.
     */
    private String circleId, circleName;

    private AppCompatEditText searchEdit;
    private RecyclerView circleRecycler;
    private RightClassificationAdapter circleAdapter;
    /**
     * Null until a request succeeds; each successful parse assigns a fresh list rather than
     * appending to the old one.
     */
    private List circleList;
    private TopBar topBar;
    /**
     * Trimmed text from the last Enter press; only non-empty values are passed to searchCircles.
     */
    private String searchText;
    /**
     * Created in setupCircleList with this activity as its callback, and used to defer the mode
     * setup to handleMessage.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_base);
        circleId = this.getIntent().getStringExtra("circleId");
        circleName = this.getIntent().getStringExtra("circleName");
        bindViews();
        setupCircleList();

    }

    private void setupCircleList() {
        // Four items per row; the adapter is built while circleList is still null and is filled
        // later through replaceItems.
        circleRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        circleAdapter = new RightClassificationAdapter(this, circleList);
        circleRecycler.setItemAnimator(new DefaultItemAnimator());
        circleRecycler.setAdapter(circleAdapter);
        circleAdapter.setOnItemClickListener(this);
        // The Handler(Callback) constructor binds to the current thread's looper, the main thread
        // here, so handleMessage runs on the UI thread.
        handler = new Handler(this);
        BaseUtils.getInstance().setEditTextInputSpace(searchEdit, 0);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter acts, so one press starts one search rather than
                // two.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Because of the trim, input made only of spaces counts as empty and shows the
                    // toast "search content cannot be empty" instead of sending a request.
                    searchText = Objects.requireNonNull(searchEdit.getText()).toString().trim();
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(CircleBaseActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (TextUtils.isEmpty(searchText)) {
                        ToastUtil.shortMessage(CircleBaseActivity.this, "搜索内容不能为空");
                    } else {
                        searchCircles(searchText);
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // normal handling of it.
                return false;
            }
        });
        // Posting message 0 instead of calling handleMessage directly lets onCreate finish first;
        // handleMessage then picks search mode or type mode.
        handler.sendEmptyMessage(0);
    }

    /**
     * Sends the keyword to the community search endpoint and, on a 200 code, replaces the grid
     * with the returned circles; an empty data array instead shows a toast saying no circles were
     * found and to try another keyword, and leaves the grid unchanged.
     */
    private void searchCircles(String keyWord) {
        // Puts the cursor at the trimmed keyword's length, which can't exceed the text length, so
        // the index stays in range; for example, "abc " places it after "c".
        searchEdit.setSelection(keyWord.length());
        loadingDialog = DialogUtil.show(this, null);
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyWord);
        RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/community/search", CircleBaseActivity.this, "CXC_CircleMoreActivity");
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String value, String error) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        JSONObject json = new JSONObject(value);
                        // optString turns a numeric 200 into "200" as well, so the check works
                        // whether the server sends a string or a number; any other code, a missing
                        // content or data, or a JSONException leaves the grid as it was.
                        if (json.optString("code").equals("200")) {
                            JSONObject content = json.optJSONObject("content");
                            if (content != null) {
                                JSONArray data = content.optJSONArray("data");
                                if (data != null) {
                                    if (data.length() > 0) {
                                        circleList = new ArrayList<>();
                                        for (int i = 0; i < data.length(); i++) {
                                            // Entries whose id parses to zero or less are skipped,
                                            // so an id of "0" is dropped; if every entry is
                                            // skipped, the adapter receives an empty list.
                                            if (Integer.parseInt(data.optJSONObject(i).optString("id")) > 0) {
                                                ClassRightBean bean = new ClassRightBean();
                                                bean.setId(data.optJSONObject(i).optString("id"));
                                                bean.setName(data.optJSONObject(i).optString("name"));
                                                // The "hot" value is kept as a string count, and
                                                // isNewCommunity on the next lines reads as false
                                                // when it is missing.
                                                bean.setCount(data.optJSONObject(i).optString("hot"));
                                                bean.setImage(data.optJSONObject(i).optString("imageUrl"));
                                                bean.setSpecialCommunity(data.optJSONObject(i).optBoolean("isNewCommunity"));
                                                circleList.add(bean);
                                            }
                                        }
                                        circleAdapter.replaceItems(circleList);
                                    } else {
                                        ToastUtil.shortMessage(CircleBaseActivity.this, "暂无圈子，换个关键词试试吧");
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
                // Closes the dialog held in the inherited loadingDialog field that was opened at
                // the start of this request.
                DialogUtil.dismiss(loadingDialog);
            }
        };
    }

    /**
     * Fetches the types of the circle given by circleId and shows them in the grid; unlike
     * searchCircles, it resets circleList even when data is missing, and an empty array shows no
     * toast and leaves the grid as it was.
     */
    private void loadTypes() {
        loadingDialog = DialogUtil.show(this, null);
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map<String, String> params = new HashMap<>();
        params.put("id", circleId);
        RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/community/getTypes", this, "CXC_CircleMoreActivity");
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String value, String error) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        JSONObject json = new JSONObject(value);
                        if (json.optString("code").equals("200")) {
                            JSONObject content = json.optJSONObject("content");
                            if (content != null) {
                                JSONArray data = content.optJSONArray("data");
                                circleList = new ArrayList<>();
                                if (data != null) {
                                    if (data.length() > 0) {
                                        for (int i = 0; i < data.length(); i++) {
                                            if (Integer.parseInt(data.optJSONObject(i).optString("id")) > 0) {
                                                ClassRightBean bean = new ClassRightBean();
                                                bean.setId(data.optJSONObject(i).optString("id"));
                                                bean.setName(data.optJSONObject(i).optString("name"));
                                                bean.setCount(data.optJSONObject(i).optString("hot"));
                                                bean.setImage(data.optJSONObject(i).optString("imageUrl"));
                                                bean.setSpecialCommunity(data.optJSONObject(i).optBoolean("isNewCommunity"));
                                                circleList.add(bean);
                                            }
                                        }
                                        circleAdapter.replaceItems(circleList);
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
                DialogUtil.dismiss(loadingDialog);
            }
        };
    }

    private void bindViews() {
        circleRecycler = findViewById(R.id.recyclerView_base_circle);
        searchEdit = findViewById(R.id.searchEdit_base_circle);
        topBar = findViewById(R.id.topbar_base_circle);
        topBar.setLeftArrowListener(this);
    }

    @Override
    public void onItemClick2(View view, int position, String userId, String name, boolean isSpecialCommunity, JSONArray communities) {
        Intent intent = null;
        if (isSpecialCommunity) {
            intent = new Intent(this, ClassInfoSpecialActivity.class);
        } else {
            intent = new Intent(this, ClassInfoBaseActivity.class);
        }
        intent.putExtra("userID", userId);
        startActivity(intent);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // When circleName is empty or missing, message 0 does nothing: no title is set and no
        // request is sent.
        if (msg.what == 0 && !TextUtils.isEmpty(circleName)) {
            // "cxc" opens the screen in search mode
            if (TextUtils.equals(circleName, "cxc")) {
                // "cxc" arrives from the search button in CircleClassifyFragment, which puts it in
                // both extras.
                searchEdit.setVisibility(View.VISIBLE);
                topBar.setTitleContent("搜索");
            } else {
                searchEdit.setVisibility(View.GONE);
                topBar.setTitleContent(circleName);
                // Any other name is treated as a circle to browse, so its types load right away.
                loadTypes();
            }
        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }
}
