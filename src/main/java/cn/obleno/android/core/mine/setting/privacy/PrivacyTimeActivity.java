/*
 * Shows three mutually exclusive post-time visibility options, keeping the current choice in
 * selectedValue as one of three label strings with only its row's check visible. onCreate wires
 * the views and the handler, reads the caller's label from "TimeSend" and posts message 3 to mark
 * the matching row. Tapping a row sends its index (0–2) as "postTime" to the update endpoint. On a
 * "200" reply, that index is posted back so that handleMessage stores the label and redraws. The
 * top-bar arrow and the back key both return selectedValue under "TimeCode" with result code 1.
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
 * 帖子时间可见范围
 */
public class PrivacyTimeActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {
    public TopBar topBar;

    /**
     * Row layouts are the tap targets; the check images in the next declaration, in the same
     * order, mark which row is selected.
     */
    public LinearLayout allLayout, oneYearLayout, threeDaysLayout;
    public ImageView allCheck, oneYearCheck, threeDaysCheck;

    /**
     * Every message posted here, both the initial redraw and each confirmed update, is handled by
     * this activity's handleMessage.
     */
    public Handler messageHandler;
    /**
     * Holds the current label, or the raw "TimeSend" extra until a confirmed update replaces it.
     * It is null when that extra is missing and is returned as null.
     */
    public String selectedValue;
    public String tag = "CXC_PrivacyTimeActivity";

    /**
     * 初始化控件
     */
    public final void initViews() {
        allCheck = (ImageView) findViewById(R.id.quanbu_TimePrivacy);
        oneYearCheck = (ImageView) findViewById(R.id.bannian_TimePrivacy);
        threeDaysCheck = (ImageView) findViewById(R.id.santian_TimePrivacy);
        allLayout = (LinearLayout) findViewById(R.id.quanbuLin_TimePrivacy);
        oneYearLayout = (LinearLayout) findViewById(R.id.bannianLin_TimePrivacy);
        threeDaysLayout = (LinearLayout) findViewById(R.id.santianLin_TimePrivacy);
        allLayout.setOnClickListener(this);
        oneYearLayout.setOnClickListener(this);
        threeDaysLayout.setOnClickListener(this);

        // Created before initSelection runs, because initSelection posts through it right away.
        messageHandler = new Handler(this);

        topBar = (TopBar) findViewById(R.id.topbar_TimePrivacy);
        topBar.setTitleContent("\u5e16\u5b50\u65f6\u95f4\u53ef\u89c1\u8303\u56f4");
        // Arrow exit returns the current selection with result code 1, matching what onKeyDown
        // sets for the back key.
        topBar.setLeftArrowListener(this, (v) -> {
            Intent returnTimes = new Intent();
            returnTimes.putExtra("TimeCode", selectedValue);
            setResult(1, returnTimes);
            finish();
        });
    }

    /**
     * 获取已选时间范围
     */
    public final void initSelection() {
        selectedValue = getIntent().getStringExtra("TimeSend");
        // Message 3 sits past the option indices 0–2, so it redraws from selectedValue without
        // overwriting it.
        messageHandler.sendEmptyMessage(3);
    }

    /**
     * 帖子时间权限
     */
    public final void updatePrivacy(int value) {
        loadingDialog = DialogUtil.showLoadingDialog(this, null);
        final RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        Map<String, Object> addressBookList = new HashMap<>();
        // value is the row index from onClick; for example, tapping the middle row sends 1.
        addressBookList.put("postTime", value);
        RequestHelper.sendRequest(requestConfig, addressBookList, ApiConfig.accessToken,
                "/yindi/updatePrivacy", this, tag);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String res, String msg) {
                // An empty reply, a reply that is not JSON, or any code other than "200" leaves
                // the screen unchanged; JSON errors are only printed.
                if (!TextUtils.isEmpty(res)) {
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        String code = jsonObject.optString("code");
                        if (code.equals("200")) {
                            // The sent index doubles as the message code, so cases 0–2 below must
                            // follow the same order as onClick.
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
        setContentView(R.layout.activity_time_privacy);
        initViews();
        initSelection();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Cases 0–2 store the confirmed option's label and show only its check. Case 3 only
        // redraws from the existing selectedValue.
        switch (msg.what) {
            case 0:
                selectedValue = "\u5168\u90e8";
                allCheck.setVisibility(View.VISIBLE);
                oneYearCheck.setVisibility(View.INVISIBLE);
                threeDaysCheck.setVisibility(View.INVISIBLE);
                break;
            case 1:
                selectedValue = "\u8fd1\u534a\u5e74";
                allCheck.setVisibility(View.INVISIBLE);
                oneYearCheck.setVisibility(View.VISIBLE);
                threeDaysCheck.setVisibility(View.INVISIBLE);
                break;
            case 2:
                selectedValue = "\u4ec5\u4e09\u5929";
                allCheck.setVisibility(View.INVISIBLE);
                oneYearCheck.setVisibility(View.INVISIBLE);
                threeDaysCheck.setVisibility(View.VISIBLE);
                break;
            case 3:
                // A null, empty or unrecognised label leaves every check as it is.
                if (!TextUtils.isEmpty(selectedValue)) {
                    if (TextUtils.equals(selectedValue, "\u5168\u90e8")) {
                        allCheck.setVisibility(View.VISIBLE);
                        oneYearCheck.setVisibility(View.INVISIBLE);
                        threeDaysCheck.setVisibility(View.INVISIBLE);
                    } else if (TextUtils.equals(selectedValue, "\u8fd1\u534a\u5e74")) {
                        allCheck.setVisibility(View.INVISIBLE);
                        oneYearCheck.setVisibility(View.VISIBLE);
                        threeDaysCheck.setVisibility(View.INVISIBLE);
                    } else if (TextUtils.equals(selectedValue, "\u4ec5\u4e09\u5929")) {
                        allCheck.setVisibility(View.INVISIBLE);
                        oneYearCheck.setVisibility(View.INVISIBLE);
                        threeDaysCheck.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        // false lets the Handler's own handleMessage also run, which does nothing for a Handler
        // built from a callback alone.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Row-to-index mapping: all = 0, middle row = 1, last row = 2. The same numbers are sent
        // to the server and posted on success.
        if (v.getId() == R.id.quanbuLin_TimePrivacy) {
            updatePrivacy(0);
        } else if (v.getId() == R.id.bannianLin_TimePrivacy) {
            updatePrivacy(1);
        } else if (v.getId() == R.id.santianLin_TimePrivacy) {
            updatePrivacy(2);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the result first, so the back handling in super closes the screen with "TimeCode"
        // attached.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            Intent returnTimes = new Intent();
            returnTimes.putExtra("TimeCode", selectedValue);
            setResult(1, returnTimes);
        }
        return super.onKeyDown(keyCode, event);
    }
}
