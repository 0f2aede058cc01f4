/*
 * Lets a logged-in user move the account to a new phone number in two server steps, then forces a
 * fresh login. A click on the send view checks the phone and posts it to the new-number endpoint.
 * A "200" reply starts a background thread that posts one what=1 message per second to the
 * main-thread Handler, which redraws the send view as a countdown. A click on the bind button
 * checks phone, code and the agreement box, then shows a confirm popup whose confirm button posts
 * the code to the check endpoint. A "200" there sends what=0, which clears stored preferences and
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.net.RequestCallback;
import app.net.RequestHelper;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.core.login.PhoneActivity;
import cn.obleno.android.utils.PhoneText;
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

public class AccoutBoundActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {
    /**
     * Tag passed with each request, built from the simple class name, so it reads
     * "CXC_AccoutBoundActivity".
     */
    public final String tag = "CXC_" + AccoutBoundActivity.class.getSimpleName();
    public TopBar topBar;
    public TextView sendCodeView;
    public Button bindButton;
    public EditText codeEdit, phoneEdit;
    public CheckBox agreeCheckBox;
    /**
     * Filled by checkPhone and checkCode with the trimmed input; sendCode and submitAccount send
     * whatever the most recent check stored, so a check must run before each request.
     */
    public String phone, code;
    public Handler handler;
    /**
     * Held so onDestroy can interrupt a countdown that is still running.
     */
    private Thread countdownThread;

    /**
     * 倒计时
     */
    public final void startCountdown() {
        // Each run posts 61 ticks, from 60 down to 0, about one second apart; the final tick of 0
        // makes the send view clickable again. The thread cannot touch views, so it hands every
        // tick to the handler.
        countdownThread = new Thread(new Runnable() {
            @Override
            public void run() {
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
        topBar = findViewById(R.id.topbar_accout_bound);
        topBar.setLeftArrowListener(this);
        topBar.setTitleContent("修改绑定手机");

        sendCodeView = findViewById(R.id.codeSend_accout_bound);
        bindButton = findViewById(R.id.boundl_accout_bound);
        codeEdit = findViewById(R.id.codeEdit_accout_bound);
        phoneEdit = findViewById(R.id.phoneEdit_accout_bound);
        agreeCheckBox = findViewById(R.id.checkBox_accout_bound);

        // Created from onCreate on the main thread, so it uses the main looper and handleMessage
        // may update views; this activity is its Callback.
        handler = new Handler(this);

        sendCodeView.setOnClickListener(this);
        bindButton.setOnClickListener(this);
    }


    //验证输入的信息正确
    //检查验证码
    public final boolean checkCode() {
        // A code made only of spaces trims to empty and fails here, just like an empty field.
        code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.shortMessage(AccoutBoundActivity.this, "验证码不能为空");
            return false;
        }
        return true;
    }

    //检查手机号
    public final boolean checkPhone() {
        // Checks run in order: empty first, then the PhoneText format check, each with its own
        // toast. The trimmed value stays in the phone field even when it is rejected.
        phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.shortMessage(AccoutBoundActivity.this, "手机号不能为空");
            return false;
        } else if (!PhoneText.isPhoneNumberValid(phone)) {
            ToastUtil.shortMessage(AccoutBoundActivity.this, "手机号有误");
            return false;
        }
        return true;
    }

    //提交成功后清楚用户 信息 重新登陆
    @Override
    public boolean handleMessage(Message msg) {
        // what=0 comes only from a successful check reply. If clear reports failure nothing
        // happens and the user stays here; otherwise "user_Power" is written back as true, and
        // CLEAR_TASK with NEW_TASK removes every activity in the task so Back cannot return to
        // logged-in screens.
        if (msg.what == 0) {
            if (SharedPreferenceUtils.clear(AccoutBoundActivity.this)) {
                SharedPreferenceUtils.putBoolean(AccoutBoundActivity.this, "user_Power", true);
                Intent intent = new Intent(AccoutBoundActivity.this, PhoneActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        } else if (msg.what == 1) {
            // Example: tick 45 shows "45秒" in the tint color and blocks clicks; tick 0 restores
            // the main color, shows "重新获取" and allows a new request.
            if (msg.arg1 == 0) {
                sendCodeView.setTextColor(getResources().getColor(R.color.main_color));
                sendCodeView.setText("重新获取");
                sendCodeView.setClickable(true);
            } else {
                sendCodeView.setTextColor(getResources().getColor(R.color.tint));
                sendCodeView.setClickable(false);
                sendCodeView.setText(msg.arg1 + "秒");
            }
        }
        // Returning false lets the Handler also call its own handleMessage, which does nothing on
        // a plain Handler.
        return false;
    }

    //发送验证码
    private void sendCode() {
        // Sends the checked phone under "phoneNumber" with the access token. Only a code of "200"
        // starts the countdown; any other code shows the server message, while an empty body or
        // unparsable JSON gives the user no feedback.
        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        Map<String, String> map = new HashMap<>();
        map.put("phoneNumber", phone);
        RequestHelper.sendRequest(requestConfig, map, ApiConfig.accessToken, "/yindi/newTel", this, tag);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String body, String action) {
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject json = new JSONObject(body);
                        // optString returns "" for a missing key, so equals never throws here and
                        // a reply without a code counts as failure.
                        String code = json.optString("code");
                        String desc = json.optString("message");
                        if (code.equals("200")) {
                            startCountdown();
                            ToastUtil.shortMessage(AccoutBoundActivity.this, "已发送验证码");
                        } else {
                            ToastUtil.shortMessage(AccoutBoundActivity.this, desc);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }


    //全部符合 ===> 点击bind
    //----->1.请求服务端 检测验证码是否有效
    //----->2.清空用户信息 ===> 重新登陆
    private void submitAccount() {
        // The loading dialog is closed from onFinish, not from onResult.
        loadingDialog = DialogUtil.showLoading(AccoutBoundActivity.this, null);

        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        RequestHelper.sendRequest(requestConfig, map, ApiConfig.accessToken, "/yindi/newTel/check", this, tag);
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
                        if (code.equals("200")) {
                            // The confirm popup is dismissed on both outcomes; success then goes
                            // through the handler as what=0, so the logout runs in handleMessage.
                            popupView.dismiss();
                            handler.sendEmptyMessage(0);

                        } else {
                            popupView.dismiss();
                            ToastUtil.shortMessage(AccoutBoundActivity.this, desc);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Set each time the bind button passes all checks; submitAccount dismisses it, and only this
     * popup's confirm button calls submitAccount.
     */
    private BasePopupView popupView;

    @Override
    public void onClick(View v) {
        int index = v.getId();
        if (index == R.id.codeSend_accout_bound) {
            //1.验证手机号是否符合规则
            if (checkPhone()) {
                //2.请求服务器
                sendCode();
            }
        } else if (index == R.id.boundl_accout_bound) {
            //1.确认手机号与验证码
            if (checkPhone() && checkCode()) {
                //是否勾选换号协议
                if (!agreeCheckBox.isChecked()) {
                    ToastUtil.shortMessage(AccoutBoundActivity.this, "请勾选换号协议");
                    return;
                }

                // A new popup is built on every valid click, and a tap outside closes it. The
                // server check runs only from its confirm button, never straight from the bind
                // button.
                popupView = new XPopup.Builder(this)
                        .dismissOnTouchOutside(true)
                        .popupAnimation(PopupAnimation.NoAnimation) //没有动画
                        .asCustom(new CenterPopupView(this) {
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

                                title.setText("确认换绑账号？");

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
        setContentView(R.layout.activity_accout_bound);
        // initView must come after setContentView, because it looks up views in this layout.
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown thread, then drops queued ticks and any pending message 0 so none
        // of them are handled after the activity is gone.
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        handler.removeCallbacksAndMessages(null);
    }
}
