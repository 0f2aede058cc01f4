/*
 * Builds the settings screen, sends each row tap to its destination screen, clears stored search
 * history and runs logout. initViews binds every row and the exit button to this activity's
 * onClick and creates the Handler that carries logout completion to handleMessage. Logout runs in
 * three stages. First a confirmation popup appears. Its confirm button then sends a request to the
 * logout endpoint, whose callback posts message 0 on a reply with code "200". Last, handleMessage
 * wipes shared preferences and opens PhoneActivity in a fresh task.
 */
package cn.obleno.android.core.mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import app.net.RequestCallback;
import app.net.RequestHelper;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.core.login.PhoneActivity;
import cn.obleno.android.core.mine.setting.about.AboutActivity;
import cn.obleno.android.core.mine.setting.accout.AccoutActivity;
import cn.obleno.android.core.mine.setting.help.HelpActivity;
import cn.obleno.android.core.mine.setting.mineinfo.MineInfoActivity;
import cn.obleno.android.core.mine.setting.notification.NotificationActivity;
import cn.obleno.android.core.mine.setting.privacy.PrivacyActivity;
import cn.obleno.android.core.webview.WebViewActivity;
import cn.obleno.android.utils.SharedPreferenceUtils;
import cn.obleno.android.utils.ToastUtil;
import cn.obleno.android.view.TopBar;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.enums.PopupAnimation;

import config.ApiConfig;
import dialog.DialogUtil;
import image.ImageOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is both the click listener for all rows and the callback of its own Handler, so both
 * kinds of dispatch arrive here.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    /**
     * Passed as the tag argument with the logout request.
     */
    public String TAG = "CXC_SettingActivity";
    public TopBar topBar;
    public LinearLayout mineInfoSetting, accountSetting, notificationSetting, privacySetting, helpSetting, cacheSetting,
            aboutSetting, yongHuSetting, yinSiSetting;
    public Button exitSetting;
    /**
     * Set in initViews during onCreate; the logout callback reaches handleMessage through this
     * field.
     */
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
    }

    public final void initViews() {
        topBar = findViewById(R.id.topbar_setting);
        topBar.setTitleContent("设置");
        topBar.setLeftArrowListener(this);

        mineInfoSetting = findViewById(R.id.mineinfo_setting);
        accountSetting = findViewById(R.id.account_setting);
        notificationSetting = findViewById(R.id.notification_setting);
        privacySetting = findViewById(R.id.privacy_setting);
        helpSetting = findViewById(R.id.help_setting);
        cacheSetting = findViewById(R.id.cache_setting);
        aboutSetting = findViewById(R.id.about_setting);
        yongHuSetting = findViewById(R.id.yongHu_setting);
        yinSiSetting = findViewById(R.id.yinSi_setting);

        exitSetting = findViewById(R.id.exit_setting);

        mineInfoSetting.setOnClickListener(this);
        accountSetting.setOnClickListener(this);
        notificationSetting.setOnClickListener(this);
        privacySetting.setOnClickListener(this);
        helpSetting.setOnClickListener(this);
        cacheSetting.setOnClickListener(this);
        aboutSetting.setOnClickListener(this);
        exitSetting.setOnClickListener(this);

        yongHuSetting.setOnClickListener(this);
        yinSiSetting.setOnClickListener(this);

        // The Handler is built with this activity as its Handler.Callback, so messages sent to it
        // are handled by handleMessage on the thread that created it, which is the main thread
        // during onCreate.
        handler = new Handler(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        Intent intent;
        if (viewId == R.id.yongHu_setting) {//用户协议
            intent = new Intent(this, WebViewActivity.class);
            // Both web rows open the same WebViewActivity and differ only in the int "title"
            // extra: 5 here and 2 for the privacy policy row.
            intent.putExtra("title", 5);
            startActivity(intent);
        } else if (viewId == R.id.yinSi_setting) {//用户隐私政策
            intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", 2);
            startActivity(intent);
        } else if (viewId == R.id.mineinfo_setting) {//个人信息
            ImageOptions.getInstance().startActivity(SettingActivity.this, MineInfoActivity.class);
        } else if (viewId == R.id.account_setting) {//账户
            ImageOptions.getInstance().startActivity(SettingActivity.this, AccoutActivity.class);
        } else if (viewId == R.id.notification_setting) {//通知管理
            ImageOptions.getInstance().startActivity(SettingActivity.this, NotificationActivity.class);
        } else if (viewId == R.id.privacy_setting) {//隐私
            ImageOptions.getInstance().startActivity(SettingActivity.this, PrivacyActivity.class);
        } else if (viewId == R.id.help_setting) {//帮助
            ImageOptions.getInstance().startActivity(SettingActivity.this, HelpActivity.class);
        } else if (viewId == R.id.cache_setting) {//清除缓存
            // Only the "user_SearchHistory" key is removed. The toast appears only when remove
            // reports true, so a removal that returns false gives no feedback.
            boolean result = SharedPreferenceUtils.remove(this, "user_SearchHistory");
            if (result) {
                ToastUtil.shortMessage(SettingActivity.this, "已清除缓存");
            }
        } else if (viewId == R.id.about_setting) {//关于
            ImageOptions.getInstance().startActivity(SettingActivity.this, AboutActivity.class);
        } else if (viewId == R.id.exit_setting) {//退出登录
            // Tapping outside the popup dismisses it and sends no request; NoAnimation shows it
            // without a transition.
            new XPopup.Builder(this).dismissOnTouchOutside(Boolean.TRUE).popupAnimation(PopupAnimation.NoAnimation)
                    .asCustom(new CenterPopupView(this) {
                        @Override
                        public int getImplLayoutId() {
                            return R.layout.pop_closedialog;
                        }

                        @Override
                        public void onCreate() {
                            super.onCreate();
                            AppCompatTextView titleView = (AppCompatTextView) findViewById(R.id.title_dialog);
                            AppCompatTextView cancelView = (AppCompatTextView) findViewById(R.id.cancel_dialog);
                            AppCompatTextView confirmView = (AppCompatTextView) findViewById(R.id.confirm_dialog);

                            titleView.setText("确认退出登录？");

                            cancelView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismiss();
                                }
                            });

                            confirmView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The loading dialog is stored in the inherited loadingDialog
                                    // field so that onFinish below can dismiss the same instance.
                                    SettingActivity.this.loadingDialog = DialogUtil.showLoadingDialog(SettingActivity.this, null);
                                    RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
                                    Map<String, String> params = new HashMap<>();
                                    // The request carries an empty parameter map; the access token
                                    // from ApiConfig is passed as a separate argument.
                                    RequestHelper.sendRequest(requestConfig, params, ApiConfig.accessToken,
                                            "/yindi/logout", SettingActivity.this, SettingActivity.this.TAG);
                                    requestConfig.callback = new RequestCallback() {
                                        @Override
                                        public void onResult(String result, String code) {
                                            if (!TextUtils.isEmpty(result)) {
                                                try {
                                                    JSONObject object = new JSONObject(result);
                                                    String success = object.optString("code");
                                                    // Any other code, an empty body or JSON that fails
                                                    // to parse leaves the popup open and performs no
                                                    // local sign-out.
                                                    if (success.equals("200")) {
                                                        dismiss();
                                                        // Message 0 hands the local sign-out to
                                                        // handleMessage instead of running it inside the
                                                        // network callback.
                                                        SettingActivity.this.handler.sendEmptyMessage(0);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFinish() {
                                            // Dismisses the loading dialog that was shown when
                                            // confirm was tapped, whatever the reply contained.
                                            DialogUtil.dismissLoadingDialog(SettingActivity.this.loadingDialog);
                                        }
                                    };
                                }
                            });
                        }
                    }).show();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            // Clears every stored preference; the rest of the sign-out runs only when the clear
            // reports success, otherwise the user stays on this screen.
            boolean result = SharedPreferenceUtils.clear(SettingActivity.this);
            if (result) {
                // Written after the clear so that this one flag survives it and holds true for the
                // next start.
                SharedPreferenceUtils.putBoolean(this, "user_Power", true);
                Intent intent = new Intent(SettingActivity.this, PhoneActivity.class);
                // FLAG_ACTIVITY_CLEAR_TASK together with FLAG_ACTIVITY_NEW_TASK discards every
                // activity in the current task, so Back cannot return to settings or other
                // logged-in screens once PhoneActivity opens.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }

        // Returning false lets the Handler also run its own handleMessage, which this class does
        // not override.
        return false;
    }
}
