/*
 * Lets the user edit one profile field (name, region or signature), chosen by the int extra "code"
 * and prefilled from the "content" extra. onCreate reads the extras, then initViews wires the
 * views and posts message 0, so handleMessage sets the title, the text or hint and a length
 * watcher for that field. A confirm click with non-blank text calls updateInfo, which builds a
 * request to "/yindi/updateBasic" carrying only that field. A response whose code is "200" posts
 * message 1, and handleMessage then returns the edited text under "editCode" and closes the
 * screen.
 */
package cn.obleno.android.core.mine.setting.mineinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.utils.ToastUtil;
import cn.obleno.android.view.MaxLengthWatcher;

import java.util.HashMap;
import java.util.Map;

import config.ApiConfig;

import org.json.JSONException;
import org.json.JSONObject;

import dialog.DialogUtil;
import app.net.RequestCallback;
import app.net.RequestHelper;

public class EditInfoActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

    /**
     * Passed to RequestHelper.sendRequest with each request.
     */
    private String tag = "CXC_EditInfoActivity";
    private ImageView backView;
    private TextView titleView;
    private Button confirmButton;
    private EditText contentEdit;
    // 1 = name, 2 = region, 3 = signature
    private int type;
    private String content;
    private Handler handler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        // Defaults to 0 when the extra is absent; no branch in handleMessage or onClick matches 0,
        // so the screen gets no title and confirming sends nothing.
        type = getIntent().getIntExtra("code", 0);
        content = getIntent().getStringExtra("content");
        initViews();
    }

    private void initViews(){
        backView = findViewById(R.id.back_editInfo);
        titleView = findViewById(R.id.title_editInfo);
        confirmButton = findViewById(R.id.yes_editInfo);
        contentEdit = findViewById(R.id.content_editInfo);
        // Handler(Callback) uses the calling thread's looper, here the main thread, so
        // handleMessage can touch views; message 0 is queued rather than handled inline.
        handler = new Handler(this);
        confirmButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        handler.sendEmptyMessage(0);
    }

    private void updateInfo(String userName, String city, String sign){
        requestDialog = DialogUtil.show(this, null);
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        // Only non-empty arguments become parameters, so each call from onClick carries one field;
        // for example updateInfo("Tom", null, null) yields just userName=Tom.
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(userName))
            params.put("userName", userName);
        if (!TextUtils.isEmpty(city))
            params.put("city", city);
        if (!TextUtils.isEmpty(sign))
            params.put("sign", sign);
        RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/updateBasic", EditInfoActivity.this, tag);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String responseJson, String errorMsg) {
                // Empty bodies, other codes and unparseable JSON leave the screen open with no
                // message; JSON errors are only printed.
                if (!TextUtils.isEmpty(responseJson)){
                    try {
                        JSONObject jsonObject = new JSONObject(responseJson);
                        // optString returns an empty string for a missing key, so equals never
                        // sees null.
                        String code = jsonObject.optString("code");
                        if (code.equals("200")){
                            handler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                // Dismisses the dialog shown at the start of updateInfo.
                DialogUtil.dismiss(requestDialog);
            }
        };
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case 0:
                // The cases differ only in title, hint and the MaxLengthWatcher limit: 16 for
                // name, 11 for region, 30 for signature. Passed content becomes the text,
                // otherwise the hint is shown.
                switch (type){
                    case 1:
                        titleView.setText("更改名字");
                        if (!TextUtils.isEmpty(content))
                            contentEdit.setText(content);
                        else
                            contentEdit.setHint("请填写昵称");
                        contentEdit.addTextChangedListener(new MaxLengthWatcher(16, contentEdit));
                        break;
                    case 2:
                        titleView.setText("填写地区");
                        if (!TextUtils.isEmpty(content))
                            contentEdit.setText(content);
                        else
                            contentEdit.setHint("请填写地区");
                        contentEdit.addTextChangedListener(new MaxLengthWatcher(11, contentEdit));
                        break;
                    case 3:
                        titleView.setText("个性签名");
                        if (!TextUtils.isEmpty(content))
                            contentEdit.setText(content);
                        else
                            contentEdit.setHint("请填写个人签名");
                        contentEdit.addTextChangedListener(new MaxLengthWatcher(30, contentEdit));
                        break;
                }
                break;
            case 1:
                // The result code equals type, so the caller can tell which field the "editCode"
                // text belongs to.
                switch (type){
                    case 1:
                        ToastUtil.shortMessage(EditInfoActivity.this, "修改成功");
                        Intent intent1 = new Intent();
                        intent1.putExtra("editCode", contentEdit.getText().toString());
                        setResult(1, intent1);
                        finish();
                        break;
                    case 2:
                        ToastUtil.shortMessage(EditInfoActivity.this, "修改成功");
                        Intent intent2 = new Intent();
                        intent2.putExtra("editCode", contentEdit.getText().toString());
                        setResult(2, intent2);
                        finish();
                        break;
                    case 3:
                        ToastUtil.shortMessage(EditInfoActivity.this, "修改成功");
                        Intent intent3 = new Intent();
                        intent3.putExtra("editCode", contentEdit.getText().toString());
                        setResult(3, intent3);
                        finish();
                        break;
                }
                break;
        }
        // Returning false reports the message as unhandled, so Handler then calls its own
        // handleMessage, which is empty for a plain Handler like this one.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
            return;
        }
        // Blankness is checked on trimmed text but the untrimmed text is sent, so " Tom " goes out
        // with its spaces while "   " shows the empty-content toast.
        if (!TextUtils.isEmpty(contentEdit.getText().toString().trim())){
            switch (type){
                case 1:
                    updateInfo(contentEdit.getText().toString(), null, null);
                    break;
                case 2:
                    updateInfo(null, contentEdit.getText().toString(), null);
                    break;
                case 3:
                    updateInfo(null, null, contentEdit.getText().toString());
                    break;
            }
        }else {
            ToastUtil.shortMessage(this, "内容不能为空");
        }
    }
}
