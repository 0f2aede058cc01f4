/*
 * Shows the privacy settings screen and keeps its three "who can" labels in step with the server
 * and with the picker screens. onCreate binds the rows, creates the handler, registers one result
 * launcher and fetches the current settings from /yindi/pushPrivacy. The fetched integers go into
 * fields, and handleMessage case 3 turns them into labels. Tapping a picker row launches a child
 * screen with the label now shown. Its result code (1, 2 or 3) chooses which string is stored and
 * which message (0, 1 or 2) updates the matching label.
 */
package cn.obleno.android.core.mine.setting.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.view.TopBar;
import config.ApiConfig;
import dialog.DialogUtil;
import app.net.RequestCallback;
import app.net.RequestHelper;
import image.ImageOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:隐私设置
 */
public class PrivacyActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    /**
     * Passed to RequestHelper.sendRequest along with the request path.
     */
    public String logTag="CXC_PrivacyActivity";

    public TopBar topBar;
    //个人主页设置、黑名单
    public LinearLayout homeView, blackView;
    //谁可以看，可以评论，可以私信
    public LinearLayout timeView, discussView, letterView;
    public TextView timeText, discussText, letterText;
    /**
     * Label strings returned by the picker screens. Only handleMessage cases 0 to 2 read them, and
     * they skip a null or empty value, so the label keeps its earlier text.
     */
    public String timeCode, discussCode, letterCode;
    /**
     * Raw setting codes from the server; all three start at 0 because int fields do. handleMessage
     * case 3 maps them to text, e.g. postTime 1 shows 近半年.
     */
    public int postTime,commentSet,privateMessageSet=0;
    public Handler handler;
    /**
     * One launcher serves all three picker rows, so the result code, not the launcher, tells the
     * replies apart.
     */
    public ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Result code 1 carries TimeCode, 2 DiscussCode and 3 LetterCode. Any other code, or a null
     * Intent, changes nothing.
     */
    private void  handleActivityResult(ActivityResult result){
        if (result.getResultCode() == 1) {
                if (result.getData() != null) {
                    timeCode = result.getData().getStringExtra("TimeCode");
                    handler.sendEmptyMessage(0);
                }
            }else if (result.getResultCode() == 2) {
                if (result.getData() != null) {
                    discussCode = result.getData().getStringExtra("DiscussCode");
                    handler.sendEmptyMessage(1);
                }

            }else if (result.getResultCode() == 3) {
                if (result.getData() != null) {
                    letterCode = result.getData().getStringExtra("LetterCode");
                    handler.sendEmptyMessage(2);
                }
            }
    }

    // /yindi/pushPrivacy
    public final void requestPrivacySettings(){
        loadingDialog = DialogUtil.showLoading(this, null);
        RequestHelper.RequestConfig requestConfig=new RequestHelper.RequestConfig();
        Map<String,Object> paramsMap=new HashMap<>();
        // The parameter map is empty; the only request-specific inputs are the access token and
        // the path.
        RequestHelper.sendRequest(requestConfig,paramsMap, ApiConfig.accessToken,"/yindi/pushPrivacy",this, logTag);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String data, String msg) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // optString turns a numeric code into text, so both 200 and "200" pass.
                        // Any other code, or a missing content or data object, leaves the fields
                        // and labels untouched.
                        if (jsonObject.optString("code").equals("200")) {
                            //信息获取成功
                            JSONObject jsonObjectContent = jsonObject.optJSONObject("content");
                            if (null != jsonObjectContent) {
                                JSONObject jsonObject1 = jsonObjectContent.optJSONObject("data");
                                if (jsonObject1 != null) {
                                    // optInt gives 0 for an absent key, so a missing field shows
                                    // the first label of its group (全部 or 所有人).
                                    postTime=jsonObject1.optInt("postTime");
                                    commentSet=jsonObject1.optInt("commentSet");
                                    privateMessageSet=jsonObject1.optInt("privateMessageSet");
                                    // The labels are written by handleMessage case 3, which reads
                                    // the three fields just set.
                                    handler.sendEmptyMessage(3);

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
                // 加载完成
                DialogUtil.dismissLoading(loadingDialog);
            }
        };
    }

    public final void initViews(){
        topBar=findViewById(R.id.topbar_privacy);
        topBar.setTitleContent("隐私设置");
        topBar.setLeftArrowListener(this);
        homeView=findViewById(R.id.home_privacy);
        blackView=findViewById(R.id.heiMD_privacy);
        timeView=findViewById(R.id.time_privacy);
        discussView=findViewById(R.id.pinglun_privacy);
        letterView=findViewById(R.id.siliao_privacy);
        timeText=findViewById(R.id.timeText_privacy);
        discussText=findViewById(R.id.pinglunText_privacy);
        letterText=findViewById(R.id.siliaoText_privacy);
        homeView.setOnClickListener(this);
        blackView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        discussView.setOnClickListener(this);
        letterView.setOnClickListener(this);
        // Handler(Callback) binds to the looper of the thread running onCreate and routes each
        // sendEmptyMessage in this class to handleMessage below.
        handler=new Handler(this);
        // Registered during onCreate, before the activity starts, as the Activity Result API
        // requires; onClick launches it later.
        resultLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            handleActivityResult(result);
        });
    }
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Values 0, 1 and 2 each update one label from a returned string; 3 updates all three from
        // the fetched integers.
        switch (msg.what){
            case 0:
                if (!TextUtils.isEmpty(timeCode)){
                    timeText.setText(timeCode);
                }
                break;
            case 1:
                if (!TextUtils.isEmpty(discussCode)){
                    discussText.setText(discussCode);
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(letterCode)){
                    letterText.setText(letterCode);
                }
                break;
            case 3:
                //postTime=0全部，1近半年，2仅三天
                switch (postTime){
                    // A value outside 0–2 matches no case and the label keeps its current text.
                    // The same holds for values outside 0–3 in the two switches below.
                    case 0:
                        timeText.setText("全部");
                        break;
                    case 1:
                        timeText.setText("近半年");
                        break;
                    case 2:
                        timeText.setText("仅三天");
                        break;

                }
                //commentSet=0所有人，1我关注，2关注我，3关闭评论
                switch (commentSet){
                    case 0:
                        discussText.setText("所有人");
                        break;
                    case 1:
                        discussText.setText("我关注");
                        break;
                    case 2:
                        discussText.setText("关注我");
                        break;
                    case 3:
                        discussText.setText("关闭评论");
                        break;

                }
                //私信设置（0所有人，1我关注，2关注我，3关闭私信）
                switch (privateMessageSet){
                    case 0:
                        letterText.setText("所有人");
                        break;
                    case 1:
                        letterText.setText("我关注");
                        break;
                    case 2:
                        letterText.setText("关注我");
                        break;
                    case 3:
                        letterText.setText("关闭私信");
                        break;

                }
        }
        // Returning false marks the message as not consumed, so the Handler's own handleMessage
        // also runs.
        return false;
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        // These two rows bypass resultLauncher, so handleActivityResult never receives anything
        // from them.
        if (id==R.id.home_privacy){
            //隐私-个人主页设置
            ImageOptions.getInstance().startActivity(PrivacyActivity.this, PrivacyHomeActivity.class);
        }else if (id==R.id.heiMD_privacy){
            //隐私-黑名单
            ImageOptions.getInstance().startActivity(PrivacyActivity.this, PrivacyBlackActivity.class);
        }else if (id==R.id.time_privacy){
            //隐私-谁可以看
            Intent intent=new Intent(PrivacyActivity.this, PrivacyTimeActivity.class);
            // The picker gets the label text now shown (for example 近半年), not the integer code.
            // The comment and private message rows below do the same.
            intent.putExtra("TimeSend",timeText.getText().toString().trim());
            resultLauncher.launch(intent);
        }else if (id==R.id.pinglun_privacy){
            //隐私-谁可以评论
            Intent intent=new Intent(PrivacyActivity.this, PrivacyDiscussActivity.class);
            intent.putExtra("DiscussSend",discussText.getText().toString().trim());
            resultLauncher.launch(intent);
        }else if (id==R.id.siliao_privacy){
            //隐私-谁可以私信
            Intent intent=new Intent(PrivacyActivity.this, PrivacyLetterActivity.class);
            intent.putExtra("LetterSend",letterText.getText().toString().trim());
            resultLauncher.launch(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        // initViews must run first, because the response handler posts to handler and writes
        // labels that initViews binds.
        initViews();
        requestPrivacySettings();
    }

}
