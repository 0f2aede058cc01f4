/*
 * Builds a gift center screen from two server calls: /gift/query supplies the user's photo, name,
 * gift count and task list, and /gift/queryCalender supplies the month's sign-in calendar. Each
 * reply is parsed in its request callback into fields. An empty handler message then makes
 * handleMessage update the views: message 0 for the gift data and message 4 for the calendar.
 * Tapping a claim button posts that task's id to /gift/insert; on success the returned total is
 * stored and message 1, 2 or 3 switches that row to its claimed state. initViews must run before
 * the loads, because it creates the handler the callbacks post to.
 */
package cn.obleno.android.core.mine.gift;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.bean.SignEntity;
import cn.obleno.android.bean.TaskBean;
import cn.obleno.android.utils.LogUtil;
import cn.obleno.android.view.SignView;
import cn.obleno.android.view.TopBar;

import com.bumptech.glide.Glide;

import app.adapter.SignEntityDayTypes;

import app.net.RequestCallback;
import app.net.RequestHelper;

import image.ImageOptions;

import dialog.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.ApiConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼品;
 *
 */
public class GiftActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

    public String TAG = "CXC_GiftActivity";
    public TopBar topBar;//头部
    /**
     * Calendar view that receives a new SignEntityDayTypes adapter whenever a calendar reply has
     * day entries.
     */
    public SignView signView;
    public AppCompatTextView todayText;
    public AppCompatImageView headImage;
    public AppCompatImageView giftImage;
    public AppCompatTextView nameText;
    public AppCompatTextView giftCountText;
    public AppCompatButton signYesButton;
    public AppCompatButton signNoButton;
    public AppCompatButton postYesButton;
    public AppCompatButton postNoButton;
    public AppCompatButton replyYesButton;
    public AppCompatButton replyNoButton;
    public AppCompatTextView signNumberText;
    public AppCompatTextView postNumberText;
    public AppCompatTextView replyNumberText;
    public Handler handler;

    /**
     * year and month come from the calendar reply. month is used as a 1-based index into
     * R.array.month_array, so month 3 selects index 2.
     */
    public int year;
    public int month;

    /**
     * Holds one SignEntity per day entry, in reply order.
     */
    public List<SignEntity> signList;
    /**
     * photoUrl and userName keep their previous values if a /gift/query reply lacks "user".
     */
    public String photoUrl;
    public String userName;
    /**
     * Starts at 0 and is set from the first "gifts" entry's num. After each successful claim it is
     * replaced by the "total" in the reply.
     */
    public int giftNum;
    /**
     * Stays null until a /gift/query reply carries a "task" array. Positions 0, 1 and 2 are the
     * sign-in, post and reply tasks that onClick and handleMessage read.
     */
    public List<TaskBean> taskList;

    /**
     * 查询签到信息 包括是否签到 本月签到天数
     */
    public final void loadCalendar() {
        //不弹窗
        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        // The request body is empty and no loading dialog is shown, so onFinish has nothing to
        // dismiss.
        HashMap<String, Object> jsonList = new HashMap<>();
        RequestHelper.sendRequest(requestConfig, jsonList, ApiConfig.accessToken, "/gift/queryCalender", this, TAG);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String t, String tip) {
                if (!TextUtils.isEmpty(t)) {
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        if (jsonObject.optString("code").equals("200")) {
                            JSONObject jsonObject1 = jsonObject.optJSONObject("content");
                            if (jsonObject1 != null) {
                                year = jsonObject1.optInt("year");
                                month = jsonObject1.optInt("month");
                                JSONArray data = jsonObject1.optJSONArray("data");
                                // Message 4 is sent whenever content is present, even when data is
                                // missing or empty, so the heading still updates; the SignView
                                // adapter is only replaced when data has entries.
                                if (data != null) {
                                    signList = new ArrayList<>();
                                    if (data.length() > 0) {
                                        //有数据
                                        //遍历日历
                                        for (int j = 0; j < data.length(); j++) {
                                            SignEntity signEntity = new SignEntity();
                                            // The entry whose day number equals the entry count
                                            // gets type 2 when unsigned, other unsigned days get
                                            // type 1, and signed days always get 0. With 30
                                            // entries, an unsigned day 30 becomes 2 and an
                                            // unsigned day 12 becomes 1.
                                            if (data.optJSONObject(j).optInt("day") == data.length()) {
                                                //特殊日期
                                                if (data.optJSONObject(j).optBoolean("sign")) {
                                                    //已签到
                                                    signEntity.setDayType(0);
                                                } else {
                                                    //未签到
                                                    signEntity.setDayType(2);
                                                }
                                            } else {
                                                if (data.optJSONObject(j).optBoolean("sign")) {
                                                    //已签到
                                                    signEntity.setDayType(0);
                                                } else {
                                                    //未签到
                                                    signEntity.setDayType(1);
                                                }
                                            }
                                            signList.add(signEntity);
                                        }
                                        // A new adapter per load replaces the old one, so a reload
                                        // after a sign-in claim redraws the whole calendar.
                                        SignEntityDayTypes adapter = new SignEntityDayTypes(signList);
                                        signView.setAdapter(adapter);
                                    }
                                }
                                handler.sendEmptyMessage(4);
                            }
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

    /**
     * 加载礼物中心的基础数据
     */
    public final void loadGiftInfo() {
        // The loading dialog shown here is dismissed in onFinish whatever the result.
        loadingDialog = DialogUtil.show(this, null);
        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        HashMap<String, Object> jsonList = new HashMap<>();
        RequestHelper.sendRequest(requestConfig, jsonList, ApiConfig.accessToken, "/gift/query", this, TAG);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String t, String tip) {
                if (!TextUtils.isEmpty(t)) {
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        if (jsonObject.optString("code").equals("200")) {
                            JSONObject jsonObject1 = jsonObject.optJSONObject("content");
                            if (jsonObject1 != null) {
                                //拿到用户信息
                                JSONObject userJson = jsonObject1.optJSONObject("user");
                                // A missing user, gifts or task part leaves the previous field
                                // values in place; message 0 still goes out as long as content is
                                // present.
                                if (userJson != null) {
                                    photoUrl = userJson.optString("photo");
                                    userName = userJson.optString("userName");
                                }
                                //拿到用户礼物
                                JSONArray giftJson = jsonObject1.optJSONArray("gifts");
                                // Only the first gift entry counts, so [{num:5},{num:2}] gives a
                                // giftNum of 5.
                                if (giftJson != null && giftJson.length() > 0) {
                                    giftNum = giftJson.optJSONObject(0).optInt("num");
                                }
                                JSONArray taskJson = jsonObject1.optJSONArray("task");
                                if (taskJson != null) {
                                    // Builds a new list for each reply and keeps tasks in reply
                                    // order, which handleMessage and onClick read by position.
                                    taskList = new ArrayList<>();
                                    //签到任务奖励
                                    if (taskJson.length() > 0) {
                                        for (int i = 0; i < taskJson.length(); i++) {
                                            TaskBean taskBean = new TaskBean();
                                            taskBean.setReceive(taskJson.optJSONObject(i).optBoolean("receive"));
                                            taskBean.setId(taskJson.optJSONObject(i).optInt("id"));
                                            // giftTotal is stored as exe and shown as "X" plus exe
                                            // beside each task.
                                            taskBean.setExe(taskJson.optJSONObject(i).optInt("giftTotal"));
                                            taskBean.setTaskName(taskJson.optJSONObject(i).optString("taskName"));
                                            taskList.add(taskBean);
                                        }
                                    }
                                }
                                // Views are updated in handleMessage on the handler's thread
                                // rather than inside this callback.
                                handler.sendEmptyMessage(0);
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

    /**
     * Must run before either load, because the request callbacks post to the handler created at
     * the end of this method.
     */
    public final void initViews() {
        topBar = (TopBar) findViewById(R.id.topbar_gift);
        topBar.setLeftArrowListener(this);
        topBar.setTitleContent("礼物中心");

        todayText = (AppCompatTextView) findViewById(R.id.today_gift);
        signView = (SignView) findViewById(R.id.calendar_gift);
        headImage = (AppCompatImageView) findViewById(R.id.head_gift);
        giftImage = (AppCompatImageView) findViewById(R.id.giftImage_gift);
        nameText = (AppCompatTextView) findViewById(R.id.name_gift);
        giftCountText = (AppCompatTextView) findViewById(R.id.giftNumber_gift);
        signYesButton = (AppCompatButton) findViewById(R.id.signBtnYes_gift);
        signNoButton = (AppCompatButton) findViewById(R.id.signBtnNo_gift);
        signNumberText = (AppCompatTextView) findViewById(R.id.signNumber_gift);
        postYesButton = (AppCompatButton) findViewById(R.id.postBtnYes_gift);
        postNoButton = (AppCompatButton) findViewById(R.id.postBtnNo_gift);
        postNumberText = (AppCompatTextView) findViewById(R.id.postNumber_gift);
        replyYesButton = (AppCompatButton) findViewById(R.id.replyBtnYes_gift);
        replyNoButton = (AppCompatButton) findViewById(R.id.replyBtnNo_gift);
        replyNumberText = (AppCompatTextView) findViewById(R.id.replyNumber_gift);

        // Only the three claim (Yes) buttons get this listener; no listener is set here on the No
        // buttons.
        signYesButton.setOnClickListener(this);
        postYesButton.setOnClickListener(this);
        replyYesButton.setOnClickListener(this);

        handler = new Handler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);

        initViews();

        // Both requests start together, and their replies may arrive in either order, since each
        // reply is rendered through its own message.
        loadGiftInfo();

        loadCalendar();
    }

    @Override
    public void onClick(View v) {
        // Each branch claims one task by sending its id to /gift/insert. The branches differ only
        // in task position (0, 1, 2) and the message sent (1, 2, 3), and with fewer than three
        // tasks nothing is sent.
        if (v.getId() == R.id.signBtnYes_gift) {
            //领取签到礼物
            if (taskList.size() >= 3) {
                //不弹窗领取礼物
                RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
                // No dialog is shown for this request; on a "200" reply, the "total" in content
                // becomes the new gift count before message 1 is sent.
                Map<String, Object> jsonList = new HashMap<String, Object>();
                jsonList.put("id", taskList.get(0).getId());
                RequestHelper.sendRequest(requestConfig, jsonList, ApiConfig.accessToken, "/gift/insert", this, TAG);
                requestConfig.callback = new RequestCallback() {
                    @Override
                    public void onResult(String t, String tip) {
                        if (!TextUtils.isEmpty(t)) {
                            try {
                                JSONObject jsonObject = new JSONObject(t);
                                if (jsonObject.optString("code").equals("200")) {
                                    JSONObject jsonObject1 = jsonObject.optJSONObject("content");
                                    if (jsonObject1 != null) {
                                        giftNum = jsonObject1.optInt("total");
                                        handler.sendEmptyMessage(1);
                                    }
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
        } else if (v.getId() == R.id.postBtnYes_gift) {
            //领取发布礼物
            if (taskList.size() >= 3) {
                //不弹窗领取礼物
                RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
                // Uses the post task at position 1; success sends message 2.
                Map<String, Object> jsonList = new HashMap<String, Object>();
                jsonList.put("id", taskList.get(1).getId());
                RequestHelper.sendRequest(requestConfig, jsonList, ApiConfig.accessToken, "/gift/insert", this, TAG);
                requestConfig.callback = new RequestCallback() {
                    @Override
                    public void onResult(String t, String tip) {
                        if (!TextUtils.isEmpty(t)) {
                            try {
                                JSONObject jsonObject = new JSONObject(t);
                                if (jsonObject.optString("code").equals("200")) {
                                    JSONObject jsonObject1 = jsonObject.optJSONObject("content");
                                    if (jsonObject1 != null) {
                                        giftNum = jsonObject1.optInt("total");
                                        handler.sendEmptyMessage(2);
                                    }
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
        } else if (v.getId() == R.id.replyBtnYes_gift) {
            //领取交流礼物
            if (taskList.size() >= 3) {
                //不弹窗领取礼物
                RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
                // Uses the reply task at position 2; success sends message 3.
                Map<String, Object> jsonList = new HashMap<String, Object>();
                jsonList.put("id", taskList.get(2).getId());
                RequestHelper.sendRequest(requestConfig, jsonList, ApiConfig.accessToken, "/gift/insert", this, TAG);
                requestConfig.callback = new RequestCallback() {
                    @Override
                    public void onResult(String t, String tip) {
                        if (!TextUtils.isEmpty(t)) {
                            try {
                                JSONObject jsonObject = new JSONObject(t);
                                if (jsonObject.optString("code").equals("200")) {
                                    JSONObject jsonObject1 = jsonObject.optJSONObject("content");
                                    if (jsonObject1 != null) {
                                        giftNum = jsonObject1.optInt("total");
                                        handler.sendEmptyMessage(3);
                                    }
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
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 draws the user header, the gift count and the three task rows from the fields
        // set by loadGiftInfo.
        if (msg.what == 0) {
            // An empty photo URL sets the default head as background; otherwise Glide loads the
            // URL with that same image as error fallback. Using the application context ties the
            // request to the application rather than to this activity.
            if (!TextUtils.isEmpty(photoUrl)) {
                Glide.with(getApplicationContext()).load(photoUrl).
                        error(R.mipmap.head_defalts)
                        .apply(ImageOptions.getInstance().getRequestOptions())
                        .into(headImage);
            } else {
                headImage.setBackgroundResource(R.mipmap.head_defalts);
            }

            Glide.with(getApplicationContext()).load(R.mipmap.gift).into(giftImage);
            nameText.setText(userName);
            // For example, a giftNum of 5 shows "x5".
            giftCountText.setText("x" + giftNum);
            if (taskList != null) {
                if (taskList.size() > 1) {
                    // Logs the post task's receive flag whenever at least two tasks exist.
                    LogUtil.d("CXC", taskList.get(1).isReceive() + "");
                }
                //任务列表 0 签到 1 发布 2 交流
                if (taskList.size() >= 3) {
                    //签到部分
                    signNumberText.setText("X" + taskList.get(0).getExe());
                    // A true receive flag means the task can be claimed: the Yes button shows and
                    // the No button hides. The post and reply rows follow the same rule.
                    if (taskList.get(0).isReceive()) {
                        //可领取
                        signYesButton.setVisibility(View.VISIBLE);
                        signNoButton.setVisibility(View.GONE);
                    } else {
                        //不可领取
                        signYesButton.setVisibility(View.GONE);
                        signNoButton.setVisibility(View.VISIBLE);
                    }

                    //发布部分
                    postNumberText.setText("X" + taskList.get(1).getExe());
                    if (taskList.get(1).isReceive()) {
                        //可领取
                        postYesButton.setVisibility(View.VISIBLE);
                        postNoButton.setVisibility(View.GONE);
                    } else {
                        //不可领取
                        postYesButton.setVisibility(View.GONE);
                        postNoButton.setVisibility(View.VISIBLE);
                    }

                    //交流部分
                    replyNumberText.setText("X" + taskList.get(2).getExe());
                    if (taskList.get(2).isReceive()) {
                        //可领取
                        replyYesButton.setVisibility(View.VISIBLE);
                        replyNoButton.setVisibility(View.GONE);
                    } else {
                        //不可领取
                        replyYesButton.setVisibility(View.GONE);
                        replyNoButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (msg.what == 1) {
            //签到礼物领取成功
            signYesButton.setVisibility(View.GONE);
            // After a sign-in claim the row switches to its No button, the count shows the new
            // total, and the calendar is reloaded; post and reply claims skip that reload.
            signNoButton.setVisibility(View.VISIBLE);
            giftCountText.setText("x" + giftNum);
            //更新日历
            loadCalendar();
        } else if (msg.what == 2) {
            //发布礼物领取成功
            postYesButton.setVisibility(View.GONE);
            postNoButton.setVisibility(View.VISIBLE);
            giftCountText.setText("x" + giftNum);
        } else if (msg.what == 3) {
            //交流礼物领取成功
            replyYesButton.setVisibility(View.GONE);
            replyNoButton.setVisibility(View.VISIBLE);
            giftCountText.setText("x" + giftNum);
        } else if (msg.what == 4) {
            // The heading is the year, then 年, then month_array[month - 1], so month 1 picks the
            // array's first entry.
            todayText.setText(year + "年" + getResources().getStringArray(R.array.month_array)[month - 1]);
        }
        // Returning false lets the plain Handler's own handleMessage run too, which adds nothing
        // here.
        return false;
    }

}
