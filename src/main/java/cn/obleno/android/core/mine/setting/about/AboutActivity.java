/*
 * Shows the installed version on the about screen. On tap, it asks the server for the latest
 * version code and reports by toast whether a newer one exists. onCreate must call initViews
 * before loadVersionName, because initViews creates the Handler that loadVersionName posts to.
 * Both the local version name and the server result reach the UI through handleMessage: message 0
 * sets the label and message 1 runs the update check.
 */
package cn.obleno.android.core.mine.setting.about;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.RequestCallback;
import app.net.RequestHelper;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.core.webview.WebViewActivity;
import cn.obleno.android.utils.LogUtil;
import cn.obleno.android.utils.ToastUtil;
import cn.obleno.android.view.TopBar;

import java.util.HashMap;
import java.util.Map;

import config.ApiConfig;
import image.ImageOptions;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    public final String TAG = "CXC_AboutActivity";
    public TextView versionCod;
    /**
     * Read from the package info in loadVersionName and shown as "v" plus this value, so "1.2.0"
     * is displayed as "v1.2.0".
     */
    public String currentVersionName;
    /**
     * Filled from content.versionCode of the latest reply; optInt gives 0 when the key is missing
     * or not numeric.
     */
    public int latestVersionCode;
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
        loadVersionName();
    }

    /**
     * If the package lookup throws NameNotFoundException, only the stack trace is printed and the
     * label keeps its layout text.
     */
    public final void loadVersionName() {

        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(this.getPackageName(), 1);
            if (packageInfo != null) {
                currentVersionName = packageInfo.versionName;
                LogUtil.d(TAG, "currentVersionName==" + currentVersionName);
                handler.sendEmptyMessage(0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the version request with no parameters and no loading dialog. Only a reply with code
     * "200" and a content object stores the code and posts message 1; any other reply shows
     * nothing to the user.
     */
    public final void requestLatestVersion() {
        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        Map<String, String> params = new HashMap<>();
        RequestHelper.sendRequest(requestConfig, params, ApiConfig.accessToken, "/yindi/community/getVersion", this,
                TAG);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String result, String code) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        String success = object.optString("code");
                        LogUtil.d(TAG, "success:" + success);
                        if (success.equals("200")) {
                            JSONObject content = object.optJSONObject("content");
                            if (content != null) {
                                latestVersionCode = content.optInt("versionCode");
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

    public final void initViews() {
        TopBar topBar = findViewById(R.id.topbar_about);
        topBar.setTitleContent("关于");
        topBar.setLeftArrowListener(this);

        versionCod = findViewById(R.id.versionCode_about);
        LinearLayout about = findViewById(R.id.about_about);
        LinearLayout banBen = findViewById(R.id.banBen_about);

        about.setOnClickListener(this);
        banBen.setOnClickListener(this);

        handler = new Handler(this);
    }


    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            versionCod.setText("v" + currentVersionName);
        } else if (msg.what == 1) {
            // The comparison with the installed app is left to ImageOptions.isNewVersion: true
            // gives the "new version" toast and false gives the "up to date" toast.
            boolean flag = ImageOptions.getInstance().isNewVersion(AboutActivity.this, latestVersionCode);
            if (flag) {
                ToastUtil.shortMessage(AboutActivity.this, "有新版本");
            } else {
                ToastUtil.shortMessage(AboutActivity.this, "已是最新版本");
            }
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        Intent intent;
        if (viewId == R.id.about_about) {
            intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", 4);
            // Opens WebViewActivity with the int "title" extra set to 4.
            startActivity(intent);
        } else if (viewId == R.id.banBen_about) {//检查版本更新
            // Each tap sends a fresh request, so repeated taps can produce repeated toasts.
            requestLatestVersion();
        }
    }
}
