/*
 * Shows four comment-permission options, marks the current one with a single visible icon, saves a
 * new choice to the server and hands the chosen label back to the calling screen. onCreate runs
 * initViews, which binds the views and creates the handler, then applyIntentSetting, which reads
 * the incoming label and queues message 4 to draw it. Tapping a row sends a code from 0 to 3; only
 * a successful reply passes that code to the handler, which updates both the label and the icons.
 * Leaving by the top-bar arrow or the back key returns the label with result code 2 under
 * "DiscussCode".
 */
package cn.obleno.android.core.mine.setting.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.net.RequestCallback;
import app.net.RequestHelper;
import app.net.ResultListener;
import dialog.DialogUtil;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.view.TopBar;

import java.util.HashMap;
import java.util.Map;

import config.ApiConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyDiscussActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {
    /**
     * Passed with each request to RequestHelper.sendRequest.
     */
    public String tag = "CXC_PrivacyDiscussActivity";
    public ImageView allIcon, followingIcon, followersIcon, closeIcon;
    public LinearLayout allLayout, followingLayout, followersLayout, closeLayout;
    public Handler handler;
    /**
     * Label of the current option, one of "所有人", "我关注", "关注我" or "关闭评论". It starts as the intent
     * extra, changes only after a successful save, and is what gets returned to the caller.
     */
    public String discussSetting;
    public TopBar topBar;

    /**
     * 修改评论设置信息
     */
    public final void updateDiscussSetting(final int commentSet) {
        // loadingDialog is inherited from BaseActivity and is closed in onFinish below.
        loadingDialog = DialogUtil.show(PrivacyDiscussActivity.this, null);

        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        Map<String, Object> map = new HashMap<>();
        // commentSet is 0 to 3 as chosen in onClick, and the same number later becomes the handler
        // message code.
        map.put("commentSet", commentSet);
        RequestHelper.sendRequest(requestConfig, map, ApiConfig.accessToken, "/yindi/updatePrivacy", PrivacyDiscussActivity.this, tag);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String result, String type) {
                // An empty reply, bad JSON or any code other than "200" sends no message, so the
                // screen keeps showing the previous choice.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String resultCode = jsonObject.optString("code");
                        if (resultCode.equals("200")) {
                            // Example: commentSet 2 becomes message 2, which sets discussSetting
                            // to "关注我" and shows only followersIcon.
                            handler.sendEmptyMessage(commentSet);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                // Runs whatever the result, so the dialog opened at the start of the request is
                // dismissed.
                DialogUtil.dismiss(loadingDialog);
            }
        };
    }

    /**
     * 应用intent中数据
     */
    public final void applyIntentSetting() {
        discussSetting = getIntent().getStringExtra("DiscussSend");
        // Message 4 only draws the icons from the label and leaves the label unchanged.
        // sendEmptyMessage queues it, so it runs after onCreate returns.
        handler.sendEmptyMessage(4);
    }

    /**
     * 引用控件
     */
    public final void initViews() {
        allIcon = findViewById(R.id.suoyou_DiscussPrivacy);
        followingIcon = findViewById(R.id.woguanzhu_DiscussPrivacy);
        followersIcon = findViewById(R.id.guanzhuwo_DiscussPrivacy);
        closeIcon = findViewById(R.id.closePinglun_DiscussPrivacy);
        allLayout = findViewById(R.id.suoyouLin_DiscussPrivacy);
        followingLayout = findViewById(R.id.woguanzhuLin_DiscussPrivacy);
        followersLayout = findViewById(R.id.guanzhuwoLin_DiscussPrivacy);
        closeLayout = findViewById(R.id.closePinglunLin_DiscussPrivacy);
        allLayout.setOnClickListener(this);
        followingLayout.setOnClickListener(this);
        followersLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        // Must be created before applyIntentSetting sends message 4, which is why onCreate calls
        // initViews first.
        handler = new Handler(this);

        topBar = findViewById(R.id.topbar_DiscussPrivacy);
        topBar.setTitleContent("评论设置");
        topBar.setLeftArrowListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns the label as it stands now, which is the last value the server accepted,
                // or the original extra if nothing was saved.
                intent.putExtra("DiscussCode", discussSetting);
                setResult(2, intent);
                finish();
            }
        });
    }

    /**
     * 接受Handler事件
     *
     * @param msg 消息
     * @return 是否接受
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Case 4 maps the label to its icon. An empty label, or one matching none of the four
        // strings, leaves the icons as the layout set them.
        if (msg.what == 4) {
            if (!TextUtils.isEmpty(discussSetting)) {
                if (TextUtils.equals(discussSetting, "所有人")) {
                    allIcon.setVisibility(View.VISIBLE);
                    followingIcon.setVisibility(View.INVISIBLE);
                    followersIcon.setVisibility(View.INVISIBLE);
                    closeIcon.setVisibility(View.INVISIBLE);
                } else if (TextUtils.equals(discussSetting, "我关注")) {
                    allIcon.setVisibility(View.INVISIBLE);
                    followingIcon.setVisibility(View.VISIBLE);
                    followersIcon.setVisibility(View.INVISIBLE);
                    closeIcon.setVisibility(View.INVISIBLE);
                } else if (TextUtils.equals(discussSetting, "关注我")) {
                    allIcon.setVisibility(View.INVISIBLE);
                    followingIcon.setVisibility(View.INVISIBLE);
                    followersIcon.setVisibility(View.VISIBLE);
                    closeIcon.setVisibility(View.INVISIBLE);
                } else if (TextUtils.equals(discussSetting, "关闭评论")) {
                    allIcon.setVisibility(View.INVISIBLE);
                    followingIcon.setVisibility(View.INVISIBLE);
                    followersIcon.setVisibility(View.INVISIBLE);
                    closeIcon.setVisibility(View.VISIBLE);
                }
            }
        } else if (msg.what == 0) {
            // Cases 0 to 3 set the label and the icons together, so the value returned to the
            // caller always matches the icon the user saw.
            discussSetting = "所有人";
            allIcon.setVisibility(View.VISIBLE);
            followingIcon.setVisibility(View.INVISIBLE);
            followersIcon.setVisibility(View.INVISIBLE);
            closeIcon.setVisibility(View.INVISIBLE);
        } else if (msg.what == 1) {
            discussSetting = "我关注";
            allIcon.setVisibility(View.INVISIBLE);
            followingIcon.setVisibility(View.VISIBLE);
            followersIcon.setVisibility(View.INVISIBLE);
            closeIcon.setVisibility(View.INVISIBLE);
        } else if (msg.what == 2) {
            discussSetting = "关注我";
            allIcon.setVisibility(View.INVISIBLE);
            followingIcon.setVisibility(View.INVISIBLE);
            followersIcon.setVisibility(View.VISIBLE);
            closeIcon.setVisibility(View.INVISIBLE);
        } else if (msg.what == 3) {
            discussSetting = "关闭评论";
            allIcon.setVisibility(View.INVISIBLE);
            followingIcon.setVisibility(View.INVISIBLE);
            followersIcon.setVisibility(View.INVISIBLE);
            closeIcon.setVisibility(View.VISIBLE);
        }
        return false;
    }

    /**
     * 点击事件
     *
     * @param view 控件
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Maps each row to its code; for example, the closePinglunLin_DiscussPrivacy row sends 3.
        // A click from any other view does nothing.
        if (id == R.id.suoyouLin_DiscussPrivacy) {
            updateDiscussSetting(0);
        } else if (id == R.id.woguanzhuLin_DiscussPrivacy) {
            updateDiscussSetting(1);
        } else if (id == R.id.guanzhuwoLin_DiscussPrivacy) {
            updateDiscussSetting(2);
        } else if (id == R.id.closePinglunLin_DiscussPrivacy) {
            updateDiscussSetting(3);
        }
    }

    /**
     * 初始化
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss_privacy);
        // Order matters: the views and the handler must exist before the intent label is applied.
        initViews();
        applyIntentSetting();
    }

    /**
     * 监听手机键盘点击返回事件
     *
     * @param keyCode 键码
     * @param event   事件
     * @return 是否返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the result before super handles the key, so it is already in place when the
        // activity finishes on back.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            Intent intent = new Intent();
            intent.putExtra("DiscussCode", discussSetting);
            setResult(2, intent);
        }
        return super.onKeyDown(keyCode, event);
    }
}
