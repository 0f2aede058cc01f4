/*
 * Settings screen for one viewed user, whose id arrives as the userID extra. It shows and changes
 * whether that user is on the blacklist, and links to the notes, privacy and report screens.
 * onCreate binds the views and the handler, then asks the server for the blacklist state. The
 * reply posts message 0, and handleMessage sets the switch and only then attaches the change
 * listener. After that, each toggle sends an add or delete request; on a failed add or a non-200
 * delete, setSwitchSilently moves the switch back without firing the listener again.
 */
package cn.obleno.android.core.show;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.core.report.ReportActivity;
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
 * 权限设置
 */
public class ShowSettingActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public LinearLayout noteLayout, privacyLayout;
    public SwitchCompat blacklistSwitch;
    public TopBar topBar;
    public Handler handler;
    public Button reportButton;
    public String userId;
    /**
     * isBlack holds the queried blacklist state. hasPrivacy comes from the isQX extra and decides
     * whether the privacy row is shown.
     */
    public boolean isBlack, hasPrivacy;
    public String tag = "CXC_ShowSettingActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_setting);
        // The extra key is userID with a capital ID, and the same key is passed on to the notes
        // and privacy screens.
        userId = getIntent().getStringExtra("userID");//被查看者的id
        hasPrivacy = getIntent().getBooleanExtra("isQX", false);
        // initViews must run before queryBlackState, because the query's callback posts to the
        // handler created there.
        initViews();
        queryBlackState();
    }

    /**
     * 查询黑名单状态
     */
    public final void queryBlackState() {
        loadingDialog = DialogUtil.showLoading(this, null);
        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        Map<String, Object> params = new HashMap<>();
        // The id is sent as the string read from the intent, without conversion.
        params.put("toUserId", userId);
        RequestHelper.sendRequest(requestConfig, params, ApiConfig.accessToken, "/yindi/blacklist/queryIsBlack", this, tag);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String result, String err) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("code").equals("200")) {
                            JSONObject jsonContent = jsonObject.optJSONObject("content");
                            if (jsonContent != null) {
                                JSONObject jsonData = jsonContent.optJSONObject("data");
                                if (jsonData != null) {
                                    // A missing is_Black reads as false.
                                    isBlack = jsonData.optBoolean("is_Black");
                                    // Rendering waits for handleMessage. No message is sent when
                                    // the query fails, so the listener is never attached and
                                    // toggling the switch sends no request.
                                    handler.sendEmptyMessage(0);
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
                DialogUtil.dismissLoading(loadingDialog);
            }
        };
    }

    /**
     * 查询完成后渲染界面，防止无限触发switch的事件
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 0:
                // Setting the state before attaching the listener keeps this first setChecked from
                // calling onCheckedChanged and sending an add or delete request.
                blacklistSwitch.setChecked(isBlack);
                blacklistSwitch.setOnCheckedChangeListener(this);
                if (hasPrivacy) {
                    privacyLayout.setVisibility(View.VISIBLE);
                } else {
                    privacyLayout.setVisibility(View.GONE);
                }
                break;
        }

        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the blacklist switch is wired to this listener's logic; other buttons are ignored.
        if (buttonView.getId() == R.id.heiMD_show_setting) {
            // Checked means the switch has just been turned on, so the viewed user is added;
            // unchecked removes them.
            if (isChecked) {
                loadingDialog = DialogUtil.showLoading(this, null);
                RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
                Map<String, Object> params = new HashMap<>();
                params.put("toUserId", userId);
                RequestHelper.sendRequest(requestConfig, params, ApiConfig.accessToken, "/yindi/blacklist/add", this, tag);
                requestConfig.callback = new RequestCallback() {
                    @Override
                    public void onResult(String result, String err) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // On a non-200 code the switch is moved back to unchecked to match
                                // the server. A JSON parse error or an empty reply does the same.
                                if (jsonObject.optString("code").equals("200")) {
                                    // The switch is already on, so this setChecked changes nothing
                                    // and does not fire the listener.
                                    blacklistSwitch.setChecked(true);
                                    ToastUtil.shortMessage(ShowSettingActivity.this, "已拉黑");
                                } else {
                                    // The silent revert keeps the change from being seen as a new
                                    // toggle, which would otherwise send a delete request.
                                    setSwitchSilently(false);
                                    ToastUtil.shortMessage(ShowSettingActivity.this, "网络错误");
                                    DialogUtil.dismissLoading(loadingDialog);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                setSwitchSilently(false);
                                ToastUtil.shortMessage(ShowSettingActivity.this, "网络错误");
                            }
                        } else {
                            setSwitchSilently(false);
                            ToastUtil.shortMessage(ShowSettingActivity.this, "网络错误");
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.dismissLoading(loadingDialog);
                    }
                };
            } else {
                loadingDialog = DialogUtil.showLoading(this, null);
                RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
                Map<String, Object> params = new HashMap<>();
                params.put("toUserId", userId);
                // Mirrors the add branch, with the delete endpoint and the opposite switch states.
                RequestHelper.sendRequest(requestConfig, params, ApiConfig.accessToken, "/yindi/blacklist/delete", this, tag);
                requestConfig.callback = new RequestCallback() {
                    @Override
                    public void onResult(String result, String err) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.optString("code").equals("200")) {
                                    blacklistSwitch.setChecked(false);
                                    ToastUtil.shortMessage(ShowSettingActivity.this, "取消拉黑");
                                } else {
                                    // Moving the switch back on silently avoids sending a new add
                                    // request.
                                    setSwitchSilently(true);
                                    ToastUtil.shortMessage(ShowSettingActivity.this, "网络错误");
                                    DialogUtil.dismissLoading(loadingDialog);
                                }
                            } catch (JSONException e) {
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
        }
    }

    private void setSwitchSilently(boolean checked) {
        // The listener is removed first so that setChecked does not call onCheckedChanged. It is
        // put back afterwards so that later user toggles still send requests.
        blacklistSwitch.setOnCheckedChangeListener(null);
        blacklistSwitch.setChecked(checked);
        blacklistSwitch.setOnCheckedChangeListener(this);
    }

    public final void initViews() {
        noteLayout = findViewById(R.id.beizhu_show_setting);
        privacyLayout = findViewById(R.id.zhuyeQX_show_setting);
        blacklistSwitch = findViewById(R.id.heiMD_show_setting);
        topBar = findViewById(R.id.topbar_show_setting);
        reportButton = findViewById(R.id.jubao_show_setting);
        noteLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        topBar.setTitleContent("权限设置");
        topBar.setLeftArrowListener(this);
        // Created here, before queryBlackState runs, because the query callback posts to it.
        handler = new Handler(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each row passes on the viewed user's id: the notes and privacy screens get it as userID,
        // the report screen as id together with code 0.
        switch (v.getId()) {
            case R.id.beizhu_show_setting:
                intent = new Intent(ShowSettingActivity.this, ShowNotesActivity.class);
                intent.putExtra("userID", userId);
                startActivity(intent);
                break;
            case R.id.zhuyeQX_show_setting:
                intent = new Intent(ShowSettingActivity.this, ShowPrivacyActivity.class);
                intent.putExtra("userID", userId);
                startActivity(intent);
                break;
            case R.id.jubao_show_setting:
                intent = new Intent(ShowSettingActivity.this, ReportActivity.class);
                intent.putExtra("code", 0);
                intent.putExtra("id", userId);
                startActivity(intent);
                break;
        }
    }
}
