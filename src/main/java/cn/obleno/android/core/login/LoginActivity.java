/*
 * Runs a login screen that signs the user in with a phone number and a verification code. Text
 * watchers and the agreement checkbox re-run isPhoneValid and isCodeValid to switch between the
 * inactive and active next buttons. The send-code tap posts the number to "/jiguang/sendCode", and
 * a "200" reply starts a countdown thread that reports to handleMessage as message 1. The
 * next-button tap posts number and code to "/jiguang/checkCode". A "200" reply fills ApiConfig and
 * sends message 2, which saves the session and opens the next screen.
 */
package cn.obleno.android.core.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.core.ControllerActivity;
import cn.obleno.android.core.login.addinfo.AddInfoActivity;
import cn.obleno.android.core.webview.WebViewActivity;
import cn.obleno.android.db.AppDatabase;
import cn.obleno.android.utils.PhoneText;
import cn.obleno.android.utils.SharedPreferenceUtils;
import cn.obleno.android.utils.ToastUtil;

import config.ApiConfig;

import dialog.DialogUtil;

import app.net.RequestCallback;
import app.net.RequestHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click, focus, checked-change and Handler callback, so each of those methods
 * branches on the view id or the message's what.
 */
public class LoginActivity extends BaseActivity implements
        View.OnClickListener,
        View.OnFocusChangeListener,
        CompoundButton.OnCheckedChangeListener,
        Handler.Callback {

    /**
     * Text label used as the send-code button; handleMessage rewrites its background, text colour,
     * text and clickability on every countdown tick.
     */
    public AppCompatTextView codeSendButton;

    /**
     * Agreement links; each opens WebViewActivity with its own "title" extra (1, 2 and 3).
     */
    public AppCompatTextView powerOneText;
    public AppCompatTextView powerTwoText;
    public AppCompatTextView powerThreeText;

    /**
     * Opens WebViewActivity with "title" 0.
     */
    public AppCompatTextView problemText;

    /**
     * Pair swapped by the agreement checkbox: checked shows the pressed logo, unchecked the normal
     * one.
     */
    public AppCompatImageView logoNormalView;
    public AppCompatImageView logoPressedView;

    public AppCompatEditText phoneEdit;
    public AppCompatEditText codeEdit;

    /**
     * Exactly one of the pair is visible at a time, and only nextPressedButton has a click
     * listener, so the check-code request can start only after both inputs have passed validation.
     */
    public AppCompatImageButton nextNormalButton;
    public AppCompatImageButton nextPressedButton;

    public AppCompatCheckBox agreeCheckBox;

    /**
     * Refreshed as a side effect of every isPhoneValid and isCodeValid call; the send-code request
     * reads phoneNumber and the check-code request reads code.
     */
    public String phoneNumber;
    public String code;

    public FrameLayout bgLayout;

    /**
     * Created in initViews with this activity as its callback; the countdown thread and the
     * check-code reply both post messages to it.
     */
    public Handler handler;

    /**
     * Last countdown thread started, kept so onDestroy can interrupt it.
     */
    private Thread countdownThread;

    /**
     * Taken from the check-code reply's "isRegister" flag; handleMessage case 2 reads it to pick
     * the next screen.
     */
    public boolean isRegistered;

    /**
     * Passed to every RequestHelper.sendRequest call from this screen.
     */
    public final String logTag = "CXC_LoginActivity";

    /**
     * Sends 61 messages with what 1 and arg1 counting from 60 down to 0, one second apart. The
     * button therefore first shows 60 and becomes tappable again at 0, about 60 seconds later.
     */
    public final void startCountdown() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int timeCount = 60; timeCount >= 0; timeCount-- ) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.arg1 = timeCount;
                    handler.sendMessage(msg);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interruption ends the countdown.
                        return;
                    }
                }
            }
        });

        thread.start();
        // Stored after start so onDestroy can stop the loop early.
        countdownThread = thread;
    }

    /**
     * Must run after setContentView because it looks views up in the inflated layout. It also
     * creates handler, which the listeners and startCountdown rely on.
     */
    public final void initViews() {
        bgLayout = findViewById(R.id.bgLinear_login);
        logoNormalView = findViewById(R.id.logoNormal_login);
        logoPressedView = findViewById(R.id.logoPressed_login);
        phoneEdit = findViewById(R.id.phoneEdit_login);
        codeEdit = findViewById(R.id.codeEdit_login);
        codeSendButton = findViewById(R.id.codeSend_login);
        agreeCheckBox = findViewById(R.id.checkBox_login);
        powerOneText = findViewById(R.id.powerOne_login);
        powerTwoText = findViewById(R.id.powerTwo_login);
        powerThreeText = findViewById(R.id.powerThree_login);
        nextNormalButton = findViewById(R.id.nextNormal_login);
        nextPressedButton = findViewById(R.id.nextPressed_login);
        problemText = findViewById(R.id.problemLogin_login);

        // A tap on the background removes focus from both fields (see onClick).
        bgLayout.setOnClickListener(this);
        phoneEdit.setOnClickListener(this);
        phoneEdit.setOnFocusChangeListener(this);
        codeEdit.setOnClickListener(this);
        codeEdit.setOnFocusChangeListener(this);
        codeSendButton.setOnClickListener(this);
        agreeCheckBox.setOnCheckedChangeListener(this);
        powerOneText.setOnClickListener(this);
        powerTwoText.setOnClickListener(this);
        powerThreeText.setOnClickListener(this);
        nextPressedButton.setOnClickListener(this);
        problemText.setOnClickListener(this);
        
        handler = new Handler(this);

        // Re-checks both inputs on every edit; the codeEdit watcher below does the same, so a
        // change in either field can enable or disable the next button.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, 
                                          int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, 
                                      int before, int count) {
                if (isPhoneValid() && isCodeValid()){
                    nextNormalButton.setVisibility(View.GONE);
                    nextPressedButton.setVisibility(View.VISIBLE);
                } else {
                    nextNormalButton.setVisibility(View.VISIBLE);
                    nextPressedButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, 
                                          int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, 
                                      int before, int count) {
                if (isPhoneValid() && isCodeValid()){
                    nextNormalButton.setVisibility(View.GONE);
                    nextPressedButton.setVisibility(View.VISIBLE);
                } else {
                    nextNormalButton.setVisibility(View.VISIBLE);
                    nextPressedButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Accepts any non-empty trimmed text and stores it in code. requireNonNull throws
     * NullPointerException if getText returns null.
     */
    public final boolean isCodeValid() {
        Editable codeEditable = codeEdit.getText();
        Objects.requireNonNull(codeEditable);
        code = codeEditable.toString().trim();

        return !TextUtils.isEmpty(code);
    }

    /**
     * Stores the trimmed number in phoneNumber and ApiConfig.phone before validating, so
     * ApiConfig.phone holds whatever was last typed, valid or not. Empty input returns false
     * without calling PhoneText.
     */
    public final boolean isPhoneValid() {
        Editable phoneEditable = phoneEdit.getText();
        Objects.requireNonNull(phoneEditable);
        phoneNumber = phoneEditable.toString().trim();

        ApiConfig.phone = phoneNumber;

        if (TextUtils.isEmpty(phoneNumber)) return false;
        else {
            return PhoneText.isPhoneNumberValid(phoneNumber);
        }
    }

    /**
     * Runs on the thread handler was created on. Returning false leaves the message unconsumed for
     * Handler's own handling.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            //验证码倒计时
            case 1:
                // An arg1 of 0 is the final tick: it restores the normal style and re-enables taps
                // with a retry label. Any other value shows the remaining seconds with the pressed
                // style and blocks taps; for example, arg1 45 shows "45" followed by the seconds
                // suffix.
                if (msg.arg1 == 0){
                    codeSendButton.setBackgroundResource(R.drawable.login_code_normal);
                    codeSendButton.setTextColor(getResources().getColor(R.color.white));
                    codeSendButton.setText("重新获取");
                    codeSendButton.setClickable(true);
                } else {
                    codeSendButton.setBackgroundResource(R.drawable.login_code_pressed);
                    codeSendButton.setTextColor(getResources().getColor(R.color.tint));
                    codeSendButton.setClickable(false);
                    codeSendButton.setText(msg.arg1 + "秒");
                }
                break;

            case 2:
                // Sent only after a successful code check. It clears the database instance, then
                // saves the tokens, phone and user id that the reply callback placed in ApiConfig.
                AppDatabase.clearInstance();

                SharedPreferenceUtils.putString(LoginActivity.this,
                        "userAccessToken", ApiConfig.accessToken);
                SharedPreferenceUtils.putString(LoginActivity.this,
                        "userRefreshToken", ApiConfig.refreshToken);
                SharedPreferenceUtils.putString(LoginActivity.this,
                        "userPhone", ApiConfig.phone);
                SharedPreferenceUtils.putString(LoginActivity.this,
                        "userId", ApiConfig.userId);

                // A registered user goes to ControllerActivity; a new user goes to AddInfoActivity
                // to complete their profile.
                if (isRegistered) startActivity(new Intent(LoginActivity.this,
                        ControllerActivity.class));
                else startActivity(new Intent(LoginActivity.this,
                        AddInfoActivity.class));

                // Removes the login screen so it is not left under the next screen.
                finish();
                break;
        }

        return false;
    }

    /**
     * Reacts only to the agreement checkbox: it swaps the logo and re-evaluates the next button.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int buttonId = buttonView.getId();
        if (buttonId == R.id.checkBox_login) {
            if (isChecked) {
                logoNormalView.setVisibility(View.INVISIBLE);
                logoPressedView.setVisibility(View.VISIBLE);
            } else {
                logoNormalView.setVisibility(View.VISIBLE);
                logoPressedView.setVisibility(View.INVISIBLE);
            }

            // The checkbox state is not part of this check; it is tested only when the next button
            // is tapped.
            if (isPhoneValid() && isCodeValid()){
                nextNormalButton.setVisibility(View.GONE);
                nextPressedButton.setVisibility(View.VISIBLE);
            } else {
                nextNormalButton.setVisibility(View.VISIBLE);
                nextPressedButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dispatches every registered click by view id.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.codeSend_login) {
            // An invalid or empty number gets a format-error toast and sends no request.
            if (isPhoneValid()) {
                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map<String, String> params = new HashMap<>();
                params.put("phoneNumber", phoneNumber);
                RequestHelper.sendRequest(config,
                        params,
                        ApiConfig.accessToken,
                        "/jiguang/sendCode",
                        LoginActivity.this,
                        logTag);

                // Parses the JSON reply: code "200" starts the countdown, and any other code shows
                // the server's message. An empty response does nothing, and malformed JSON only
                // prints a stack trace.
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String url) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                String code = jsonObject.optString("code");
                                String message = jsonObject.optString("message");

                                if (code.equals("200")){
                                    startCountdown();
                                }
                                else {
                                    ToastUtil.shortMessage(LoginActivity.this, message);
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
            } else {
                ToastUtil.shortMessage(LoginActivity.this,"请输入正确格式的手机号");
            }

        } else if (viewId == R.id.nextPressed_login) {
            // The agreement must be checked first; otherwise a toast asks the user to confirm it.
            if (!agreeCheckBox.isChecked()) {
                ToastUtil.shortMessage(LoginActivity.this,"请确认及勾选用户注册协议");
            } else {
                // If either input is invalid, the tap does nothing.
                if (isPhoneValid() && isCodeValid()){
                    // The loading dialog stays up until the callback's onFinish dismisses it.
                    loadingDialog = DialogUtil.showLoading(LoginActivity.this, null);

                    RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                    Map<String, String> params = new HashMap<>();
                    // Reads ApiConfig.phone, which the isPhoneValid call just above has set to the
                    // trimmed input.
                    params.put("phoneNumber", ApiConfig.phone);
                    params.put("code", code);
                    RequestHelper.sendRequest(config,
                            params,
                            ApiConfig.accessToken,
                            "/jiguang/checkCode",
                            LoginActivity.this,
                            logTag);

                    config.callback = new RequestCallback() {
                        @Override
                        public void onResult(String response, String url) {
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    JSONObject object = new JSONObject(response);

                                    String code = object.optString("code");
                                    String message = object.optString("message");

                                    // On "200", a missing "content" object means nothing is stored
                                    // and no navigation happens. pushAlias prefixes the id, so id
                                    // 42 gives "user_42".
                                    if (code.equals("200")) {
                                        JSONObject content = object.optJSONObject("content");
                                        if (content != null) {
                                            ApiConfig.userId = content.optString("id");
                                            ApiConfig.pushAlias = "user_" + ApiConfig.userId;
                                            isRegistered = content.optBoolean("isRegister");
                                            ApiConfig.accessToken = content.optString("accessToken");
                                            ApiConfig.refreshToken = content.optString("refreshToken");

                                            // Hands off to handleMessage case 2, which persists
                                            // these values and navigates.
                                            handler.sendEmptyMessage(2);
                                        }
                                    } else {
                                        ToastUtil.shortMessage(LoginActivity.this, message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Dismisses the dialog whatever the outcome of the request.
                            DialogUtil.dismissLoading(loadingDialog);
                        }
                    };
                }
            }
        } else if (viewId == R.id.bgLinear_login) {
            // Clearing focus triggers onFocusChange, which restores both hints.
            phoneEdit.clearFocus();
            codeEdit.clearFocus();
        } else if (viewId == R.id.phoneEdit_login) {
            phoneEdit.requestFocus();
        } else if (viewId == R.id.codeEdit_login) {
            codeEdit.requestFocus();
        } else if (viewId == R.id.powerOne_login) {
            // The "title" extra tells WebViewActivity which document to show: 1, 2 or 3 for the
            // agreement links and 0 for the help link.
            Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
            intent.putExtra("title", 1);
            startActivity(intent);
        } else if (viewId == R.id.powerTwo_login) {
            Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
            intent.putExtra("title", 2);
            startActivity(intent);
        } else if (viewId == R.id.powerThree_login) {
            Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
            intent.putExtra("title", 3);
            startActivity(intent);
        } else if (viewId == R.id.problemLogin_login) {
            Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
            intent.putExtra("title", 0);
            startActivity(intent);
        }
    }

    /**
     * Inflates the layout before initViews, which needs its views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    /**
     * Stops the countdown and drops every queued message, so no countdown tick or navigation runs
     * after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countdownThread != null) countdownThread.interrupt();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A focused field shows the hint_null string resource instead of its hint; losing focus puts a
     * hint resource back.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int viewId = v.getId();
        if (viewId == R.id.phoneEdit_login) {
            if (hasFocus) {
                phoneEdit.requestFocus();
                phoneEdit.setHint(R.string.hint_null);
            }
            else {
                phoneEdit.clearFocus();
                phoneEdit.setHint(R.string.hint_phone);
            }
        } else if (viewId == R.id.codeEdit_login) {
            if (hasFocus) {
                codeEdit.requestFocus();
                codeEdit.setHint(R.string.hint_null);
            }
            else {
                codeEdit.clearFocus();
                codeEdit.setHint(R.string.hint_phone);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background; the event is still passed on to the
        // superclass.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            moveTaskToBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }
}
