/*
 * Splash screen that picks the next screen after a one-second delay and then closes itself.
 * onCreate creates a Handler that calls back into this activity and then runs startLogin(). With
 * no access token, startLogin() queues message 0; otherwise it sends a login request, and a
 * success or error reply queues message 1. handleMessage() maps 0 to PhoneActivity and 1 to
 * ControllerActivity, finishing the splash either way, and onDestroy() drops anything still
 * queued.
 */
package cn.obleno.android.core.login.splash;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.lzy.okgo.model.Response;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.core.ControllerActivity;
import cn.obleno.android.core.login.PhoneActivity;
import cn.obleno.android.utils.LogUtil;

import app.net.RequestCallback;
import app.net.RequestHelper;
import app.net.RequestHelper.RequestConfig;

import java.util.HashMap;

import config.ApiConfig;
import image.ImageOptions;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends BaseActivity implements Handler.Callback {

    public final String tag = "APP_SplashActivity";

    /**
     * Created in onCreate before startLogin() runs, because every branch posts through it; it is
     * set back to null in onDestroy().
     */
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ImageOptions.getInstance().addActivity(this, tag);
        handler = new Handler(this);
        startLogin();
    }

    public final void startLogin() {
        // Without a base URL there is nothing to log in against, so go to the phone login
        if (TextUtils.isEmpty(ApiConfig.accessToken)) {
            // Message 0 leads to PhoneActivity after one second.
            handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            RequestConfig config = new RequestConfig();
            // The login call carries no parameters, only the stored access token.
            RequestHelper.sendRequest(config, new HashMap<>(), ApiConfig.accessToken, "/ydUser/login", this, tag);
            config.callback = new RequestCallback() {
                @Override
                public void onResult(String response, String msg) {
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // optString also turns a numeric 200 into "200"; any other code queues
                            // nothing here.
                            if (obj.optString("code").equals("200")) {
                                LogUtil.d(tag, "统计成功");
                                handler.sendEmptyMessageDelayed(1, 1000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onResponse(Response<String> error) {
                    super.onResponse(error);
                    // An error reply also continues to ControllerActivity, after the base callback
                    // has handled it.
                    handler.sendEmptyMessageDelayed(1, 1000);
                }

                @Override
                public void onFinish() {
                }
            };
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Passing null removes every pending message, so a delayed 0 or 1 cannot start another
            // screen after the splash is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:
                ImageOptions.getInstance().startActivity(this, PhoneActivity.class);
                finish();
                break;
            case 1:
                ImageOptions.getInstance().startActivity(this, ControllerActivity.class);
                finish();
                break;
        }
        // Returning false lets the Handler run its own handleMessage as well.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is ignored on the splash screen
        if (4 == event.getKeyCode()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
