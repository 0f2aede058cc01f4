/*
 * Shows the entry screen before login, and on first use a privacy consent popup. onCreate
 * registers the activity with ImageOptions, creates the Handler, then shows the popup unless
 * BaseUtils.isShowPrivacy returns true. The popup's links open WebViewActivity, its return button
 * finishes the activity, and its OK button sends message 0. handleMessage answers that by
 * initialising JPush and saving "user_Power" as true. The login button opens LoginActivity through
 * ImageOptions and finishes this screen.
 */
package cn.obleno.android.core.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.core.webview.WebViewActivity;
import cn.obleno.android.utils.BaseUtils;
import cn.obleno.android.utils.SharedPreferenceUtils;
import cn.jpush.android.api.JPushInterface;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.enums.PopupAnimation;

import image.ImageOptions;

public class PhoneActivity extends BaseActivity implements View.OnClickListener, 
        Handler.Callback{

    /**
     * Created in initViews before the popup can appear, because the popup's OK button posts to it.
     */
    public Handler handler;

    /**
     * This tag is also passed to ImageOptions.addActivity in onCreate.
     */
    public final String logTag = "CXC_LoginActivity";

    /**
     * Initialises push with debug logging off; called only after the user accepts the privacy
     * popup.
     */
    public final void initJPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(PhoneActivity.this);
    }

    /**
     * The popup ignores outside taps and the back key, so the user must pick return or OK.
     */
    public final void showPrivacyPopup() {
        new XPopup.Builder(PhoneActivity.this)
                .dismissOnTouchOutside(false)
                .popupAnimation(PopupAnimation.NoAnimation)
                .dismissOnBackPressed(false)
                .asCustom(new CenterPopupView(PhoneActivity.this) {
                    @Override
                    public void onCreate() {
                        super.onCreate();

                        // Looks the views up in the popup's own content view, inflated from the
                        // layout that getImplLayoutId returns.
                        AppCompatTextView powerOneText = contentView.findViewById(R.id.powerOne_showPrivacy);
                        AppCompatTextView powerTwoText = contentView.findViewById(R.id.powerTwo_showPrivacy);
                        AppCompatTextView powerThreeText = contentView.findViewById(R.id.powerThree_showPrivacy);
                        AppCompatTextView returnText = contentView.findViewById(R.id.but_return_showPrivacy);
                        AppCompatTextView okText = contentView.findViewById(R.id.but_ok_showPrivacy);

                        // The three links pass "title" 1, 2 and 3 to WebViewActivity, matching the
                        // agreement links on the login screen.
                        powerOneText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(PhoneActivity.this, WebViewActivity.class);
                                intent.putExtra("title", 1);
                                PhoneActivity.this.startActivity(intent);
                            }
                        });

                        powerTwoText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(PhoneActivity.this, WebViewActivity.class);
                                intent.putExtra("title", 2);
                                PhoneActivity.this.startActivity(intent);
                            }
                        });

                        powerThreeText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(PhoneActivity.this, WebViewActivity.class);
                                intent.putExtra("title", 3);
                                PhoneActivity.this.startActivity(intent);
                            }
                        });

                        // Declining the privacy terms closes this activity.
                        returnText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PhoneActivity.this.finish();
                            }
                        });

                        okText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Push setup and the saved consent flag run through handleMessage
                                // rather than directly here; the popup is dismissed right after
                                // the message is sent.
                                PhoneActivity.this.handler.sendEmptyMessage(0);
                                
                                dismiss();
                            }
                        });
                    }

                    @Override
                    public int getImplLayoutId() {
                        return R.layout.pop_privacy_show;
                    }
                })
                .show();
    }

    /**
     * Wires the login button and creates handler; onCreate calls it before showPrivacyPopup.
     */
    public final void initViews() {
        AppCompatButton loginButton = findViewById(R.id.login_phone);
        loginButton.setOnClickListener(this);
        
        handler = new Handler(this);
    }

    /**
     * Acts only on message 0, from the popup's OK button, and returns false so the message is not
     * consumed.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            //极光推送初始化
            initJPush();

            // Records the user's consent in shared preferences.
            SharedPreferenceUtils.putBoolean(PhoneActivity.this, "user_Power", true);
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Opens the login screen and finishes this one.
        if (viewId == R.id.login_phone) {
            ImageOptions.getInstance().startActivity(PhoneActivity.this,
                    LoginActivity.class);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);

        // Registers this activity with ImageOptions under logTag before any view work.
        ImageOptions.getInstance().addActivity(this, logTag);

        initViews();

        // The popup appears only when BaseUtils.isShowPrivacy returns false for this context.
        if (!BaseUtils.isShowPrivacy(PhoneActivity.this)) showPrivacyPopup();
    }
}
