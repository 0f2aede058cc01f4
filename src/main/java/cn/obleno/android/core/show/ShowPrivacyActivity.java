/*
 * Reads and updates four home-page privacy flags for the user whose id arrives in the launching
 * intent, with one SwitchCompat per flag. onCreate binds the views and asks the server for the
 * current flags. The reply callback stores them in four boolean fields and posts message 0 to a
 * handler on the creating thread. handleMessage copies the flags into the switches and only then
 * attaches this activity as their listener, so loading the state sends no update. After that, each
 * toggle sends one update request carrying a single 0/1 flag, and a non-200 reply puts the switch
 * back without re-entering the listener.
 */
package cn.obleno.android.core.show;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.utils.ToastUtil;
import cn.obleno.android.view.TopBar;
import config.ApiConfig;
import dialog.DialogUtil;
import app.net.RequestCallback;
import app.net.RequestHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own switch listener and as its Handler's callback, so both request results and UI
 * updates pass through this one instance and share the switch and flag fields.
 */
public class ShowPrivacyActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,Handler.Callback {

    /**
     * Bound in initViews. handleMessage writes them from the loaded flags, and after that the
     * update callbacks in onCheckedChanged write them.
     */
    public SwitchCompat likesSwitch;
    public SwitchCompat followSwitch;
    public SwitchCompat fansSwitch;
    public SwitchCompat noLookSwitch;
    public final String logTag = "CXC_ShowPrivacyActivity";
    public TopBar topBar;
    public String userId;
    /**
     * Filled by the load callback, and like, follow and fans map to likesSwitch, followSwitch and
     * fansSwitch. These fields keep their load-time values and are not updated when a switch
     * changes later.
     */
    public boolean likeEnabled= false;
    public boolean followEnabled;
    public boolean fansEnabled;
    /**
     * Holds the "show" flag from the load reply, which drives noLookSwitch, while updates for that
     * switch send the key "home" instead.
     */
    public boolean showEnabled;
    /**
     * Receives message 0 from the load callback, so the switches are set through handleMessage on
     * the thread that created the handler.
     */
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_privacy);
        // If the intent lacks the "userID" extra this is null, and that null is then put as
        // toUserId in every request map.
        userId = getIntent().getStringExtra("userID");
        initViews();
        // Must run after initViews, because the load path posts to handler and handleMessage
        // touches the switches, and initViews assigns all of them.
        loadPrivacySettings();
    }

    /**
     * Looks up the views and creates the handler, but gives the switches no listener;
     * handleMessage attaches the listener after the load.
     */
    public final void initViews() {
        topBar = findViewById(R.id.topbar_showPrivacy);
        topBar.setTitleContent("设置主页权限");
        topBar.setLeftArrowListener(this);
        noLookSwitch = findViewById(R.id.noLook_showPrivacy);
        fansSwitch = findViewById(R.id.fans_showPrivacy);
        followSwitch = findViewById(R.id.guanzhu_showPrivacy);
        likesSwitch = findViewById(R.id.postLikes_showPrivacy);
        // Uses this activity as the Handler.Callback, and the constructor without a Looper binds
        // the handler to the looper of the thread running onCreate.
        handler = new Handler(this);
    }

    //接口调用
    public final void loadPrivacySettings() {
        // loadingDialog is an inherited field shared by every request in this class, so each new
        // request overwrites it and onFinish dismisses whichever dialog was stored last.
        loadingDialog = DialogUtil.showLoadingDialog(this,null);
        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        Map<String, Object> params = new HashMap<>();
        // The only parameter of the load request, and sendRequest receives the access token and
        // endpoint path separately.
        params.put("toUserId",userId);
        RequestHelper.sendRequest(requestConfig,params,ApiConfig.accessToken,
                "/yindi/ydUser/pushPrivacy",
                this,
                logTag
                );
        // Handles the load reply. It parses only a non-empty response and needs code "200" plus a
        // content.data object before it touches any field.
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String response, String result) {
                if (!TextUtils.isEmpty(response)){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optString returns an empty string when code is missing, so such a reply
                        // fails this check instead of throwing. A numeric 200 still matches,
                        // because optString turns it into "200".
                        if (jsonObject.optString("code").equals("200")){
                            JSONObject content = jsonObject.optJSONObject("content");
                            if (content!=null){
                                JSONObject data = content.optJSONObject("data");
                                if (data!=null){
                                    // optBoolean yields false for a missing key, so a data object
                                    // without "like" leaves likesSwitch off rather than failing.
                                    // The string "true" also reads as true.
                                    showEnabled = data.optBoolean("show");
                                    followEnabled = data.optBoolean("follow");
                                    fansEnabled = data.optBoolean("fans");
                                    likeEnabled = data.optBoolean("like");
                                    // The four fields are written before this post, so
                                    // handleMessage sees all of them. If any check above fails,
                                    // nothing is posted, and the switches keep their layout
                                    // defaults with no listener.
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged, no message is sent, and so the
                        // switches never receive a listener.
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
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Dispatches on the view id. Each of the four ids has an on branch and an off branch that
        // differ only in the flag key and its 1 or 0 value, and all eight send to the same update
        // endpoint.
        int id = compoundButton.getId();
        if ( id == R.id.noLook_showPrivacy) {//不让他看
            if (isChecked){//开启
                // isChecked is the state the user just moved the switch to, so the request asks
                // for that new state while the switch already shows it.
                loadingDialog = DialogUtil.showLoadingDialog(this,null);
                RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
                Map<String, Object> params = new HashMap<>();
                params.put("toUserId",userId);
                // Only the "home" flag goes with the user id, so one request changes one setting;
                // turning this switch on sends toUserId plus home=1.
                params.put("home",1);
                RequestHelper.sendRequest(requestConfig,params,ApiConfig.accessToken,
                        "/yindi/updateHomePrivacyFans",
                        this,
                        logTag
                );
                // Reply handling mirrors the load. An empty reply or a JSONException changes
                // nothing, so the switch stays in its toggled position.
                requestConfig.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String result) {
                        if (!TextUtils.isEmpty(response)){
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.optString("code").equals("200")){
                                    // The switch is already checked, so setChecked(true) does not
                                    // change the state, and CompoundButton does not call the
                                    // listener again.
                                    noLookSwitch.setChecked(true);
                                    ToastUtil.shortMessage(ShowPrivacyActivity.this,"已开启");
                                }else {
                                    // The listener is detached while the switch is moved back, so
                                    // onCheckedChanged does not run again and no opposite request
                                    // is sent. The same applies to every failure branch below.
                                    revertSwitch(noLookSwitch, false);
                                    ToastUtil.shortMessage(ShowPrivacyActivity.this,"网络错误");
                                    DialogUtil.dismissLoadingDialog(loadingDialog);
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
            }else {//关闭
                // Mirrors the on branch: the user cleared the switch, so home=0 is sent, and a
                // non-200 reply sets the switch back to checked.
                loadingDialog = DialogUtil.showLoadingDialog(this,null);
                RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
                Map<String, Object> params = new HashMap<>();
                params.put("toUserId",userId);
                params.put("home",0);
                RequestHelper.sendRequest(requestConfig,params,ApiConfig.accessToken,
                        "/yindi/updateHomePrivacyFans",
                        this,
                        logTag
                );
                requestConfig.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String result) {
                        if (!TextUtils.isEmpty(response)){
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.optString("code").equals("200")){
                                    // The switch is already unchecked here, so this call triggers
                                    // no second request.
                                    noLookSwitch.setChecked(false);
                                    ToastUtil.shortMessage(ShowPrivacyActivity.this,"已关闭");
                                }else {
                                    revertSwitch(noLookSwitch, true);
                                    ToastUtil.shortMessage(ShowPrivacyActivity.this,"网络错误");
                                    DialogUtil.dismissLoadingDialog(loadingDialog);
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
        } else if (id == R.id.fans_showPrivacy) {//粉丝列表
            if (isChecked){//开启
                loadingDialog = DialogUtil.showLoadingDialog(this,null);
                RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
                Map<String, Object> params = new HashMap<>();
                params.put("toUserId",userId);
                // The fans setting uses the key "fans"; turning it on sends toUserId and fans=1,
                // and the load reply reports the same setting as data.fans.
                params.put("fans",1);
                RequestHelper.sendRequest(requestConfig,params,ApiConfig.accessToken,
                        "/yindi/updateHomePrivacyFans",
                        this,
                        logTag
                );
                requestConfig.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String result) {
                        if (!TextUtils.isEmpty(response)){
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.optString("code").equals("200")){
                                    fansSwitch.setChecked(true);
                                    ToastUtil.shortMessage(ShowPrivacyActivity.this,"已显示");
                                }else {
                                    revertSwitch(fansSwitch, false);
                                    ToastUtil.shortMessage(ShowPrivacyActivity.this,"网络错误");
                                    DialogUtil.dismissLoadingDialog(loadingDialog);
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
            }else {//关闭
                // Off branch for fans: it sends fans=0, and a non-200 reply re-checks fansSwitch
                // through revertSwitch.
                loadingDialog = DialogUtil.showLoadingDialog(this,null);
                RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
                Map<String, Object> params = new HashMap<>();
                params.put("toUserId",userId);
                params.put("fans",0);
                RequestHelper.sendRequest(requestConfig,params,ApiConfig.accessToken,
                        "/yindi/updateHomePrivacyFans",
                        this,
                        logTag
                );
                requestConfig.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String result) {
                        if (!TextUtils.isEmpty(response)){
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.optString("code").equals("200")){
                                    fansSwitch.setChecked(false);
                                    ToastUtil.shortMessage(ShowPrivacyActivity.this,"已关闭");
                                }else {
                                    revertSwitch(fansSwitch, true);
                                    ToastUtil.shortMessage(ShowPrivacyActivity.this,"网络错误");
                                    DialogUtil.dismissLoadingDialog(loadingDialog);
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
        } else if (id == R.id.guanzhu_showPrivacy) {//关注列表
            if (isChecked){//开启
                loadingDialog = DialogUtil.showLoadingDialog(this,null);
                RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
                Map<String, Object> params = new HashMap<>();
                params.put("toUserId",userId);
                // The follow switch, id guanzhu_showPrivacy, sends the key "follow", which matches
                // the data.follow read at load time.
                params.put("follow",1);
                RequestHelper.sendRequest(requestConfig,params,ApiConfig.accessToken,
                        "/yindi/updateHomePrivacyFans",
                        this,
                        logTag
                );
                requestConfig.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String result) {
                        if (!TextUtils.isEmpty(response)){
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.optString("code").equals("200")){
                                    followSwitch.setChecked(true);
                                    ToastUtil.shortMessage(ShowPrivacyActivity.this,"已显示");
                                }else {
                                    revertSwitch(followSwitch, false);
                                    ToastUtil.shortMessage(ShowPrivacyActivity.this,"网络错误");
                                    DialogUtil.dismissLoadingDialog(loadingDialog);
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
            }else {//关闭
                // Off branch for follow: follow=0 is sent, and on a non-200 reply followSwitch
                // goes back to checked.
                loadingDialog = DialogUtil.showLoadingDialog(this,null);
                RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
                Map<String, Object> params = new HashMap<>();
                params.put("toUserId",userId);
                params.put("follow",0);
                RequestHelper.sendRequest(requestConfig,params,ApiConfig.accessToken,
                        "/yindi/updateHomePrivacyFans",
                        this,
                        logTag
                );
                requestConfig.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String result) {
                        if (!TextUtils.isEmpty(response)){
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.optString("code").equals("200")){
                                    followSwitch.setChecked(false);
                                    ToastUtil.shortMessage(ShowPrivacyActivity.this,"已关闭");
                                }else {
                                    revertSwitch(followSwitch, true);
                                    ToastUtil.shortMessage(ShowPrivacyActivity.this,"网络错误");
                                    DialogUtil.dismissLoadingDialog(loadingDialog);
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

        } else if (id == R.id.postLikes_showPrivacy) {//点赞列表
            if (isChecked){//开启
                loadingDialog = DialogUtil.showLoadingDialog(this,null);
                RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
                Map<String, Object> params = new HashMap<>();
                params.put("toUserId",userId);
                // The like switch sends the key "showLike", while the load reply reports this
                // setting as data.like, so the request key and the reply key differ here.
                params.put("showLike",1);
                RequestHelper.sendRequest(requestConfig,params,ApiConfig.accessToken,
                        "/yindi/updateHomePrivacyFans",
                        this,
                        logTag
                );
                requestConfig.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String result) {
                        if (!TextUtils.isEmpty(response)){
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.optString("code").equals("200")){
                                    likesSwitch.setChecked(true);
                                    ToastUtil.shortMessage(ShowPrivacyActivity.this,"已显示");
                                }else {
                                    revertSwitch(likesSwitch, false);
                                    ToastUtil.shortMessage(ShowPrivacyActivity.this,"网络错误");
                                    DialogUtil.dismissLoadingDialog(loadingDialog);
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
            }else {//关闭
                // Off branch for likes: showLike=0 is sent, and on a non-200 reply likesSwitch
                // returns to checked.
                loadingDialog = DialogUtil.showLoadingDialog(this,null);
                RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
                Map<String, Object> params = new HashMap<>();
                params.put("toUserId",userId);
                params.put("showLike",0);
                RequestHelper.sendRequest(requestConfig,params,ApiConfig.accessToken,
                        "/yindi/updateHomePrivacyFans",
                        this,
                        logTag
                );
                requestConfig.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String result) {
                        if (!TextUtils.isEmpty(response)){
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.optString("code").equals("200")){
                                    likesSwitch.setChecked(false);
                                    ToastUtil.shortMessage(ShowPrivacyActivity.this,"已关闭");
                                }else {
                                    revertSwitch(likesSwitch, true);
                                    ToastUtil.shortMessage(ShowPrivacyActivity.this,"网络错误");
                                    DialogUtil.dismissLoadingDialog(loadingDialog);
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
        }
    }

    /**
     * Sets a switch without sending a request. It removes the listener, writes the state, and
     * reattaches this activity, and the order matters because a listener still attached would see
     * the change as a user toggle.
     */
    private void revertSwitch(SwitchCompat switchCompat, boolean checked) {
        switchCompat.setOnCheckedChangeListener(null);
        switchCompat.setChecked(checked);
        switchCompat.setOnCheckedChangeListener(this);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Handles only message 0, which the load callback posts, and ignores any other what value.
        if (message.what == 0){
            // These states are written while no listener is attached yet, so none of these
            // setChecked calls starts an update. Moving the listener lines above this block would
            // send one request for each flag that differs from the layout default.
            noLookSwitch.setChecked(showEnabled);
            fansSwitch.setChecked(fansEnabled);
            followSwitch.setChecked(followEnabled);
            likesSwitch.setChecked(likeEnabled);
            // From here on, a user toggle reaches onCheckedChanged. Because the listener is
            // attached only after a successful load, a failed load leaves every switch changing
            // nothing on the server.
            noLookSwitch.setOnCheckedChangeListener(this);
            fansSwitch.setOnCheckedChangeListener(this);
            followSwitch.setOnCheckedChangeListener(this);
            likesSwitch.setOnCheckedChangeListener(this);
        }
        // Returning false lets Handler also run its own handleMessage, which does nothing unless
        // overridden.
        return false;
    }
}
