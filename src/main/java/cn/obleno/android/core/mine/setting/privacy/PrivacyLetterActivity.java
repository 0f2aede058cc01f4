/*
 * Shows four mutually exclusive private-message options and keeps the current choice in
 * selectedValue as one of four label strings, with only the chosen row's check image visible.
 * onCreate builds the views and the handler, then reads the caller's label from the "LetterSend"
 * extra and posts message 4 so that handleMessage marks the matching row. Tapping a row sends its
 * index (0–3) as "privateMessageSet" to the update endpoint. When the reply's code is "200", the
 * same index is posted as a message, which stores the matching label and redraws the checks.
 * Leaving through the top-bar arrow or the back key returns selectedValue under "LetterCode" with
 * result code 3.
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

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.view.TopBar;

import config.ApiConfig;
import dialog.DialogUtil;
import app.net.RequestCallback;
import app.net.RequestHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信设置
 */
public class PrivacyLetterActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {
    public TopBar topBar;
    /**
     * Each row layout is the tap target for one option; the check image with the same position in
     * the next declaration is its selection marker.
     */
    public LinearLayout allLayout, followingLayout, followerLayout, closeLayout;
    public ImageView allCheck, followingCheck, followerCheck, closeCheck;

    /**
     * Built with this activity as its callback, so every posted message, both the initial redraw
     * and each confirmed update, ends up in handleMessage.
     */
    public Handler messageHandler;
    /**
     * Holds the label of the current choice, or the caller's raw extra until a confirmed update
     * replaces it. It stays null if no "LetterSend" extra was passed, and null is then what gets
     * returned.
     */
    public String selectedValue;
    public String tag = "CXC_PrivacyLetterActivity";

    /**
     * 初始化控件
     */
    public final void initViews() {
        allCheck = (ImageView) findViewById(R.id.suoyou_LetterPrivacy);
        followingCheck = (ImageView) findViewById(R.id.woguanzhu_LetterPrivacy);
        followerCheck = (ImageView) findViewById(R.id.guanzhuwo_LetterPrivacy);
        closeCheck = (ImageView) findViewById(R.id.closePinglun_LetterPrivacy);
        allLayout = (LinearLayout) findViewById(R.id.suoyouLin_LetterPrivacy);
        followingLayout = (LinearLayout) findViewById(R.id.woguanzhuLin_LetterPrivacy);
        followerLayout = (LinearLayout) findViewById(R.id.guanzhuwoLin_LetterPrivacy);
        closeLayout = (LinearLayout) findViewById(R.id.closePinglunLin_LetterPrivacy);
        allLayout.setOnClickListener(this);
        followingLayout.setOnClickListener(this);
        followerLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);

        // Must be created before onCreate calls initSelection, because initSelection posts through
        // this handler immediately.
        messageHandler = new Handler(this);

        topBar = (TopBar) findViewById(R.id.topbar_LetterPrivacy);
        topBar.setTitleContent("\u79c1\u4fe1\u8bbe\u7f6e");
        // Arrow exit: returns the current selection under "LetterCode" with result code 3, the
        // same result the back key sets, and then finishes.
        topBar.setLeftArrowListener(this, (v) -> {
            Intent returnLetters = new Intent();
            returnLetters.putExtra("LetterCode", selectedValue);
            setResult(3, returnLetters);
            finish();
        });
    }

    /**
     * 获取已选私信
     */
    public final void initSelection() {
        selectedValue = getIntent().getStringExtra("LetterSend");
        // Message 4 is kept apart from 0–3 because it only redraws from selectedValue and does not
        // overwrite it. A null or empty extra leaves the checks as the layout defines them.
        messageHandler.sendEmptyMessage(4);
    }

    /**
     * 私信权限设置
     */
    public final void updatePrivacy(int value) {
        // loadingDialog is not declared in this class; it is shown here and closed again in the
        // callback's onFinish.
        loadingDialog = DialogUtil.showLoadingDialog(this, null);
        final RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        Map<String, Object> addressBookList = new HashMap<>();
        // value is the row index chosen in onClick, for example 2 for the follower row.
        addressBookList.put("privateMessageSet", value);
        RequestHelper.sendRequest(requestConfig, addressBookList, ApiConfig.accessToken,
                "/yindi/updatePrivacy", this, tag);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String res, String msg) {
                // An empty reply, a reply that is not JSON, or a code other than "200" leaves the
                // selection and the checks unchanged; parse errors are only printed.
                if (!TextUtils.isEmpty(res)) {
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        // optString yields an empty string when "code" is absent, so the equals
                        // call below cannot hit a null.
                        String code = jsonObject.optString("code");
                        if (code.equals("200")) {
                            // Reuses the sent index as the message code, so the cases 0–3 in
                            // handleMessage must stay in step with the indices in onClick. Tapping
                            // the follower row sends 2, and on success what=2 marks that row.
                            messageHandler.sendEmptyMessage(value);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.dismissLoadingDialog(loadingDialog);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_privacy);
        initViews();
        initSelection();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Cases 0–3 store the confirmed option's label and show only its check. Case 4 only reads
        // selectedValue.
        switch (msg.what) {
            case 0:
                selectedValue = "\u6240\u6709\u4eba";
                allCheck.setVisibility(View.VISIBLE);
                followingCheck.setVisibility(View.INVISIBLE);
                followerCheck.setVisibility(View.INVISIBLE);
                closeCheck.setVisibility(View.INVISIBLE);
                break;
            case 1:
                selectedValue = "\u6211\u5173\u6ce8";
                allCheck.setVisibility(View.INVISIBLE);
                followingCheck.setVisibility(View.VISIBLE);
                followerCheck.setVisibility(View.INVISIBLE);
                closeCheck.setVisibility(View.INVISIBLE);
                break;
            case 2:
                selectedValue = "\u5173\u6ce8\u6211";
                allCheck.setVisibility(View.INVISIBLE);
                followingCheck.setVisibility(View.INVISIBLE);
                followerCheck.setVisibility(View.VISIBLE);
                closeCheck.setVisibility(View.INVISIBLE);
                break;
            case 3:
                selectedValue = "\u5173\u95ed\u79c1\u4fe1";
                allCheck.setVisibility(View.INVISIBLE);
                followingCheck.setVisibility(View.INVISIBLE);
                followerCheck.setVisibility(View.INVISIBLE);
                closeCheck.setVisibility(View.VISIBLE);
                break;
            case 4:
                // A non-empty label that matches none of the four strings falls through every
                // branch and changes no check.
                if (!TextUtils.isEmpty(selectedValue)) {
                    if (TextUtils.equals(selectedValue, "\u6240\u6709\u4eba")) {
                        allCheck.setVisibility(View.VISIBLE);
                        followingCheck.setVisibility(View.INVISIBLE);
                        followerCheck.setVisibility(View.INVISIBLE);
                        closeCheck.setVisibility(View.INVISIBLE);
                    } else if (TextUtils.equals(selectedValue, "\u6211\u5173\u6ce8")) {
                        allCheck.setVisibility(View.INVISIBLE);
                        followingCheck.setVisibility(View.VISIBLE);
                        followerCheck.setVisibility(View.INVISIBLE);
                        closeCheck.setVisibility(View.INVISIBLE);
                    } else if (TextUtils.equals(selectedValue, "\u5173\u6ce8\u6211")) {
                        allCheck.setVisibility(View.INVISIBLE);
                        followingCheck.setVisibility(View.INVISIBLE);
                        followerCheck.setVisibility(View.VISIBLE);
                        closeCheck.setVisibility(View.INVISIBLE);
                    } else if (TextUtils.equals(selectedValue, "\u5173\u95ed\u79c1\u4fe1")) {
                        allCheck.setVisibility(View.INVISIBLE);
                        followingCheck.setVisibility(View.INVISIBLE);
                        followerCheck.setVisibility(View.INVISIBLE);
                        closeCheck.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well; a Handler created with
        // only a callback does nothing there.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Row-to-index mapping: all = 0, following = 1, follower = 2, close = 3. These numbers are
        // both the value sent to the server and the message code posted on success.
        if (v.getId() == R.id.suoyouLin_LetterPrivacy) {
            updatePrivacy(0);
        } else if (v.getId() == R.id.woguanzhuLin_LetterPrivacy) {
            updatePrivacy(1);
        } else if (v.getId() == R.id.guanzhuwoLin_LetterPrivacy) {
            updatePrivacy(2);
        } else if (v.getId() == R.id.closePinglunLin_LetterPrivacy) {
            updatePrivacy(3);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before super handles the key, so the usual back handling closes the
        // screen with "LetterCode" already attached.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            Intent returnLetters = new Intent();
            returnLetters.putExtra("LetterCode", selectedValue);
            setResult(3, returnLetters);
        }
        return super.onKeyDown(keyCode, event);
    }
}
