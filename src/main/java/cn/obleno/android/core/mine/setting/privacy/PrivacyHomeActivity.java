/*
 * Shows four switches for the home-page privacy flags followDisplay, fansDisplay, likeDisplay and
 * beLikeDisplay, and keeps them in step with the server. On create it requests the current
 * settings, reads the four booleans from content.data of a reply whose code is 200, and posts
 * message 0 to its Handler. The Handler sets the switches and only then attaches this activity as
 * their change listener. After that, each user toggle goes through onCheckedChanged, which sends
 * the one changed field as 1 or 0 to the update endpoint. When the reply is not code 200 or not
 * valid JSON, the switch is flipped back through setCheckedSilently so the revert sends no second
 * request.
 */
package cn.obleno.android.core.mine.setting.privacy;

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
 * 主页权限设置
 */
public class PrivacyHomeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, Handler.Callback {
    public TopBar topBar;
    /**
     * Each switch maps to one server field: followSwitch to followDisplay, fansSwitch to
     * fansDisplay, likeSwitch to likeDisplay and beLikedSwitch to beLikeDisplay; onCheckedChanged
     * picks the field by the layout id that initViews bound to each switch.
     */
    public SwitchCompat followSwitch, fansSwitch, likeSwitch, beLikedSwitch;
    /**
     * Last values read from the server, all false until the load callback writes them;
     * handleMessage reads them only for message 0, so a failed load never applies them.
     */
    public boolean followDisplay, fansDisplay, likeDisplay = false, beLikeDisplay;
    /**
     * Created in initViews on the thread running onCreate, so message 0 is handled on that
     * thread's looper whatever thread the load callback runs on.
     */
    public Handler handler;
    /**
     * Passed as the tag argument of every request this activity sends.
     */
    public final String logTag = "CXC_" + PrivacyHomeActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and initViews must create the
        // handler before loadPrivacySettings can post to it.
        setContentView(R.layout.activity_privacy_home);
        initViews();
        loadPrivacySettings();
    }

    /**
     * Looks up the views and creates the handler but attaches no switch listeners; that waits
     * until the saved values have been applied in handleMessage.
     */
    public final void initViews() {
        topBar = findViewById(R.id.topbar_homePrivacy);
        topBar.setTitleContent("主页权限设置");
        topBar.setLeftArrowListener(this);
        fansSwitch = findViewById(R.id.fans_homePrivacy);
        followSwitch = findViewById(R.id.guanzhu_homePrivacy);
        likeSwitch = findViewById(R.id.postLikes_homePrivacy);
        beLikedSwitch = findViewById(R.id.beiZan_homePrivacy);
        // This activity is the Handler.Callback, so posted messages land in handleMessage below.
        handler = new Handler(this);
    }

    /**
     * 加载隐私设置
     */
    public final void loadPrivacySettings() {
        /*获取用户账号隐私信息*/
        loadingDialog = DialogUtil.showLoading(this, null);
        // The load request sends an empty body; only the access token and the path select what is
        // returned.
        Map<String, Object> bodyMap = new HashMap<>();
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        RequestHelper.sendRequest(config, bodyMap, ApiConfig.accessToken, "/ydUser/pushMyHomePrivacy", this, logTag);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String result, String tag) {
                // An empty or null reply is ignored: no message is posted, so the switches keep
                // their layout state, never get a listener, and toggling them sends nothing.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        // optString gives an empty string when code is absent, so such a reply
                        // fails this check; a numeric 200 is turned into the text "200" and
                        // passes.
                        if (resultJson.optString("code").equals("200")) {
                            JSONObject content = resultJson.optJSONObject("content");
                            if (content != null) {
                                JSONObject data = content.optJSONObject("data");
                                if (data != null) {
                                    // optBoolean gives false for a missing or unparseable field,
                                    // so an absent flag shows as off.
                                    followDisplay = data.optBoolean("followDisplay");
                                    fansDisplay = data.optBoolean("fansDisplay");
                                    likeDisplay = data.optBoolean("likeDisplay");
                                    beLikeDisplay = data.optBoolean("beLikeDisplay");
                                    // Only a reply with both content and data reaches this post;
                                    // handleMessage then sets the switches before wiring
                                    // listeners, so applying the loaded values does not trigger
                                    // update requests.
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged; as with an empty reply, the switches
                        // stay unwired.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                // Closes whatever dialog loadingDialog holds when this runs.
                DialogUtil.dismissLoading(loadingDialog);
            }
        };
    }

    /**
     * Runs after a wired switch has already changed, with b holding its new state. It sends that
     * state as 1 (checked) or 0 (unchecked) under the one key tied to the switch. All four ids
     * follow the same pattern, so a protocol change must be made in all eight request blocks. An
     * id matching none of them does nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton.getId() == R.id.guanzhu_homePrivacy) {
            /*设置我的关注隐私*/
            if (b) {
                /*开启我的关注隐私*/
                loadingDialog = DialogUtil.showLoading(this, null);
                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map<String, Object> bodyMap = new HashMap<>();
                // Checked is sent as 1; the else branch sends the same key as 0.
                bodyMap.put("followDisplay", 1);
                RequestHelper.sendRequest(config,bodyMap, ApiConfig.accessToken,"/ydUser/updateMyHomePrivacy", this, logTag);
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String result, String tag) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                if (resultJson.optString("code").equals("200")) {
                                    // The switch is already checked here, so this call changes
                                    // nothing and does not fire the listener again.
                                    followSwitch.setChecked(true);
                                    ToastUtil.shortMessage(PrivacyHomeActivity.this, "已显示");
                                } else {
                                    // Reverting goes through setCheckedSilently because a plain
                                    // setChecked would call onCheckedChanged again and send the
                                    // opposite update.
                                    setCheckedSilently(followSwitch, false);
                                    ToastUtil.shortMessage(PrivacyHomeActivity.this, "网络错误");
                                    DialogUtil.dismissLoading(loadingDialog);
                                }
                            } catch (JSONException e) {
                                // A reply that is not JSON counts as a failure and is reverted,
                                // but without a toast; an empty reply skips all of this and leaves
                                // the switch in its new state.
                                e.printStackTrace();
                                setCheckedSilently(followSwitch, false);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Reads the loadingDialog field when called, so if another toggle has
                        // shown a dialog in between, that newer one is the one closed.
                        DialogUtil.dismissLoading(loadingDialog);
                    }
                };
            } else {
                /*关闭我的关注隐私*/
                loadingDialog = DialogUtil.showLoading(this, null);
                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map<String, Object> bodyMap = new HashMap<>();
                // Worked case: turning the switch off sends followDisplay 0; on code 200 it stays
                // off, otherwise it is silently put back on.
                bodyMap.put("followDisplay", 0);
                RequestHelper.sendRequest(config, bodyMap, ApiConfig.accessToken, "/ydUser/updateMyHomePrivacy", this, logTag);
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String result, String tag) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                if (resultJson.optString("code").equals("200")) {
                                    followSwitch.setChecked(false);
                                    ToastUtil.shortMessage(PrivacyHomeActivity.this, "已关闭");
                                } else {
                                    setCheckedSilently(followSwitch, true);
                                    ToastUtil.shortMessage(PrivacyHomeActivity.this, "网络错误");
                                    DialogUtil.dismissLoading(loadingDialog);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                setCheckedSilently(followSwitch, true);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.dismissLoading(loadingDialog);
                    }
                };
            }
            /*设置我的粉丝隐私*/
        } else if (compoundButton.getId() == R.id.fans_homePrivacy) {
            // Same flow as the follow switch, with fansDisplay as the key.
            if (b) {
                /*开启我的粉丝隐私*/
                loadingDialog = DialogUtil.showLoading(this, null);
                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map<String, Object> bodyMap = new HashMap<>();
                bodyMap.put("fansDisplay", 1);
                RequestHelper.sendRequest(config, bodyMap, ApiConfig.accessToken, "/ydUser/updateMyHomePrivacy", this, logTag);
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String result, String tag) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                if (resultJson.optString("code").equals("200")) {
                                    // As in the follow branch, the switch already holds this
                                    // state, so no listener call follows.
                                    fansSwitch.setChecked(true);
                                    ToastUtil.shortMessage(PrivacyHomeActivity.this, "已显示");
                                } else {
                                    setCheckedSilently(fansSwitch, false);
                                    ToastUtil.shortMessage(PrivacyHomeActivity.this, "网络错误");
                                    DialogUtil.dismissLoading(loadingDialog);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                setCheckedSilently(fansSwitch, false);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.dismissLoading(loadingDialog);
                    }
                };
            } else {
                /*关闭我的粉丝隐私*/
                loadingDialog = DialogUtil.showLoading(this, null);
                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map<String, Object> bodyMap = new HashMap<>();
                bodyMap.put("fansDisplay", 0);
                RequestHelper.sendRequest(config, bodyMap, ApiConfig.accessToken, "/ydUser/updateMyHomePrivacy", this, logTag);
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String result, String tag) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                if (resultJson.optString("code").equals("200")) {
                                    fansSwitch.setChecked(false);
                                    ToastUtil.shortMessage(PrivacyHomeActivity.this, "已关闭");
                                } else {
                                    // Turning fans off failed, so the switch goes back to checked
                                    // without a new request.
                                    setCheckedSilently(fansSwitch, true);
                                    ToastUtil.shortMessage(PrivacyHomeActivity.this, "网络错误");
                                    DialogUtil.dismissLoading(loadingDialog);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                setCheckedSilently(fansSwitch, true);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.dismissLoading(loadingDialog);
                    }
                };
            }
            /*设置我的赞隐私*/
        } else if (compoundButton.getId() == R.id.postLikes_homePrivacy) {
            // likeSwitch branch: key likeDisplay, with the same success and revert rules as above.
            if (b) {
                /*开启我的赞隐私*/
                loadingDialog = DialogUtil.showLoading(this, null);
                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map<String, Object> bodyMap = new HashMap<>();
                bodyMap.put("likeDisplay", 1);
                RequestHelper.sendRequest(config, bodyMap, ApiConfig.accessToken, "/ydUser/updateMyHomePrivacy", this, logTag);
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String result, String tag) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                if (resultJson.optString("code").equals("200")) {
                                    likeSwitch.setChecked(true);
                                    ToastUtil.shortMessage(PrivacyHomeActivity.this, "已显示");
                                } else {
                                    setCheckedSilently(likeSwitch, false);
                                    ToastUtil.shortMessage(PrivacyHomeActivity.this, "网络错误");
                                    DialogUtil.dismissLoading(loadingDialog);
                                }
                            } catch (JSONException e) {
                                // The JSON-failure path reverts without a toast, unlike the
                                // non-200 path just above.
                                e.printStackTrace();
                                setCheckedSilently(likeSwitch, false);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.dismissLoading(loadingDialog);
                    }
                };
            } else {
                /*关闭我的赞隐私*/
                loadingDialog = DialogUtil.showLoading(this, null);
                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map<String, Object> bodyMap = new HashMap<>();
                bodyMap.put("likeDisplay", 0);
                RequestHelper.sendRequest(config, bodyMap, ApiConfig.accessToken, "/ydUser/updateMyHomePrivacy", this, logTag);
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String result, String tag) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                if (resultJson.optString("code").equals("200")) {
                                    likeSwitch.setChecked(false);
                                    ToastUtil.shortMessage(PrivacyHomeActivity.this, "已关闭");
                                } else {
                                    setCheckedSilently(likeSwitch, true);
                                    ToastUtil.shortMessage(PrivacyHomeActivity.this, "网络错误");
                                    DialogUtil.dismissLoading(loadingDialog);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                setCheckedSilently(likeSwitch, true);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.dismissLoading(loadingDialog);
                    }
                };
            }
            /*设置被赞隐私*/
        } else if (compoundButton.getId() == R.id.beiZan_homePrivacy) {
            // beLikedSwitch branch: key beLikeDisplay, same flow as the other three.
            if (b) {
                /*开启被赞隐私*/
                loadingDialog = DialogUtil.showLoading(this, null);
                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map<String, Object> bodyMap = new HashMap<>();
                bodyMap.put("beLikeDisplay", 1);
                RequestHelper.sendRequest(config, bodyMap, ApiConfig.accessToken, "/ydUser/updateMyHomePrivacy", this, logTag);
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String result, String tag) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                if (resultJson.optString("code").equals("200")) {
                                    beLikedSwitch.setChecked(true);
                                    // The toast text on this enable path differs from the other
                                    // three enable branches.
                                    ToastUtil.shortMessage(PrivacyHomeActivity.this, "已开启");
                                } else {
                                    setCheckedSilently(beLikedSwitch, false);
                                    ToastUtil.shortMessage(PrivacyHomeActivity.this, "网络错误");
                                    DialogUtil.dismissLoading(loadingDialog);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                setCheckedSilently(beLikedSwitch, false);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.dismissLoading(loadingDialog);
                    }
                };
            } else {
                /*关闭被赞隐私*/
                loadingDialog = DialogUtil.showLoading(this, null);
                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map<String, Object> bodyMap = new HashMap<>();
                bodyMap.put("beLikeDisplay", 0);
                RequestHelper.sendRequest(config, bodyMap, ApiConfig.accessToken, "/ydUser/updateMyHomePrivacy", this, logTag);
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String result, String tag) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                if (resultJson.optString("code").equals("200")) {
                                    beLikedSwitch.setChecked(false);
                                    ToastUtil.shortMessage(PrivacyHomeActivity.this, "已关闭");
                                } else {
                                    setCheckedSilently(beLikedSwitch, true);
                                    ToastUtil.shortMessage(PrivacyHomeActivity.this, "网络错误");
                                    DialogUtil.dismissLoading(loadingDialog);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // On the off path, a revert puts the switch back to checked.
                                setCheckedSilently(beLikedSwitch, true);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.dismissLoading(loadingDialog);
                    }
                };
            }
        }
    }

    /**
     * Changes a switch without calling onCheckedChanged by detaching the listener, setting the
     * state and reattaching this activity. It also attaches the listener to a switch that had
     * none. It is only reached from request callbacks, which exist only after handleMessage has
     * wired the switches.
     */
    private void setCheckedSilently(SwitchCompat view, boolean checked) {
        view.setOnCheckedChangeListener(null);
        view.setChecked(checked);
        view.setOnCheckedChangeListener(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 is the only one posted, from the load callback; any other code is ignored.
        switch (msg.what) {
            case 0:
                // Values are applied while no switch has a listener, so these setChecked calls
                // send no requests.
                fansSwitch.setChecked(fansDisplay);
                followSwitch.setChecked(followDisplay);
                likeSwitch.setChecked(likeDisplay);
                beLikedSwitch.setChecked(beLikeDisplay);
                // Wiring after the values are set is what keeps the load from echoing back as
                // updates; moving these lines above the setChecked calls would send one request
                // per switch whose state changes.
                fansSwitch.setOnCheckedChangeListener(this);
                followSwitch.setOnCheckedChangeListener(this);
                likeSwitch.setOnCheckedChangeListener(this);
                beLikedSwitch.setOnCheckedChangeListener(this);
                break;
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }
}
