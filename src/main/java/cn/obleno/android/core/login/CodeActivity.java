/*
 * Second login step: the user enters the verification code sent to UserSession.phoneNumber, and
 * the server checks it. A background thread counts down from 60 seconds, posting each tick to the
 * main-thread handler, which keeps the resend button disabled until the count reaches zero. A
 * successful check writes the returned id and tokens into UserSession and sends message 2. The
 * handler then saves them to shared preferences and opens either the controller screen or the
 * add-info screen, depending on the server's isRegister flag. Results from network callbacks reach
 * navigation only through the handler.
 */
package cn.obleno.android.core.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.core.ControllerActivity;
import cn.obleno.android.core.login.addinfo.AddInfoActivity;
import cn.obleno.android.utils.SharedPreferenceUtils;
import cn.obleno.android.utils.ToastUtil;
import cn.obleno.android.view.TopBar;
import cn.obleno.android.webview.WebViewActivity;

import session.UserSession;
import loading.LoadingUtil;
import http.HttpCallback;
import http.HttpClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码页面
 */
public class CodeActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, Handler.Callback {
    private ImageView nextButton;//登录按钮
    private EditText codeEdit;
    private TopBar topBar;
    private LinearLayout bgLayout;//页面背景布局
    private TextView sendCodeButton, countdownText, problemText;
    private Handler handler;
    /**
     * Holds the most recently started countdown; onDestroy interrupts this one.
     */
    private Thread countdownThread;
    /**
     * The last trimmed input, set by validateInput and sent with the check request.
     */
    private String code;
    /**
     * Written by the check callback before message 2 is sent, and read when the handler chooses
     * the next screen.
     */
    private boolean isRegister;
    private String logTag = "CXC_CodeActivity";
    /**
     * 初始化
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);

        //初始化
        initViews();

        //开启验证码倒计时
        startCountdown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countdownThread != null) {
            // An interrupt during sleep makes the countdown thread return, so no more ticks are
            // posted.
            countdownThread.interrupt();
        }
        // Drops any pending ticks and the navigation message, so none reach views after destroy.
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next_code) {//下一步
            //验证输入框是否为空
            if (validateInput()) {
                //显示加载框
                loadingDialog = LoadingUtil.show(this, null);
                //请求参数
                HttpClient.RequestParams params = new HttpClient.RequestParams();
                //携带参数
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("phoneNumber", UserSession.phoneNumber);
                dataMap.put("code", code);
                //校验验证码
                HttpClient.request(params, dataMap, UserSession.accessToken, "/jiguang/checkCode", this, logTag);
                //请求回调
                params.callback = new HttpCallback() {
                    @Override
                    public void onResult(String result, String message) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject response = new JSONObject(result);
                                String code = response.optString("code");
                                // The local code here is the response status and hides the field
                                // that holds the entered code; only "200" with a content object
                                // moves on.
                                if (code.equals("200")) {
                                    JSONObject jsonObject = response.optJSONObject("content");
                                    if (jsonObject != null) {
                                        // The session fields and isRegister are set before message
                                        // 2 is sent, and handleMessage reads them when it handles
                                        // that message.
                                        UserSession.userId = jsonObject.optString("id");
                                        isRegister = jsonObject.optBoolean("isRegister");
                                        UserSession.accessToken = jsonObject.optString("accessToken");
                                        UserSession.refreshToken = jsonObject.optString("refreshToken");
                                        //保存验证结果
                                        handler.sendEmptyMessage(2);
                                    }
                                } else {
                                    LoadingUtil.dismiss(loadingDialog);
                                    ToastUtil.shortMessage(CodeActivity.this, "验证码不正确");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LoadingUtil.dismiss(loadingDialog);
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        LoadingUtil.dismiss(loadingDialog);
                    }
                };
            }
        } else if (v.getId() == R.id.bgLinear_code) {//页面布局
            // Tapping the background clears focus, and onFocusChange then puts the code hint back.
            codeEdit.clearFocus();
        } else if (v.getId() == R.id.codeEdit_code) {//编辑框
            codeEdit.requestFocus();
        } else if (v.getId() == R.id.codeSend_code) {//发送验证码

            //请求参数
            HttpClient.RequestParams params = new HttpClient.RequestParams();
            //携带参数
            Map<String, Object> dataMap = new HashMap<>();
            // The resend request carries only the phone number.
            dataMap.put("phoneNumber", UserSession.phoneNumber);
            //获取验证码
            HttpClient.request(params, dataMap, UserSession.accessToken, "/jiguang/sendCode", this, logTag);
            params.callback = new HttpCallback() {
                @Override
                public void onResult(String result, String message) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject response = new JSONObject(result);
                            String code = response.optString("code");
                            String msg = response.optString("message");
                            // Status "200" restarts the countdown and "300" shows the server's
                            // message; other statuses and an empty result show nothing.
                            if (code.equals("200")) {
                                //重新开始倒计时
                                startCountdown();
                                ToastUtil.shortMessage(CodeActivity.this, "已发送验证码");
                            } else if(code.equals("300")) {
                                ToastUtil.shortMessage(CodeActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError() {

                }
            };
        } else if (v.getId() == R.id.problemLogin_code) {//验证码问题
            Intent intent = new Intent(CodeActivity.this, WebViewActivity.class);
            // WebViewActivity receives the integer extra "title" with value 0.
            intent.putExtra("title", 0);
            startActivity(intent);
        }
    }

    /**
     * 编辑框焦点监听
     * @param v View
     * @param hasFocus boolean
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // While focused the box shows the hint_null text; after losing focus it shows the code
        // hint again.
        if (hasFocus) {
            codeEdit.requestFocus();
            codeEdit.setHint(R.string.hint_null);
        } else {
            codeEdit.clearFocus();
            codeEdit.setHint(R.string.hint_code);
        }
    }

    /**
     * 验证码倒计时
     */
    private void startCountdown() {
        countdownThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Counts 60 down to 0 inclusive, so 61 ticks about one second apart; the tick with
                // 0 re-enables resend about 60 seconds after the start. The interrupt check stops
                // the loop when the interrupt arrives outside sleep.
                for (int i = 60; i >= 0 && !Thread.currentThread().isInterrupted(); i--) {

                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.arg1 = i;
                    handler.sendMessage(msg);
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Catching InterruptedException clears the interrupt flag, so the loop
                        // test would not see it; returning here ends the countdown.
                        return;
                    }
                }
            }
        });
        countdownThread.start();
    }


    /**
     * 初始化控件
     */
    private void initViews() {

        topBar = findViewById(R.id.topbar_code);
        codeEdit = findViewById(R.id.codeEdit_code);
        bgLayout = findViewById(R.id.bgLinear_code);
        nextButton = findViewById(R.id.next_code);
        countdownText = findViewById(R.id.codeNumber_code);
        sendCodeButton = findViewById(R.id.codeSend_code);
        problemText = findViewById(R.id.problemLogin_code);

        nextButton.setOnClickListener(this);
        bgLayout.setOnClickListener(this);
        codeEdit.setOnClickListener(this);
        codeEdit.setOnFocusChangeListener(this);
        sendCodeButton.setOnClickListener(this);
        problemText.setOnClickListener(this);
        topBar.setLeftArrowListener(this);
        // Created on the main thread; onCreate calls initViews before startCountdown, so the
        // handler exists before the first tick is posted.
        handler = new Handler(this);

    }

    /**
     * 验证输入框是否为空
     * @return boolean
     */
    private boolean validateInput() {
        // Trimmed, so input made only of spaces counts as empty.
        code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.shortMessage(CodeActivity.this, "验证码不能为空");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // A what value of 1 is a countdown tick from startCountdown, with the remaining seconds in
        // arg1; a what value of 2 comes from a successful check.
        if (msg.what == 1) {
            if (msg.arg1 == 0) {
                // At zero, resend becomes clickable and the countdown text is hidden. Otherwise
                // arg1 is shown, for example "45秒", and resend stays disabled.
                sendCodeButton.setTextColor(getResources().getColor(R.color.main_color));
                sendCodeButton.setText("重新获取");
                sendCodeButton.setClickable(true);
                countdownText.setVisibility(View.GONE);
            } else {
                sendCodeButton.setTextColor(getResources().getColor(R.color.tint));
                sendCodeButton.setText("已发送验证码");
                sendCodeButton.setClickable(false);
                countdownText.setVisibility(View.VISIBLE);
                countdownText.setText(msg.arg1 + "秒");
            }
        } else if(msg.what == 2) {
            // The tokens and id are saved to preferences so they persist beyond the in-memory
            // UserSession.
            SharedPreferenceUtils.putString(this, "userAccessToken",UserSession.accessToken);
            SharedPreferenceUtils.putString(this, "userRefreshToken",UserSession.refreshToken);
            SharedPreferenceUtils.putString(this, "userId",UserSession.userId);
            if (isRegister) {
                Intent intent = new Intent(this, ControllerActivity.class);
                // NEW_TASK together with CLEAR_TASK makes the target the only activity in its
                // task, so pressing back does not return to the login screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, AddInfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
