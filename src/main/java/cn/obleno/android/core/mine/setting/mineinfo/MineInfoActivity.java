/*
 * Shows the signed-in user's profile fields and opens the screens that edit them. Each onResume
 * asks the server for the homepage data by ApiConfig.userId. A reply with code 200 and a data
 * object is kept in profile, and a what-0 message makes handleMessage fill the four text views on
 * the UI thread. Clicks on name, region and signature start EditInfoActivity through launcher,
 * whose result writes the returned text straight into the matching view, while the tag click
 * starts AddTagActivity without waiting for a result.
 */
package cn.obleno.android.core.mine.setting.mineinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.core.login.addinfo.AddTagActivity;
import cn.obleno.android.view.TopBar;

import app.net.RequestCallback;
import app.net.RequestHelper;

import java.util.HashMap;
import java.util.Map;

import config.ApiConfig;
import image.ImageOptions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Personal information: name, region and signature, each edited in EditInfoActivity (codes 1 to 3,
 * which send the change and return it as editCode), and the tags in AddTagActivity (code 2).
 */
public class MineInfoActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    /**
     * Used both as the key for ImageOptions.addActivity and as the request tag passed to
     * RequestHelper.
     */
    public final String tag = "CXC_MineInfoActivity";
    public Handler handler;
    /**
     * The data object from the last good homepage reply; it is set just before the what-0 message
     * is sent, and handleMessage reads it.
     */
    public JSONObject profile;
    public AppCompatTextView nameText, cityText, signText, tagText;
    public ActivityResultLauncher<Intent> launcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mineinfo);
        ImageOptions.getInstance().addActivity(this, tag);
        handler = new Handler(this);
        TopBar topBar = findViewById(R.id.topBar_mineInfo);
        topBar.setTitleContent("个人资料");
        topBar.setLeftArrowListener(this);
        nameText = findViewById(R.id.name_mineInfo);
        cityText = findViewById(R.id.city_mineInfo);
        signText = findViewById(R.id.sign_mineInfo);
        tagText = findViewById(R.id.tag_mineInfo);
        nameText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        signText.setOnClickListener(this);
        tagText.setOnClickListener(this);
        // The result code picks the view: 1 for name, 2 for region and 3 for signature, matching
        // the code extra sent in onClick. Any other code, or a result with no data, leaves the
        // views as they are.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getData() != null) {
                String value = result.getData().getStringExtra("editCode");
                if (result.getResultCode() == 1) {
                    nameText.setText(value);
                } else if (result.getResultCode() == 2) {
                    cityText.setText(value);
                } else if (result.getResultCode() == 3) {
                    signText.setText(value);
                }
            }
        });
    }

    /**
     * This runs on first show and again whenever the screen returns, for example from the editor
     * or the tag screen, so the views are refilled from the server each time; a reply that lands
     * after an edit result replaces the edited text with the server's value.
     */
    @Override
    public void onResume() {
        super.onResume();
        Map<String, Object> map = new HashMap<>();
        map.put("ydUserId", ApiConfig.userId);
        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        RequestHelper.sendRequest(requestConfig, map, ApiConfig.accessToken, "/ydUser/queryHomepage", this, tag);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String result, String msg) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        JSONObject content = object.optJSONObject("content");
                        // A reply is used only if code is 200 and content.data exists; an empty
                        // result, a missing data object or bad JSON leaves the screen unchanged.
                        if (object.optInt("code") == 200 && content != null && content.optJSONObject("data") != null) {
                            profile = content.optJSONObject("data");
                            handler.sendEmptyMessage(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == 0) {
            nameText.setText(profile.optString("userName"));
            cityText.setText(profile.optString("city"));
            signText.setText(profile.optString("sign"));
            tagText.setText(profile.optString("tag"));
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Tags return early, so the shared EditInfoActivity intent below is built only for the
        // text fields. The final branch carries code 3 with the signature text.
        int id = v.getId();
        if (id == R.id.tag_mineInfo) {
            Intent intent = new Intent(this, AddTagActivity.class);
            intent.putExtra("code", 2);
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(this, EditInfoActivity.class);
        if (id == R.id.name_mineInfo) {
            intent.putExtra("code", 1);
            intent.putExtra("content", nameText.getText().toString());
        } else if (id == R.id.city_mineInfo) {
            intent.putExtra("code", 2);
            intent.putExtra("content", cityText.getText().toString());
        } else {
            intent.putExtra("code", 3);
            intent.putExtra("content", signText.getText().toString());
        }
        launcher.launch(intent);
    }
}
