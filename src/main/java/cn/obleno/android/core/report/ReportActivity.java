/*
 * Builds a report form for a post or a user, sends the chosen reason and note to the server, and
 * shows the answer on the main thread. onCreate reads the extras, titles the bar and fills the
 * reason group with one button for each entry of REASONS. onClick checks that a reason is picked,
 * shows a loading dialog and posts the form to the report path with the session token. The
 * callback's onResult parses the JSON into a Message for the handler made in onCreate.
 * handleMessage turns that Message into a toast and closes the screen on success.
 */
package cn.obleno.android.core.report;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.utils.ToastUtil;
import cn.obleno.android.view.TopBar;

import app.net.RequestCallback;
import app.net.RequestHelper;

import java.util.HashMap;
import java.util.Map;

import config.ApiConfig;
import dialog.DialogUtil;
import image.ImageOptions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a post (extra code 1) or a user (code 0); extra id is the post's or the user's id. A
 * reason must be picked; the note is optional.
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    /**
     * Each entry becomes one radio button, and its text itself is sent as the reason, so changing
     * a string changes what the server receives.
     */
    public static final String[] REASONS = {"垃圾广告", "色情低俗", "违法违规", "人身攻击", "侵权抄袭", "其他"};
    public final String tag = "CXC_ReportActivity";
    public Handler handler;
    public int code;
    public String id;
    public RadioGroup reasonGroup;
    public AppCompatEditText remarkEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // Registering under the tag finishes an earlier report screen that is still open, so
        // opening a second one closes the first.
        ImageOptions.getInstance().addActivity(this, tag);
        handler = new Handler(this);
        // Without the extra, the default 1 makes this a post report; the title below treats any
        // value other than 0 as a post.
        code = getIntent().getIntExtra("code", 1);
        id = getIntent().getStringExtra("id");
        TopBar topBar = findViewById(R.id.topBar_report);
        topBar.setTitleContent(code == 0 ? "举报用户" : "举报帖子");
        topBar.setLeftArrowListener(this);
        reasonGroup = findViewById(R.id.reason_report);
        for (int i = 0; i < REASONS.length; i++) {
            RadioButton button = new RadioButton(this);
            // A generated unique id lets getCheckedRadioButtonId name this button and lets
            // findViewById find it again in onClick.
            button.setId(View.generateViewId());
            button.setText(REASONS[i]);
            reasonGroup.addView(button);
        }
        remarkEdit = findViewById(R.id.remark_report);
        AppCompatButton submitButton = findViewById(R.id.submit_report);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit_report) {
            // With nothing checked the group returns -1, and findViewById gives null for it.
            RadioButton checked = findViewById(reasonGroup.getCheckedRadioButtonId());
            if (checked == null) {
                ToastUtil.shortMessage(this, "请选择举报原因");
                return;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("code", code);
            map.put("id", id);
            map.put("reason", checked.getText().toString());
            map.put("remark", remarkEdit.getText() == null ? "" : remarkEdit.getText().toString());
            // Kept in the inherited field so that onFinish in the callback can dismiss it.
            loadingDialog = DialogUtil.showLoading(this, null);
            RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
            RequestHelper.sendRequest(requestConfig, map, ApiConfig.accessToken, "/yindi/report/insert", this, tag);
            requestConfig.callback = new RequestCallback() {
                @Override
                public void onResult(String result, String msg) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject object = new JSONObject(result);
                            Message message = Message.obtain();
                            // A JSON code of 200 becomes what 0 (success); any other code, or
                            // none, becomes 1 and carries the server's message. An empty result or
                            // unparsable JSON sends no message, so no toast appears.
                            message.what = object.optInt("code") == 200 ? 0 : 1;
                            message.obj = object.optString("message");
                            handler.sendMessage(message);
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

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            ToastUtil.shortMessage(this, "举报成功，我们会尽快处理");
            finish();
        } else {
            ToastUtil.shortMessage(this, (String) msg.obj);
        }
        return false;
    }
}
