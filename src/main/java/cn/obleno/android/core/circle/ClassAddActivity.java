/*
 * onCreate reads the category id, wires the top bar and the submit button, and builds a Handler on
 * this activity. A tap on submit checks the trimmed name, shows a loading dialog and posts typeId,
 * name and remark to /yindi/community/insert with the access token. The reply becomes a Message
 * that the handler passes to handleMessage on the main thread. handleMessage shows a toast and
 * closes the screen when the server code is 200.
 */
package cn.obleno.android.core.circle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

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
 * Adds a circle to the category chosen in the circle page's add popup (extra userID is the
 * category id): a name and an introduction.
 */
public class ClassAddActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    public final String tag = "CXC_ClassAddActivity";
    public Handler handler;
    public String typeId;
    public AppCompatEditText nameEdit, remarkEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_add);
        ImageOptions.getInstance().addActivity(this, tag);
        handler = new Handler(this);
        // typeId is null when the intent carries no userID extra.
        typeId = getIntent().getStringExtra("userID");
        TopBar topBar = findViewById(R.id.topBar_classAdd);
        topBar.setTitleContent("创建圈子");
        topBar.setLeftArrowListener(this);
        nameEdit = findViewById(R.id.name_classAdd);
        remarkEdit = findViewById(R.id.remark_classAdd);
        AppCompatButton submitButton = findViewById(R.id.submit_classAdd);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit_classAdd) {
            // getText may return null, which counts as empty; trimming means that a name of only
            // spaces is refused before any request is made.
            String name = nameEdit.getText() == null ? "" : nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.shortMessage(this, "请输入圈子名称");
                return;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("typeId", typeId);
            map.put("name", name);
            // The remark is optional and is sent as an empty string when it is blank.
            map.put("remark", remarkEdit.getText() == null ? "" : remarkEdit.getText().toString().trim());
            // The dialog is kept in the inherited loadingDialog field so that onFinish can dismiss
            // it.
            loadingDialog = DialogUtil.showLoading(this, null);
            RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
            RequestHelper.sendRequest(requestConfig, map, ApiConfig.accessToken, "/yindi/community/insert", this, tag);
            requestConfig.callback = new RequestCallback() {
                @Override
                public void onResult(String result, String msg) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject object = new JSONObject(result);
                            Message message = Message.obtain();
                            // Code 200 maps to what 0 and anything else to what 1, and the server
                            // message rides along in obj. For example, a reply of code 500 with
                            // message "exists" makes what 1 and a toast reading "exists".
                            message.what = object.optInt("code") == 200 ? 0 : 1;
                            message.obj = object.optString("message");
                            // The handler was built in onCreate on the main thread, so the toast
                            // and finish run there and not on the callback's thread.
                            handler.sendMessage(message);
                        } catch (JSONException e) {
                            // A body that is not JSON only prints the stack trace; no message is
                            // sent, so no toast appears.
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
        // On success a fixed success text is shown instead of the server message.
        ToastUtil.shortMessage(this, msg.what == 0 ? "创建成功" : (String) msg.obj);
        if (msg.what == 0) {
            finish();
        }
        // Returning false passes the message on to Handler's own handleMessage, which does nothing
        // for a plain Handler.
        return false;
    }
}
