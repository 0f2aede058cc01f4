/*
 * Lets the user tick interest tags, requires at least two, and posts them as one ";"-joined string
 * to /ydUser/updateTags. Each checkbox change adds or removes that box's fixed label in
 * selectedTags, so the list mirrors the ticked boxes in the order they were ticked. On a "200"
 * reply, the request callback only posts message 0 to handler. handleMessage then reads
 * nextAction, taken from the "code" extra in onCreate, to choose between opening
 * ControllerActivity on a fresh task and simply closing this screen.
 */
package cn.obleno.android.core.login.addinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.core.ControllerActivity;
import cn.obleno.android.utils.ToastUtil;
import cn.obleno.android.view.TopBar;

import config.ApiConfig;
import image.ImageOptions;
import app.net.RequestCallback;
import app.net.RequestHelper;
import dialog.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兴趣标签选择
 */
public class AddTagActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, Handler.Callback {
    public final String tag = "CXC_AddTagActivity";
    /**
     * Holds the labels of the ticked boxes in tick order; it is created in initViews, so
     * onCheckedChanged and onClick rely on initViews having run.
     */
    public List<String> selectedTags;
    public TopBar topBar;
    public AppCompatCheckBox animeTagBox, gameTagBox, movieTagBox, domesticAnimeBox;
    public AppCompatCheckBox idolTagBox, literatureTagBox, studyTagBox, voiceTagBox;
    public AppCompatCheckBox newEraTagBox, foodTagBox, sportsTagBox, welfareTagBox, campusTagBox;
    public AppCompatButton nextButton;

    /**
     * A value of 1 opens ControllerActivity after a successful save and 2 just finishes; any other
     * value makes a successful save do nothing.
     */
    public int nextAction;
    /**
     * Built with this activity as callback in initViews, on the thread running onCreate, so
     * handleMessage runs there whichever thread delivers the network reply.
     */
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addtag);
        // Registers this screen under tag with ImageOptions; the same tag is passed to
        // sendRequest.
        ImageOptions.getInstance().addActivity(this, tag);

        // AddInfoActivity passes 1, and a missing extra also means 1.
        nextAction = getIntent().getIntExtra("code", 1); // 默认1
        initViews();
    }

    public final void initViews() {
        topBar = findViewById(R.id.topbar_addtag);
        topBar.setTitleContent("兴趣选择");
        topBar.setLeftArrowListener(this);

        animeTagBox   = findViewById(R.id.aa_addtag);
        gameTagBox    = findViewById(R.id.bb_addtag);
        movieTagBox   = findViewById(R.id.cc_addtag);
        domesticAnimeBox = findViewById(R.id.dd_addtag);

        idolTagBox    = findViewById(R.id.ee_addtag);
        literatureTagBox = findViewById(R.id.ff_addtag);
        studyTagBox   = findViewById(R.id.gg_addtag);
        voiceTagBox   = findViewById(R.id.hh_addtag);

        newEraTagBox  = findViewById(R.id.ii_addtag);
        foodTagBox    = findViewById(R.id.jj_addtag);
        sportsTagBox  = findViewById(R.id.kk_addtag);
        welfareTagBox = findViewById(R.id.ll_addtag);

        campusTagBox  = findViewById(R.id.mm_addtag);
        nextButton    = findViewById(R.id.next_addtag);

        animeTagBox.setOnCheckedChangeListener(this);
        gameTagBox.setOnCheckedChangeListener(this);
        movieTagBox.setOnCheckedChangeListener(this);
        domesticAnimeBox.setOnCheckedChangeListener(this);

        idolTagBox.setOnCheckedChangeListener(this);
        literatureTagBox.setOnCheckedChangeListener(this);
        studyTagBox.setOnCheckedChangeListener(this);
        voiceTagBox.setOnCheckedChangeListener(this);

        newEraTagBox.setOnCheckedChangeListener(this);
        foodTagBox.setOnCheckedChangeListener(this);
        sportsTagBox.setOnCheckedChangeListener(this);
        welfareTagBox.setOnCheckedChangeListener(this);

        campusTagBox.setOnCheckedChangeListener(this);
        nextButton.setOnClickListener(this);
        selectedTags = new ArrayList<>();
        handler = new Handler(this);
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 0) { // 跳转至对应页面
            switch (nextAction) {
                case 1: { // Jump ControllerActivity
                    Intent intent = new Intent(this, ControllerActivity.class);
                    // NEW_TASK with CLEAR_TASK removes every activity of the current task,
                    // including the info and tag screens, so back from ControllerActivity can't
                    // return to them.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    break;
                }
                case 2: { // finish
                    finish();
                    break;
                }
            }
        }
        // Returning false lets Handler also run its own handleMessage, which for a plain Handler
        // does nothing.
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Each box maps to one fixed label. Ticking adds it at the end and unticking removes its
        // first occurrence; e.g. ticking 游戏, 美食, then 二次元 and unticking 游戏 leaves [美食, 二次元].
        int checkId = compoundButton.getId();
        if (checkId == R.id.aa_addtag) {
            if (checked) {
                selectedTags.add("二次元");
            } else {
                selectedTags.remove("二次元");
            }
        } else if (checkId == R.id.bb_addtag) {
            if (checked) {
                selectedTags.add("游戏");
            } else {
                selectedTags.remove("游戏");
            }
        } else if (checkId == R.id.cc_addtag) {
            if (checked) {
                selectedTags.add("影视");
            } else {
                selectedTags.remove("影视");
            }
        } else if (checkId == R.id.dd_addtag) {
            if (checked) {
                selectedTags.add("国漫");
            } else {
                selectedTags.remove("国漫");
            }
        } else if (checkId == R.id.ee_addtag) {
            if (checked) {
                selectedTags.add("偶像");
            } else {
                selectedTags.remove("偶像");
            }
        } else if (checkId == R.id.ff_addtag) {
            if (checked) {
                selectedTags.add("文学");
            } else {
                selectedTags.remove("文学");
            }
        } else if (checkId == R.id.gg_addtag) {
            if (checked) {
                selectedTags.add("学习");
            } else {
                selectedTags.remove("学习");
            }
        } else if (checkId == R.id.hh_addtag) {
            if (checked) {
                selectedTags.add("声音");
            } else {
                selectedTags.remove("声音");
            }
        } else if (checkId == R.id.ii_addtag) {
            if (checked) {
                selectedTags.add("新时代");
            } else {
                selectedTags.remove("新时代");
            }
        } else if (checkId == R.id.jj_addtag) {
            if (checked) {
                selectedTags.add("美食");
            } else {
                selectedTags.remove("美食");
            }
        } else if (checkId == R.id.kk_addtag) {
            if (checked) {
                selectedTags.add("体育");
            } else {
                selectedTags.remove("体育");
            }
        } else if (checkId == R.id.ll_addtag) {
            if (checked) {
                selectedTags.add("公益");
            } else {
                selectedTags.remove("公益");
            }
        } else if (checkId == R.id.mm_addtag) {
            if (checked) {
                selectedTags.add("校园");
            } else {
                selectedTags.remove("校园");
            }
        }
    }

    @Override
    public void onClick(View view) {
        // With fewer than two ticked tags, only a toast is shown and nothing is sent.
        if (selectedTags.size() >= 2) {
            loader = DialogUtil.showLoading(this, null);
            // Joins the labels in tick order, e.g. [美食, 二次元] becomes "美食;二次元".
            String resultTag = String.join(";", selectedTags);

            RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
            Map<String, String> map = new HashMap<>();
            map.put("id", ApiConfig.userId);
            map.put("tag", resultTag);
            RequestHelper.sendRequest(config, map, ApiConfig.accessToken, "/ydUser/updateTags", this, tag);
            config.callback = new RequestCallback() {
                @Override
                public void onResult(String result, String error) {
                    if (!TextUtils.isEmpty(result)) { // 请求返回结果字符串
                        try {
                            JSONObject respObj = new JSONObject(result); // Parse result to JSON
                            String respCode    = respObj.optString("code");
                            // Only code "200" triggers navigation, through the handler; other
                            // codes or unparsable text leave the screen open with no message.
                            if (respCode.equals("200")) { // 调用结果
                                handler.sendEmptyMessage(0); // start next
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override public void onFinish() {
                    // Closes the loading dialog opened before the request.
                    DialogUtil.dismissLoading(loader);
                }
            };
        } else {
            ToastUtil.shortMessage(this, "至少选择两项");
        }
    }
}
