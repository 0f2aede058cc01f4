/*
 * Lets the user change the bound phone. It shows the current number from ApiConfig, requests a
 * verification code, and runs a 60-second resend countdown. It then checks the entered code and,
 * on success, opens AccoutBoundActivity. All view updates go through one Handler bound to this
 * activity: message 0 fills the phone view, and message 1 carries the seconds left from a
 * background countdown thread. checkCodeInput stores the typed code in a field before the check
 * request reads it. onDestroy interrupts the thread and clears the handler queue.
 */
package cn.obleno.android.core.mine.setting.accout;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.net.RequestCallback;
import app.net.RequestHelper;
import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.utils.ToastUtil;
import cn.obleno.android.view.TopBar;
import config.ApiConfig;
import dialog.DialogUtil;
import image.ImageOptions;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:编辑账号的Activity
 */
public class AccoutEditActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {
    /**
     * Created in initViews with this activity as its Callback, so onDestroy relies on initViews
     * having run before it dereferences this field.
     */
    public Handler handler;
    /**
     * Only the most recently started countdown thread is kept here, since each startCountdown call
     * overwrites it; onDestroy interrupts only that one.
     */
    private Thread countdownThread;
    /**
     * Set by checkCodeInput to the trimmed input and sent as the "code" parameter; the response
     * callbacks shadow it with a local holding the server status code.
     */
    public String code;
    public TextView phoneView, sendCodeView;
    public EditText codeEdit;
    public Button cancelButton;
    public TopBar topBar;
    public String tag = "CXC_AccoutEditActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accout_edit);
        ImageOptions.getInstance().addActivity(this, tag);
        initViews();
    }

    public final void initViews() {
        topBar = (TopBar) findViewById(R.id.topbar_accout_edit);
        topBar.setLeftArrowListener(this);
        topBar.setTitleContent("修改绑定手机");
        sendCodeView = (TextView) findViewById(R.id.codeSend_accout_edit);//发送验证码控件
        cancelButton = (Button) findViewById(R.id.cancel_accout_edit);//取消绑定按钮
        phoneView = (TextView) findViewById(R.id.phone_accout_edit);//已绑定的手机的显示
        codeEdit = (EditText) findViewById(R.id.codeEdit_accout_edit);
        // Handler(Callback) binds to the looper of the creating thread, here the main thread, so
        // ticks posted from the countdown thread are applied to views on the UI thread.
        handler = new Handler(this);
        sendCodeView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The phone number is shown when this queued message is handled, not immediately, because
        // it goes through the same queue as the countdown ticks.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued ticks and the phone message so that none of them reach the views after the
        // activity is destroyed; the countdown thread is stopped first.
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        handler.removeCallbacksAndMessages(null);
    }

    @SuppressLint("handlerLeak")
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Message 0 shows the phone number; message 1 is a countdown tick whose arg1 is the
        // remaining seconds. Any other value is ignored.
        switch (msg.what) {
            case 0:
                phoneView.setText(ApiConfig.phone);
                break;
            case 1:
                // arg1 of 0 is the last tick: the main colour comes back, the text becomes "重新获取"
                // and clicks are re-enabled. For example, a tick of 60 shows "60秒" in the tint
                // colour and leaves the view unclickable.
                if (msg.arg1 == 0) {
                    sendCodeView.setTextColor(getResources().getColor(R.color.main_color));
                    sendCodeView.setText("重新获取");
                    sendCodeView.setClickable(true);
                } else {
                    sendCodeView.setTextColor(getResources().getColor(R.color.tint));
                    sendCodeView.setClickable(false);
                    sendCodeView.setText(msg.arg1 + "秒");
                }
                break;
        }
        // Returning false lets Handler.handleMessage run as well; the base Handler implementation
        // does nothing.
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The send-code request carries no parameters, only the access token, on /yindi/changeTel.
        if (id == R.id.codeSend_accout_edit) {
            RequestHelper.RequestConfig requestConfigSendCode = new RequestHelper.RequestConfig();
            HashMap<String, String> mapSendCode = new HashMap<>();
            RequestHelper.sendRequest(requestConfigSendCode, mapSendCode, ApiConfig.accessToken,
                    "/yindi/changeTel", this, tag);
            requestConfigSendCode.callback = new RequestCallback() {
                @Override
                public void onResult(String content, String failMsg) {
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject dataObject = null;
                        try {
                            dataObject = new JSONObject(content);
                            String code = dataObject.optString("code");
                            String message = dataObject.optString("message");
                            // optString returns an empty string for a missing key, so a reply
                            // without "code" falls to the else branch and toasts the message,
                            // which may also be empty.
                            if (code.equals("200")) {
                                // The countdown starts only after the server confirms the code was
                                // sent, so a failed request leaves the send view clickable.
                                startCountdown();
                                ToastUtil.shortMessage(AccoutEditActivity.this, "已发送验证码");
                            } else {
                                ToastUtil.shortMessage(AccoutEditActivity.this, message);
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
        } else if (id == R.id.cancel_accout_edit) {
            // The check request is sent only when checkCodeInput has stored a non-empty code; the
            // loading dialog shown next is dismissed in onFinish.
            if (checkCodeInput()) {
                loadingDialog = DialogUtil.showLoading(this, null);
                RequestHelper.RequestConfig requestConfigCheck = new RequestHelper.RequestConfig();
                HashMap<String, String> mapCheck = new HashMap<>();
                mapCheck.put("code", code);
                RequestHelper.sendRequest(requestConfigCheck, mapCheck, ApiConfig.accessToken,
                        "/yindi/changeTel/check", this, tag);
                requestConfigCheck.callback = new RequestCallback() {
                    @Override
                    public void onResult(String content, String failMsg) {
                        if (!TextUtils.isEmpty(content)) {
                            JSONObject dataObject = null;
                            try {
                                dataObject = new JSONObject(content);
                                String code = dataObject.optString("code");
                                String message = dataObject.optString("message");
                                if (code.equals("200")) {
                                    // Finishing after starting AccoutBoundActivity removes this
                                    // screen from the back stack, so Back does not return to the
                                    // code entry.
                                    ImageOptions.getInstance().startActivity(AccoutEditActivity.this, AccoutBoundActivity.class);
                                    finish();
                                } else {
                                    ToastUtil.shortMessage(AccoutEditActivity.this, message);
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

    /***********************
     * 执行自定义方法
     **********************/
    public final void startCountdown() {
        // The thread posts 61 ticks, 60 down to 0, one second apart, so the resend view unlocks
        // about 60 seconds after the first tick.
        countdownThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int time = 60;
                while (time >= 0) {
                    Message message = Message.obtain();
                    message.what = 1;
                    // The post-decrement sends the current value and then lowers it, so the tick
                    // with arg1 0 is sent before the loop condition fails.
                    message.arg1 = time--;
                    handler.sendMessage(message);
                    try {
                        // An interrupt during the sleep, as sent from onDestroy, makes run return,
                        // so no further ticks are posted.
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
        countdownThread.start();

    }

    /**
     * 检测验证码是否为空
     */
    public final boolean checkCodeInput() {
        // Writes the field rather than a local so the click handler can put the value into the
        // request map afterwards.
        code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.shortMessage(AccoutEditActivity.this, "验证码不能为空");
            return false;
        }
        return true;
    }

}
