/*
 * Shows three switches for notification, sound and vibration and keeps each one in step with a
 * server setting. On creation the views are bound, then one request fetches the current flags. Its
 * reply stores them in informOn, voiceOn and shakeOn and posts message 0 to the handler, which
 * applies them to the switches and only then attaches the change listener. After that, each toggle
 * sends one key with "1" or "0" to the update path and shows a loading dialog while the request
 * runs; on a non-200 code the switch is flipped back without re-entering the listener.
 */
package cn.obleno.android.core.mine.setting.notification;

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

import java.util.HashMap;
import java.util.Map;

import config.ApiConfig;
import dialog.DialogUtil;
import app.net.RequestCallback;
import app.net.RequestHelper;
import app.net.RequestHelper.RequestConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息通知
 */
public class NotificationActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, Handler.Callback {
    //logTag
    public final String logTag = "CXC_NotificationActivity";
    //标题栏
    public TopBar topBar;
    //消息通知开关
    public SwitchCompat notificationSwitch;
    //声音开关
    public SwitchCompat voiceSwitch;
    //震动开关
    public SwitchCompat shakeSwitch;
    //handler
    public Handler handler;
    //是否开启消息通知
    public boolean informOn;
    //声音
    public boolean voiceOn;
    //震动
    public boolean shakeOn = false;

    /**
     * Order matters here: initViews creates handler, and the loadSettings callback calls
     * handler.sendEmptyMessage, so the handler must exist before the request is sent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        initViews();
        loadSettings();
    }

    /**
     * Message 0 is posted only by the load callback, after the three flags are stored. The
     * switches are set first and the listeners attached afterwards, so applying the server state
     * never calls onCheckedChanged or sends update requests. Until this runs, toggling a switch
     * sends nothing. Returning false marks the message as not consumed under the Handler.Callback
     * contract, so Handler.handleMessage is also called.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            notificationSwitch.setChecked(informOn);
            voiceSwitch.setChecked(voiceOn);
            shakeSwitch.setChecked(shakeOn);
            notificationSwitch.setOnCheckedChangeListener(this);
            voiceSwitch.setOnCheckedChangeListener(this);
            shakeSwitch.setOnCheckedChangeListener(this);
        }
        return false;
    }

    /**
     * Fetches the saved flags with an empty parameter map. Only a reply whose code is the string
     * "200" and that holds a content object with a data object changes anything. Any other code, a
     * missing object, an empty response or malformed JSON leaves the switches unchecked and
     * without listeners. onFinish is the only place this request dismisses its dialog.
     */
    public final void loadSettings() {
        // The dialog goes into the shared loadingDialog field so that onFinish can reach it later;
        // each toggle request overwrites the same field.
        loadingDialog = DialogUtil.showLoading(this, null);
        RequestConfig requestConfig = new RequestConfig();
        Map<String, String> map = new HashMap<>();
        // No parameters are sent, only the access token, the path and logTag for logging.
        RequestHelper.sendRequest(requestConfig, map, ApiConfig.accessToken, "/yindi/pushMessage", this, logTag);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String response, String logTag) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optString does not throw on a missing code, and any value other than
                        // "200" matches no case, so such a reply is ignored.
                        String code = jsonObject.optString("code");
                        switch (code) {
                            case "200":
                                JSONObject content = jsonObject.optJSONObject("content");
                                if (content != null) {
                                    JSONObject data = content.optJSONObject("data");
                                    if (data != null) {
                                        // optBoolean gives false for a missing key or a value that
                                        // is neither a boolean nor the text "true"/"false". For
                                        // example, data {"inform":true,"voice":"false"} yields
                                        // informOn true, voiceOn false and shakeOn false.
                                        informOn = data.optBoolean("inform");
                                        voiceOn = data.optBoolean("voice");
                                        shakeOn = data.optBoolean("shake");
                                        // The switches are not touched here. The message lets
                                        // handleMessage apply the flags on the looper the handler
                                        // was built with, the one that ran initViews.
                                        handler.sendEmptyMessage(0);
                                    }
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                // Dismisses whatever dialog the shared field holds at the moment the request
                // finishes.
                DialogUtil.dismissLoading(loadingDialog);
            }
        };
    }

    /**
     * Binds the top bar and the three switches by id, then creates the handler with this activity
     * as its callback. new Handler(Callback) uses the calling thread's looper, here the one
     * running onCreate.
     */
    public final void initViews() {
        topBar = findViewById(R.id.topbar_notification);
        topBar.setTitleContent("消息通知");
        // The activity itself is handed to the top bar as the left-arrow listener.
        topBar.setLeftArrowListener(this);
        notificationSwitch = findViewById(R.id.notification_notification);
        voiceSwitch = findViewById(R.id.voice_notification);
        // The view id is used exactly as it is declared in the resources.
        shakeSwitch = findViewById(R.id.zhendong__notification);
        handler = new Handler(this);
    }

    /**
     * Reached only after handleMessage has attached the listeners. The branch is chosen first by
     * view id and then by the new state, and each of the six cases sends a single key to
     * /yindi/updateInform, "1" for on and "0" for off. For example, turning sound off sends
     * {voice: "0"}: a "200" reply keeps the switch off and shows a toast, while any other code
     * turns it back on.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // Notification switch: the key sent is "inform".
        if (id == R.id.notification_notification) {
            if (isChecked) {
                // A new dialog replaces the one in the shared field before each request.
                loadingDialog = DialogUtil.showLoading(this, null);
                RequestConfig requestConfig = new RequestConfig();
                Map<String, String> map = new HashMap<>();
                // Only the toggled key is sent; the other two settings are left out of this
                // request.
                map.put("inform", "1");
                RequestHelper.sendRequest(requestConfig, map, ApiConfig.accessToken, "/yindi/updateInform", this, logTag);
                requestConfig.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String logTag) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.optString("code");
                                switch (code) {
                                    case "200":
                                        // The user has already checked the switch, and
                                        // CompoundButton.setChecked notifies listeners only when
                                        // the state actually changes, so this call does not
                                        // re-enter onCheckedChanged.
                                        notificationSwitch.setChecked(true);
                                        ToastUtil.shortMessage(NotificationActivity.this, "开启通知");
                                        break;
                                    default:
                                        // The listener is removed before reverting, so restoring
                                        // the old state is not treated as a new toggle that would
                                        // send the opposite request. It is reattached right after,
                                        // so later taps still reach this method.
                                        notificationSwitch.setOnCheckedChangeListener(null);
                                        notificationSwitch.setChecked(false);
                                        notificationSwitch.setOnCheckedChangeListener(NotificationActivity.this);
                                        ToastUtil.shortMessage(NotificationActivity.this, "网络错误");
                                        DialogUtil.dismissLoading(loadingDialog);
                                        break;
                                }
                            } catch (JSONException e) {
                                // A malformed reply is only logged: the switch keeps the state the
                                // user chose, and no toast is shown.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Dismisses the dialog held in the shared field once the request ends.
                        DialogUtil.dismissLoading(loadingDialog);
                    }
                };
            } else {
                // Mirror of the branch above with "0": on success the switch stays off, and on any
                // other code it is put back on with the listener detached.
                loadingDialog = DialogUtil.showLoading(this, null);
                RequestConfig requestConfig = new RequestConfig();
                Map<String, String> map = new HashMap<>();
                map.put("inform", "0");
                RequestHelper.sendRequest(requestConfig, map, ApiConfig.accessToken, "/yindi/updateInform", this, logTag);
                requestConfig.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String logTag) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.optString("code");
                                switch (code) {
                                    case "200":
                                        // Already unchecked by the user, so this does not fire the
                                        // listener again.
                                        notificationSwitch.setChecked(false);
                                        ToastUtil.shortMessage(NotificationActivity.this, "关闭通知");
                                        break;
                                    default:
                                        // Detach, restore to on, reattach, so the revert sends
                                        // nothing.
                                        notificationSwitch.setOnCheckedChangeListener(null);
                                        notificationSwitch.setChecked(true);
                                        notificationSwitch.setOnCheckedChangeListener(NotificationActivity.this);
                                        ToastUtil.shortMessage(NotificationActivity.this, "网络错误");
                                        DialogUtil.dismissLoading(loadingDialog);
                                        break;
                                }
                            } catch (JSONException e) {
                                // Parse failure leaves the switch off as the user set it.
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
        } else if (id == R.id.voice_notification) {
            if (isChecked) {
                // Each request replaces the dialog in the shared field.
                loadingDialog = DialogUtil.showLoading(this, null);
                RequestConfig requestConfig = new RequestConfig();
                Map<String, String> map = new HashMap<>();
                map.put("voice", "1");
                RequestHelper.sendRequest(requestConfig, map, ApiConfig.accessToken, "/yindi/updateInform", this, logTag);
                requestConfig.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String logTag) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.optString("code");
                                switch (code) {
                                    case "200":
                                        // No listener call, since the switch is already checked.
                                        voiceSwitch.setChecked(true);
                                        ToastUtil.shortMessage(NotificationActivity.this, "开启声音");
                                        break;
                                    default:
                                        // Reverted to off with the listener detached, so no "0"
                                        // request is sent.
                                        voiceSwitch.setOnCheckedChangeListener(null);
                                        voiceSwitch.setChecked(false);
                                        voiceSwitch.setOnCheckedChangeListener(NotificationActivity.this);
                                        ToastUtil.shortMessage(NotificationActivity.this, "网络错误");
                                        DialogUtil.dismissLoading(loadingDialog);
                                        break;
                                }
                            } catch (JSONException e) {
                                // Only logged; the switch keeps the user's choice.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.dismissLoading(loadingDialog);
                    }
                };
            } else {
                // Turning sound off sends voice "0"; a non-200 reply puts the switch back on.
                loadingDialog = DialogUtil.showLoading(this, null);
                RequestConfig requestConfig = new RequestConfig();
                Map<String, String> map = new HashMap<>();
                map.put("voice", "0");
                RequestHelper.sendRequest(requestConfig, map, ApiConfig.accessToken, "/yindi/updateInform", this, logTag);
                requestConfig.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String logTag) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.optString("code");
                                switch (code) {
                                    case "200":
                                        // No state change, so no listener call.
                                        voiceSwitch.setChecked(false);
                                        ToastUtil.shortMessage(NotificationActivity.this, "关闭声音");
                                        break;
                                    default:
                                        // Listener detached around the revert to on, so no "1"
                                        // request follows.
                                        voiceSwitch.setOnCheckedChangeListener(null);
                                        voiceSwitch.setChecked(true);
                                        voiceSwitch.setOnCheckedChangeListener(NotificationActivity.this);
                                        ToastUtil.shortMessage(NotificationActivity.this, "网络错误");
                                        DialogUtil.dismissLoading(loadingDialog);
                                        break;
                                }
                            } catch (JSONException e) {
                                // The switch stays off after a parse failure.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Dismisses whatever dialog the shared field holds at finish time.
                        DialogUtil.dismissLoading(loadingDialog);
                    }
                };
            }
        } else if (id == R.id.zhendong__notification) {
            if (isChecked) {
                loadingDialog = DialogUtil.showLoading(this, null);
                RequestConfig requestConfig = new RequestConfig();
                Map<String, String> map = new HashMap<>();
                // Turning vibration on sends shake "1".
                map.put("shake", "1");
                RequestHelper.sendRequest(requestConfig, map, ApiConfig.accessToken, "/yindi/updateInform", this, logTag);
                requestConfig.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String logTag) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.optString("code");
                                switch (code) {
                                    case "200":
                                        // Already checked, so the listener does not fire.
                                        shakeSwitch.setChecked(true);
                                        ToastUtil.shortMessage(NotificationActivity.this, "开启震动");
                                        break;
                                    default:
                                        // Reverting to off with the listener detached sends
                                        // nothing.
                                        shakeSwitch.setOnCheckedChangeListener(null);
                                        shakeSwitch.setChecked(false);
                                        shakeSwitch.setOnCheckedChangeListener(NotificationActivity.this);
                                        ToastUtil.shortMessage(NotificationActivity.this, "网络错误");
                                        DialogUtil.dismissLoading(loadingDialog);
                                        break;
                                }
                            } catch (JSONException e) {
                                // Parse failure is only logged; the switch stays on.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.dismissLoading(loadingDialog);
                    }
                };
            } else {
                // Turning vibration off sends shake "0" to the same update path.
                loadingDialog = DialogUtil.showLoading(this, null);
                RequestConfig requestConfig = new RequestConfig();
                Map<String, String> map = new HashMap<>();
                map.put("shake", "0");
                RequestHelper.sendRequest(requestConfig, map, ApiConfig.accessToken, "/yindi/updateInform", this, logTag);
                requestConfig.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String logTag) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.optString("code");
                                switch (code) {
                                    case "200":
                                        // Already unchecked, so no new request is triggered.
                                        shakeSwitch.setChecked(false);
                                        ToastUtil.shortMessage(NotificationActivity.this, "关闭震动");
                                        break;
                                    default:
                                        // Listener detached while the switch is restored to on,
                                        // then reattached for later taps.
                                        shakeSwitch.setOnCheckedChangeListener(null);
                                        shakeSwitch.setChecked(true);
                                        shakeSwitch.setOnCheckedChangeListener(NotificationActivity.this);
                                        ToastUtil.shortMessage(NotificationActivity.this, "网络错误");
                                        DialogUtil.dismissLoading(loadingDialog);
                                        break;
                                }
                            } catch (JSONException e) {
                                // A malformed reply leaves the switch off with no toast.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Dismisses the dialog held by the shared field at the end of the request.
                        DialogUtil.dismissLoading(loadingDialog);
                    }
                };
            }
        }
    }

}
