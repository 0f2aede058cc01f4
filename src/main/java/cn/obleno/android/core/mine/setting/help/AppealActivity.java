/*
 * Sends the user's appeal text. hasContent trims the input into the reason field, and onClick
 * posts it as "reason" to /appeal/insert with the access token. A loading dialog stays up until
 * the request finishes. Only a reply with code "200" is acted on, with a toast and finish(); any
 * other reply leaves the screen open without a message.
 */
package cn.obleno.android.core.mine.setting.help;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.net.RequestCallback;
import app.net.RequestHelper;
import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.utils.ToastUtil;
import cn.obleno.android.view.TopBar;
import config.ApiConfig;
import dialog.DialogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 提交申诉内容
 */
public class AppealActivity extends BaseActivity implements View.OnClickListener {
    public EditText contentEdit;
    public Button submitButton;
    public TopBar topBar;
    public String reason;
    public String tag = "CXC_AppealActivity";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal);
        initViews();
    }

    public final void initViews() {
        topBar = (TopBar) findViewById(R.id.topbar_appeal);
        topBar.setTitleContent("申诉");
        topBar.setLeftArrowListener(this);
        contentEdit = (EditText) findViewById(R.id.content_appeal);
        submitButton = (Button) findViewById(R.id.up_appeal);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // hasContent fills the reason field as a side effect, so it must run before reason is put
        // into the map. Whitespace-only input counts as empty.
        if (hasContent()) {
            RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
            HashMap<String, String> map = new HashMap<>();
            map.put("reason", reason);
            // The dialog is stored in loadingDialog so onFinish can dismiss it once the request
            // completes.
            loadingDialog = DialogUtil.showLoading(this, null);
            RequestHelper.sendRequest(config, map, ApiConfig.accessToken, "/appeal/insert", this, tag);
            config.callback = new RequestCallback() {
                @Override
                public void onResult(String content, String failMsg) {
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject dataObject = null;
                        try {
                            dataObject = new JSONObject(content);
                            String code = dataObject.optString("code");
                            // Only code "200" is handled; other codes and empty content fall
                            // through silently, leaving the text in place for another try.
                            if (code.equals("200")) {
                                ToastUtil.shortMessage(AppealActivity.this, "申诉成功");
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // Dismissal happens here rather than in onResult so the dialog also closes
                    // when no usable content arrives.
                    DialogUtil.dismissLoading(loadingDialog);
                }
            };
        }else {
            ToastUtil.shortMessage(this, "内容不能为空");
        }

    }

    public final boolean hasContent() {
        // Trimming means input of only spaces yields an empty reason and triggers the "内容不能为空"
        // toast.
        reason = contentEdit.getText().toString().trim();
        return !TextUtils.isEmpty(reason);
    }
}
