/*
 * Verifies and then deletes the current account through a server code check, ending on the login
 * screen. On start, a what=2 message puts the stored phone from ApiConfig into the phone view. A
 * click on the send view asks the unsubscribe endpoint for a code with no local check. A "200"
 * reply starts a one-second countdown thread that posts what=1 ticks to the main-thread Handler. A
 * click on the cancel button checks the code and shows a confirm popup whose confirm button posts
 * the code to the check endpoint; a "200" sends what=0, which clears stored preferences and
 * restarts the task at PhoneActivity.
 */
package cn.obleno.android.core.mine.setting.accout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.net.RequestCallback;
import app.net.RequestHelper;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.core.login.PhoneActivity;
import cn.obleno.android.utils.SharedPreferenceUtils;
import cn.obleno.android.utils.ToastUtil;
import cn.obleno.android.view.TopBar;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.enums.PopupAnimation;

import java.util.HashMap;
import java.util.Map;

import config.ApiConfig;

import org.json.JSONException;
import org.json.JSONObject;

import dialog.DialogUtil;

import image.ImageOptions;

public class AccoutCancleActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {
    public final String tag = "CXC_" + AccoutCancleActivity.class.getSimpleName();
    public TopBar topBar;
    public TextView codeSendView, phoneView;
    public EditText codeEdit;
    public Button cancelButton;
    public Handler handler;
    public String code;
    /**
     * The current countdown; startCountdown and onDestroy interrupt it.
     */
    private Thread countdownThread;

    /**
     * 倒计时
     */
    public final void startCountdown() {
        // Stopping the earlier run first keeps two threads from posting ticks at once; otherwise a
        // second "200" reply would make the view switch between two counts.
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        countdownThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Posts 61 ticks, 60 down to 0, about a second apart; handleMessage shows them as
                // "N秒" and makes the view clickable again at 0.
                for (int i = 60; i >= 0; i--) {
                    Message message = Message.obtain();
                    message.what = 1;
                    message.arg1 = i;
                    handler.sendMessage(message);

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
        countdownThread.start();
    }

    //初始化界面
    public final void initView() {
        topBar = findViewById(R.id.topbar_accout_cancle);
        topBar.setLeftArrowListener(this);
        topBar.setTitleContent("注销验证");

        codeSendView = findViewById(R.id.codeSend_accout_cancle);
        cancelButton = findViewById(R.id.cancel_accout_cancle);
        phoneView = findViewById(R.id.phone_accout_cancle);
        codeEdit = findViewById(R.id.codeEdit_accout_cancle);

        // Created on the main thread from onCreate, so handleMessage runs there and may update
        // views; the countdown thread posts through it.
        handler = new Handler(this);

        codeSendView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Filling the phone view goes through the queue, so it runs after onCreate returns and
        // reads ApiConfig.phone at that moment.
        handler.sendEmptyMessage(2);
    }

    //验证输入的信息正确
    //检查验证码
    public final boolean checkCode() {
        // Stores the trimmed code for submitAccount; input made only of spaces counts as empty.
        code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.shortMessage(AccoutCancleActivity.this, "验证码不能为空");
            return false;
        }
        return true;
    }

    //提交成功后清楚用户 信息 重新登陆
    @Override
    public boolean handleMessage(Message msg) {
        // Only if clearing preferences succeeds does it write "user_Power" as true, clear the
        // task, open PhoneActivity and finish; if the clear fails the screen stays.
        if (msg.what == 0) {
            if (SharedPreferenceUtils.clear(AccoutCancleActivity.this)) {
                SharedPreferenceUtils.putBoolean(AccoutCancleActivity.this, "user_Power", true);
                Intent intent = new Intent(AccoutCancleActivity.this, PhoneActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        } else if (msg.what == 1) {
            // arg1 from 60 to 1 shows "N秒" in the tint color and blocks clicks; 0 restores the
            // main color and "重新获取".
            if (msg.arg1 == 0) {
                codeSendView.setTextColor(getResources().getColor(R.color.main_color));
                codeSendView.setText("重新获取");
                codeSendView.setClickable(true);
            } else {
                codeSendView.setTextColor(getResources().getColor(R.color.tint));
                codeSendView.setClickable(false);
                codeSendView.setText(msg.arg1 + "秒");
            }
        } else if (msg.what == 2) {
            phoneView.setText(ApiConfig.phone);
        }
        return false;
    }

    //发送验证码
    private void sendCode() {
        // The parameter map is empty, so the access token is all this request carries.
        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        Map<String, String> map = new HashMap<>();
        RequestHelper.sendRequest(requestConfig, map, ApiConfig.accessToken, "/yindi/unsubscribe", this, tag);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String body, String action) {
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject json = new JSONObject(body);
                        String code = json.optString("code");
                        String desc = json.optString("message");
                        // "200" starts the countdown and "300" shows the server message. Any other
                        // code, an empty body or a JSON error gives the user no feedback.
                        if (code.equals("200")) {
                            startCountdown();
                            ToastUtil.shortMessage(AccoutCancleActivity.this, "已发送验证码");
                        } else if (code.equals("300")) {
                            ToastUtil.shortMessage(AccoutCancleActivity.this, desc);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }


    //全部符合 ===> 点击注销
    //----->1.请求服务端 检测验证码是否有效
    //----->2.清空用户信息 ===> 重新登陆
    private void submitAccount() {
        // The loading dialog is closed from onFinish rather than from onResult.
        loadingDialog = DialogUtil.showLoading(AccoutCancleActivity.this, null);

        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        RequestHelper.sendRequest(requestConfig, map, ApiConfig.accessToken, "/yindi/unsubscribe/check", this, tag);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onFinish() {
                DialogUtil.dismissLoading(loadingDialog);
            }

            @Override
            public void onResult(String body, String action) {
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject json = new JSONObject(body);
                        String code = json.optString("code");
                        String desc = json.optString("message");
                        // The popup is dismissed on both outcomes; success schedules what=0, so
                        // the logout runs in handleMessage.
                        if (code.equals("200")) {
                            popupView.dismiss();
                            handler.sendEmptyMessage(0);

                        } else {
                            popupView.dismiss();
                            ToastUtil.shortMessage(AccoutCancleActivity.this, desc);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Assigned in onClick before submitAccount can run, since only this popup's confirm button
     * calls it.
     */
    private BasePopupView popupView;

    @Override
    public void onClick(View v) {
        int index = v.getId();
        // Nothing is checked before this request; during a count, repeat sends are blocked only
        // because the ticks make the view unclickable.
        if (index == R.id.codeSend_accout_cancle) {
            //请求服务器
            sendCode();
        } else if (index == R.id.cancel_accout_cancle) {
            //确认验证码
            if (checkCode()) {
                //是否同意注销
                popupView = new XPopup.Builder(AccoutCancleActivity.this)
                        .dismissOnTouchOutside(true)
                        .popupAnimation(PopupAnimation.NoAnimation) //没有动画
                        .asCustom(new CenterPopupView(AccoutCancleActivity.this) {
                            @Override
                            public int getImplLayoutId() {
                                return R.layout.pop_closedialog;
                            }

                            @Override
                            public void onCreate() {
                                super.onCreate();
                                AppCompatTextView title = (AppCompatTextView) findViewById(R.id.title_dialog);
                                AppCompatTextView cancel = findViewById(R.id.cancel_dialog);
                                AppCompatTextView confirm = findViewById(R.id.confirm_dialog);

                                title.setText("确认注销账号？");

                                cancel.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dismiss();
                                    }
                                });
                                confirm.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        submitAccount();
                                    }
                                });
                            }
                        });
                popupView.show();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accout_cancle);
        ImageOptions.getInstance().addActivity(AccoutCancleActivity.this, tag);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown and removes every queued message, including a pending what=0 or
        // what=2, so none of them reach handleMessage after the activity is destroyed.
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        handler.removeCallbacksAndMessages(null);
    }
}
