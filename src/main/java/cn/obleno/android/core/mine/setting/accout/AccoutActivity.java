/*
 * Account and security screen. It shows the stored phone number, keeps a
 * personalised-recommendation switch in step with the server, and opens the screens for changing
 * the bound phone and cancelling the account. onCreate loads the current switch state with
 * requestIndividuationState. Its callback posts message 1, and only then does handleMessage set
 * the switch and attach this activity as its listener. Each later toggle sends an update through
 * onCheckedChanged. A failed update puts the switch back through revertSwitch, which detaches the
 * listener meanwhile so the revert sends no second update.
 */
package cn.obleno.android.core.mine.setting.accout;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.net.RequestCallback;
import app.net.RequestHelper;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.utils.ToastUtil;
import cn.obleno.android.view.TopBar;

import java.util.HashMap;
import java.util.Map;

import config.ApiConfig;
import dialog.DialogUtil;
import image.ImageOptions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 账号与安全
 */
public class AccoutActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, Handler.Callback {

    public TopBar topBar;
    public TextView phoneBound;
    public SwitchCompat recommendSwitch;
    public TextView bindPhoneNumber;
    public Button cancelAccount;
    public Handler handler;
    /**
     * Last state received from the server. It stays false when the state request fails, but then
     * message 1 is never posted and the value is not applied to the switch.
     */
    public Boolean isIndividuation = false;
    public String TAG = "CXC_AccoutActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accout);

        // Hands this activity and its TAG to ImageOptions.addActivity before the views are set up.
        ImageOptions.getInstance().addActivity(this, TAG);
        initViews();

        requestIndividuationState();
    }


    /**
     * The reply must carry code "200" and a content.data object to update the switch; optBoolean
     * gives false when isIndividuation is missing. The loading dialog is dismissed in onFinish.
     */
    public final void requestIndividuationState() {
        loadingDialog = DialogUtil.showLoadingDialog(this, null);
        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        Map<String, String> params = new HashMap<>();
        RequestHelper.sendRequest(requestConfig, params, ApiConfig.accessToken, "/ydUser/pushIndividuation", this,
                TAG);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String result, String code) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        String success = object.optString("code");
                        if (success.equals("200")) {
                            JSONObject content = object.optJSONObject("content");
                            if (content != null) {
                                JSONObject data = content.optJSONObject("data");
                                if (data != null) {
                                    isIndividuation = data.optBoolean("isIndividuation");
                                    handler.sendEmptyMessage(1);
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
                DialogUtil.dismissLoadingDialog(loadingDialog);
            }
        };
    }

    public final void initViews() {
        topBar = findViewById(R.id.topbar_accout);
        topBar.setTitleContent("账号与安全");
        topBar.setLeftArrowListener(this);

        bindPhoneNumber = findViewById(R.id.phone_accout);
        phoneBound = findViewById(R.id.phoneBound_accout);
        recommendSwitch = findViewById(R.id.tuijian_accout);

        cancelAccount = findViewById(R.id.cancel_accout);

        phoneBound.setOnClickListener(this);
        cancelAccount.setOnClickListener(this);

        // Created here, before requestIndividuationState runs in onCreate, because that request's
        // callback posts message 1 to this handler.
        handler = new Handler(this);
        // The phone number is filled in through the handler from ApiConfig.phone as it stands
        // when the screen is created.
        handler.sendEmptyMessage(0);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            bindPhoneNumber.setText(ApiConfig.phone);
        } else if (msg.what == 1) {
            // The switch is set while it still has no listener, so applying the server state does
            // not itself call onCheckedChanged and send an update.
            recommendSwitch.setChecked(isIndividuation);
            // The listener is attached only here, so toggling the switch before a successful state
            // reply sends no request.
            recommendSwitch.setOnCheckedChangeListener(this);
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
        if (isCheck) {//个性化推荐将开启
            loadingDialog = DialogUtil.showLoadingDialog(this, null);
            RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
            Map<String, String> params = new HashMap<>();
            params.put("isIndividuation", "0");
            RequestHelper.sendRequest(requestConfig, params, ApiConfig.accessToken, "/ydUser/updateIndividuation", this, TAG);
            requestConfig.callback = new RequestCallback() {
                @Override
                public void onResult(String result, String code) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject object = new JSONObject(result);
                            String success = object.optString("code");
                            if (success.equals("200")) {
                                // The switch is already checked, and setting a CompoundButton to
                                // its current value does not fire the listener, so this line only
                                // confirms the state before the toast.
                                recommendSwitch.setChecked(true);
                                ToastUtil.shortMessage(AccoutActivity.this, "开启个性化推荐");
                            } else {
                                // Example: the user turns the switch on and the reply code is
                                // "500". revertSwitch(false) turns it back off without sending a
                                // new request and shows the network error toast.
                                revertSwitch(false);
                                DialogUtil.dismissLoadingDialog(loadingDialog);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            revertSwitch(false);
                        }
                    } else {
                        // An empty reply counts as a failure and also restores the previous
                        // position.
                        revertSwitch(false);
                    }
                }

                @Override
                public void onFinish() {
                    DialogUtil.dismissLoadingDialog(loadingDialog);
                }
            };
        } else {//个性化推荐将关闭
            loadingDialog = DialogUtil.showLoadingDialog(this, null);
            RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
            Map<String, String> params = new HashMap<>();
            // Turning the switch off mirrors the branch above, with "1" as the value sent and true
            // as the position restored on failure.
            params.put("isIndividuation", "1");
            RequestHelper.sendRequest(requestConfig, params, ApiConfig.accessToken, "/ydUser/updateIndividuation", this,
                    TAG);
            requestConfig.callback = new RequestCallback() {
                @Override
                public void onResult(String result, String code) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject object = new JSONObject(result);
                            String success = object.optString("code");
                            if (success.equals("200")) {
                                recommendSwitch.setChecked(false);
                                ToastUtil.shortMessage(AccoutActivity.this, "关闭个性化推荐");
                            } else {
                                revertSwitch(true);
                                DialogUtil.dismissLoadingDialog(loadingDialog);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            revertSwitch(true);
                        }
                    } else {
                        revertSwitch(true);
                    }
                }

                @Override
                public void onFinish() {
                    DialogUtil.dismissLoadingDialog(loadingDialog);
                }
            };
        }
    }

    /**
     * The listener is removed around setChecked because the change would otherwise call
     * onCheckedChanged and send another update in the opposite direction, which could fail and
     * revert again.
     */
    private void revertSwitch(boolean checked) {
        recommendSwitch.setOnCheckedChangeListener(null);
        recommendSwitch.setChecked(checked);
        recommendSwitch.setOnCheckedChangeListener(this);
        // The same toast is shown for every failure, whether a non-200 code, an empty reply or
        // JSON that fails to parse.
        ToastUtil.shortMessage(this, "网络错误");
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.phoneBound_accout) {//修改绑定手机号
            // Both rows only open another screen; no request is sent from this method.
            ImageOptions.getInstance().startActivity(AccoutActivity.this, AccoutEditActivity.class);
        } else if (viewId == R.id.cancel_accout) {//注销账号
            ImageOptions.getInstance().startActivity(AccoutActivity.this, AccoutCancleActivity.class);
        }
    }
}
