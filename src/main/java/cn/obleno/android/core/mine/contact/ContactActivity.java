/*
 * Feedback form with a bug field and an advice field. Tapping submit reads and trims both fields
 * and refuses to send when both are empty. Otherwise it posts them as reason and remark to
 * /appeal/contact behind a loading dialog. A 200 reply shows a success toast and closes the
 * screen, and any other reply leaves the form open.
 */
package cn.obleno.android.core.mine.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import app.net.RequestCallback;
import app.net.RequestHelper;
import app.net.RequestHelper.RequestConfig;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.utils.ToastUtil;
import cn.obleno.android.view.TopBar;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import config.ApiConfig;

import org.json.JSONException;
import org.json.JSONObject;

import dialog.DialogUtil;

/**
 * 类名称: ContactActivity
 */
public class ContactActivity extends BaseActivity implements View.OnClickListener {

    public final String tag = "APP_ContactActivity";

    public TopBar topBar;
    public AppCompatEditText bugEditText, adviseEditText;
    public AppCompatButton submitButton;

    /**
     * Written by hasReason() and hasRemark(), and read when the request parameters are built.
     */
    public String reason, remark;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        initViews();
    }

    public final void initViews() {
        topBar = findViewById(R.id.topbar_contact);
        topBar.setTitleContent("联系我们");
        topBar.setLeftArrowListener(this);

        bugEditText = findViewById(R.id.bug_contact);
        adviseEditText = findViewById(R.id.advise_contact);

        submitButton = findViewById(R.id.up_contact);
        submitButton.setOnClickListener(this);
    }

    /**
     * Besides answering, it stores the trimmed advice text in remark, so calling it updates the
     * value that is sent; for "  ok  " remark becomes "ok".
     */
    public final boolean hasRemark() {
        remark = Objects.requireNonNull(adviseEditText.getText()).toString().trim();
        return !TextUtils.isEmpty(remark);
    }

    /**
     * Works like hasRemark() for the bug field, storing its trimmed text in reason.
     */
    public final boolean hasReason() {
        reason = Objects.requireNonNull(bugEditText.getText()).toString().trim();
        return !TextUtils.isEmpty(reason);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.up_contact) {
            // Read both fields so reason and remark are always current
            boolean reasonFilled = hasReason();
            boolean remarkFilled = hasRemark();
            // Only two empty fields block the send; one filled field is enough, and the other goes
            // out as an empty string.
            if (!reasonFilled && !remarkFilled) {
                ToastUtil.shortMessage(this, "内容不能为空");
            } else {
                RequestConfig config = new RequestConfig();
                Map<String, Object> params = new HashMap<>();
                params.put("reason", reason);
                params.put("remark", remark);
                // Shown before the request is sent and closed in onFinish.
                loadingDialog = DialogUtil.showLoading(this, null);
                RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/appeal/contact", this, tag);
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String msg) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                if (obj.optString("code").equals("200")) {
                                    ToastUtil.shortMessage(ContactActivity.this, "提交成功");
                                    // Closes the form only on code 200; other codes and
                                    // unparseable replies leave it open with the text still in
                                    // place.
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Dismisses the dialog whatever the outcome.
                        DialogUtil.dismissLoading(loadingDialog);
                    }
                };
            }
        }
    }
}
