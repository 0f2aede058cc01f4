/*
 * Screen for viewing and editing the remark, tag, description and phone that the current user
 * keeps about another user, identified by the "userID" intent extra. On creation it posts to
 * /ydUser/queryRemark, stores the returned values in the server* fields and sends message 0 to the
 * handler, which copies the non-empty ones into the four inputs. Pressing yes re-reads the inputs
 * through the has* checks and posts only the non-empty ones to /ydUser/updateRemark, closing the
 * screen when the reply code is "200".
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

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import session.UserSession;

import loading.LoadingUtil;
import loading.LoadingDialog;

import http.HttpCallback;
import http.HttpClient;

public class ShowBeizhuActivity extends BaseActivity implements View.OnClickListener, Handler.Callback  {
    /**
     * Passed as the tag of both requests this screen sends.
     */
    public String requestTag = "CXC_ShowBeizhuActivity";
    public EditText remarkInput;
    public EditText tagInput;
    public EditText descriptionInput;
    public EditText phoneInput;
    /**
     * Taken from the intent in onCreate and sent as toUserId in both requests.
     */
    public String userId;
    public ImageView backButton;
    public TextView yesButton;
    /**
     * The four *Text fields are set only by the has* checks, each holding the trimmed input from
     * its most recent check.
     */
    public String remarkText;
    public String tagText;
    public String descriptionText;
    public String phoneText;
    /**
     * The four server* fields are written from the query callback through the static setters and
     * read in handleMessage.
     */
    public String serverRemark;       //从服务器获取到备注
    public String serverTag;	 //服务器返回的标签
    public String serverDescription;	 //服务器返回的描述
    public String serverPhone;	 //服务器返回的手机号
    public Handler handler;
    /**
     * Runs on the looper the handler was created on in initViews, so the setText calls happen
     * there and not in the HTTP callback. Empty server values are skipped, leaving whatever is
     * already in that input. Returning false lets the Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what==0){
            if (!TextUtils.isEmpty(serverTag)){
                tagInput.setText(serverTag);
            }
            if (!TextUtils.isEmpty(serverDescription)){
                descriptionInput.setText(serverDescription);
            }
            if (!TextUtils.isEmpty(serverPhone)){
                phoneInput.setText(serverPhone);
            }
            if (!TextUtils.isEmpty(serverRemark)){
                remarkInput.setText(serverRemark);
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id==R.id.yes_showBeizhu){
            // If none of the four inputs has text after trimming, nothing is sent. The && chain
            // stops at the first non-empty field, so later *Text fields may still be stale here.
            if (!hasRemark() && !hasTag() && !hasPhone() && !hasDescription()){
                ToastUtil.shortMessage(this,"未设置内容");
                return;
            }
            // 显示加载弹窗
            loadingDialog = LoadingUtil.show(this, null);
            HttpClient.RequestParams params = new HttpClient.RequestParams();
            Map<String,String> map = new HashMap<>();
            // toUserId is always sent; the other keys are added only when non-empty, so a blank
            // input leaves that key out of the request.
            map.put("toUserId",userId);
            // Each has* call re-reads its input before the put, so the value sent is current even
            // when the check above skipped it.
            if (hasRemark()){
                map.put("remark",remarkText);
            }
            if (hasTag()){
                map.put("tag",tagText);
            }
            if (hasPhone()){
                map.put("phone",phoneText);
            }
            if (hasDescription()){
                map.put("description",descriptionText);
            }
            String url = "/ydUser/updateRemark";
            HttpClient.post(params, map, UserSession.token, url, this, requestTag);
            params.callback = new HttpCallback() {
                @Override
                public void onResult(String response, String errorMessage) {
                    // An empty response, or any code other than "200", keeps the screen open with
                    // no message shown.
                    if (!TextUtils.isEmpty(response)){
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optString("code").equals("200")){
                                // 更新成功
                                ShowBeizhuActivity.this.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onFinish() {
                    // 关闭加载弹窗
                    LoadingUtil.dismiss(ShowBeizhuActivity.getPendingDialog(ShowBeizhuActivity.this));
                }
            };
        }else if(id==R.id.back_showBeizhu){
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_beizhu);
        // Null if the extra is absent; that null is then put into both requests as toUserId.
        userId = getIntent().getStringExtra("userID");
        // Must run before loadRemark, because the response handling needs the handler and the
        // input views that initViews creates.
        initViews();
        loadRemark();
    }
    public final void loadRemark(){
        // 显示加载弹窗
        loadingDialog = LoadingUtil.show(this, null);
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        Map<String,String> map = new HashMap<>();
        map.put("toUserId",userId);
        String url = "/ydUser/queryRemark";
        HttpClient.post(params, map, UserSession.token, url, this, requestTag);
        params.callback = new HttpCallback() {
            @Override
            public void onResult(String response, String errorMessage) {
                if (!TextUtils.isEmpty(response)){
                    try {
                        JSONObject object = new JSONObject(response);
                        // The values sit under content.data; if either object is missing, the
                        // server fields stay unset and no message is sent.
                        if (object.optString("code").equals("200")){
                            JSONObject content = object.optJSONObject("content");
                            if (content!=null){
                                JSONObject data = content.optJSONObject("data");
                                if (data!=null){
                                    ShowBeizhuActivity.setServerDescription(ShowBeizhuActivity.this, data.optString("description"));
                                    ShowBeizhuActivity.setServerPhone(ShowBeizhuActivity.this, data.optString("phone"));
                                    ShowBeizhuActivity.setServerRemark(ShowBeizhuActivity.this, data.optString("remark"));
                                    ShowBeizhuActivity.setServerTag(ShowBeizhuActivity.this, data.optString("tag"));
                                    // Message 0 is the only what value handleMessage acts on.
                                    ShowBeizhuActivity.getHandler(ShowBeizhuActivity.this).sendEmptyMessage(0);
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
                // 关闭加载弹窗
                LoadingUtil.dismiss(ShowBeizhuActivity.getLoadingDialog(ShowBeizhuActivity.this));
            }
        };
    }
    public final void initViews(){
        remarkInput = findViewById(R.id.beizhu_showBeizhu);
        tagInput = findViewById(R.id.tag_showBeizhu);
        phoneInput = findViewById(R.id.phone_showBeizhu);
        descriptionInput = findViewById(R.id.miaoshu_showBeizhu);
        backButton = findViewById(R.id.back_showBeizhu);
        yesButton = findViewById(R.id.yes_showBeizhu);
        yesButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Built with this activity as its Callback, so messages go to handleMessage above.
        handler = new Handler(this);
    }

    /**
     * The four has* checks follow one pattern: trim the input, cache it in the matching *Text
     * field, and report whether it is non-empty. Input that is only whitespace counts as empty.
     */
    public final boolean hasRemark(){
        remarkText = remarkInput.getText().toString().trim();
        return !TextUtils.isEmpty(remarkText);
    }
    public final boolean hasTag(){
        tagText = tagInput.getText().toString().trim();
        return !TextUtils.isEmpty(tagText);
    }
    public final boolean hasDescription(){
        descriptionText = descriptionInput.getText().toString().trim();
        return !TextUtils.isEmpty(descriptionText);
    }
    public final boolean hasPhone(){
        phoneText = phoneInput.getText().toString().trim();
        return !TextUtils.isEmpty(phoneText);
    }

    /**
     * The four static setters store a value on the given activity and return it; the anonymous
     * callbacks write the server fields through them.
     */
    public static String setServerDescription(ShowBeizhuActivity activity, String serverDescription) {
        activity.serverDescription = serverDescription;
        return serverDescription;
    }

    public static String setServerPhone(ShowBeizhuActivity activity, String serverPhone) {
        activity.serverPhone = serverPhone;
        return serverPhone;
    }

    public static String setServerRemark(ShowBeizhuActivity activity, String serverRemark) {
        activity.serverRemark = serverRemark;
        return serverRemark;
    }

    public static String setServerTag(ShowBeizhuActivity activity, String serverTag) {
        activity.serverTag = serverTag;
        return serverTag;
    }
    public static Handler getHandler(ShowBeizhuActivity activity) {
        return activity.handler;
    }
    /**
     * getLoadingDialog and getPendingDialog both return the same loadingDialog field.
     */
    public static LoadingDialog getLoadingDialog(ShowBeizhuActivity activity) {
        return activity.loadingDialog;
    }
    public static LoadingDialog getPendingDialog(ShowBeizhuActivity activity) {
        return activity.loadingDialog;
    }
}
