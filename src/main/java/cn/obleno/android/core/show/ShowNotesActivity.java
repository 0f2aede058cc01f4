/*
 * Loads and edits the notes (remark, tag, description, phone) kept about another user, whose id
 * comes from the "userID" intent extra. onCreate binds the views and then requests the stored
 * notes. Parsed values go into the *Load fields, and a Handler message copies them into the inputs
 * on the main thread. The confirm view reads the trimmed inputs into the *Str fields and posts
 * only the non-empty ones to the update endpoint, closing the screen when the server replies with
 * code 200.
 */
package cn.obleno.android.core.show;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import config.ApiConfig;
import dialog.DialogUtil;
import app.net.RequestCallback;
import app.net.RequestHelper;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowNotesActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    public final String TAG = "CXC_ShowBeizhuActivity";
    public EditText remark;
    public EditText tag;
    public EditText description;
    public EditText phone;
    public TextView update;
    public ImageView back;
    public String remarkStr;
    public String tagStr;
    public String descriptionStr;
    public String phoneStr;
    /**
     * Created in initViews with this activity as its callback, so its messages run handleMessage.
     * It must exist before the queryRemark reply calls sendEmptyMessage.
     */
    public Handler handler;
    public String toUserId;
    /**
     * Values from the last queryRemark reply. optString gives an empty string for a missing key,
     * which handleMessage treats as nothing to show.
     */
    public String remarkLoad;
    public String tagLoad;
    public String descriptionLoad;
    public String phoneLoad;

    /**
     * Shows a loading dialog and builds a queryRemark request that carries only toUserId. On a
     * reply, the callback stores the four data fields and sends message 0 only if code is "200"
     * and both content and content.data are JSON objects. onFinish dismisses the dialog.
     */
    public final void requestRemark() {
        loadDialog = DialogUtil.show(this, null);
        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        Map<String, String> params = new HashMap<>();
        params.put("toUserId", toUserId);
        RequestHelper.sendRequest(requestConfig, params, ApiConfig.accessToken, "/ydUser/queryRemark", this, TAG);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String response, String exception) {
                // A null or empty response is ignored and leaves the inputs as they are. Text that
                // is not valid JSON is caught below and only logged.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject resObj = new JSONObject(response);
                        if (resObj.optString("code").equals("200")) {
                            JSONObject content = resObj.optJSONObject("content");
                            if (content != null) {
                                JSONObject dataObj = content.optJSONObject("data");
                                if (dataObj != null) {
                                    descriptionLoad = dataObj.optString("description");
                                    phoneLoad = dataObj.optString("phone");
                                    remarkLoad = dataObj.optString("remark");
                                    tagLoad = dataObj.optString("tag");
                                    // Fill the inputs on the main thread
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.dismiss(loadDialog);
            }
        };
    }

    public final void initViews() {
        remark = findViewById(R.id.beizhu_showBeizhu);
        tag = findViewById(R.id.tag_showBeizhu);
        phone = findViewById(R.id.phone_showBeizhu);
        description = findViewById(R.id.miaoshu_showBeizhu);
        back = findViewById(R.id.back_showBeizhu);
        update = findViewById(R.id.yes_showBeizhu);
        update.setOnClickListener(this);
        back.setOnClickListener(this);
        handler = new Handler(this);
    }

    /**
     * Each has* method re-reads its input, caches the trimmed text in the matching *Str field and
     * reports whether that text is non-empty. A field holding only spaces counts as empty.
     */
    public final boolean hasRemark() {
        remarkStr = remark.getText().toString().trim();
        return !TextUtils.isEmpty(remarkStr);
    }
    public final boolean hasTag() {
        tagStr = tag.getText().toString().trim();
        return !TextUtils.isEmpty(tagStr);
    }
    public final boolean hasDescription() {
        descriptionStr = description.getText().toString().trim();
        return !TextUtils.isEmpty(descriptionStr);
    }
    public final boolean hasPhone() {
        phoneStr = phone.getText().toString().trim();
        return !TextUtils.isEmpty(phoneStr);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Only message 0 is handled. Blank loaded values are skipped, so an empty server value
        // never clears what an input already holds. Returning false lets the Handler's own
        // handleMessage run as well.
        if (msg.what == 0) {
            if (!TextUtils.isEmpty(tagLoad)) tag.setText(tagLoad);
            if (!TextUtils.isEmpty(descriptionLoad)) description.setText(descriptionLoad);
            if (!TextUtils.isEmpty(phoneLoad)) phone.setText(phoneLoad);
            if (!TextUtils.isEmpty(remarkLoad)) remark.setText(remarkLoad);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.yes_showBeizhu) {
            // The || stops at the first field that has text, so only that check has refreshed its
            // cached string. Every field is checked again below, so each value put into params is
            // current.
            if (hasRemark() || hasTag() || hasPhone() || hasDescription()) {
                loadDialog = DialogUtil.show(this, null);
                RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
                Map<String, String> params = new HashMap<>();
                params.put("toUserId", toUserId);
                // Only non-empty fields are sent
                if (hasRemark()) params.put("remark", remarkStr);
                if (hasTag()) params.put("tag", tagStr);
                if (hasPhone()) params.put("phone", phoneStr);
                if (hasDescription()) params.put("description", descriptionStr);
                RequestHelper.sendRequest(requestConfig, params, ApiConfig.accessToken, "/ydUser/updateRemark", this, TAG);
                requestConfig.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String exception) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject resObj = new JSONObject(response);
                                // Only a code of "200" closes the screen. Any other code, or a
                                // parse failure, keeps the screen open with its inputs intact.
                                if (resObj.optString("code").equals("200"))
                                    finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.dismiss(loadDialog);
                    }
                };
            } else {
                // Reached when all four trimmed inputs are empty, and nothing is sent.
                ToastUtil.shortMessage(this, "未设置内容");
            }
        } else if (id == R.id.back_showBeizhu) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_notes);
        // This is null if the extra is missing. It is put into both request maps unchanged.
        toUserId = getIntent().getStringExtra("userID");
        // The views and the Handler must be set up before requestRemark, because its reply writes
        // into them.
        initViews();
        requestRemark();
    }
}
