/*
 * Sends JSON POSTs with a token header and recovers when the token has expired. ResponseHandler
 * receives each answer; on a 401 it starts a RetryRunnable thread, which enters sendWithRefresh
 * through retrySend. There, the first 401 since a success posts the refresh token to the refresh
 * endpoint, stores the new token pair in ApiConfig and in preferences, and resends the original
 * request. Later 401s wait for that refresh and then resend with ApiConfig.accessToken. The static
 * refreshState and refreshing fields, guarded by the class lock, are shared by all requests, and
 * results reach the caller through RequestConfig.callback.
 */
package app.net;

import android.content.Context;
import android.content.Intent;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import cn.obleno.android.core.login.PhoneActivity;
import cn.obleno.android.utils.SharedPreferenceUtils;

import config.ApiConfig;
import config.IpConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestHelper {
    /**
     * Shared by all requests. It is set to 0 on a 200 and raised by one for each 401 that
     * sendWithRefresh takes, so only the first 401 after a success finds it at 0.
     */
    public static int refreshState = 0;       // 获取更新accessToken的状态
    /** True from the start of a refresh until its answer has been handled. */
    public static boolean refreshing;
    /**
     * When body is set it replaces the map as the posted JSON. With a null callback, results are
     * dropped, because notifyListener checks it first.
     */
    public static class RequestConfig {
        public JSONObject body;
        public RequestCallback callback;


    }
    /*
        成功更新accessToken后请求数据
    * */
    public static void sendRequest(RequestConfig params,Map map,String token,String path,Context context,String TAG) {
        // Both params and map are also handed to ResponseHandler, so a retry rebuilds exactly this
        // request.
        JSONObject requestData;
        if (params.body == null) {
            requestData = new JSONObject(map);
        } else {
            requestData = params.body;
        }
        // ResponseHandler keeps the token that was sent, so a 401 can be compared with the current
        // ApiConfig.accessToken.
        OkGo.<String>post(IpConfig.baseApi()+path)
                .upJson(requestData)
                .headers("token", token)
                .execute(new ResponseHandler(TAG,token,params,map,path,context));
    }

    /*
        并发问题 同步问题
    * */
    public static synchronized void sendWithRefresh(RequestConfig params, Map map,String path,Context context,String TAG) {
        // The state is raised here, under the lock, so only the first 401 since a success refreshes.
        // A later one waits until that refresh has ended and is resent with the accessToken it left.
        while (refreshing) {
            // wait() releases the class lock, so the refresh callback's onFinish can take the lock
            // and wake this thread.
            try {
                RequestHelper.class.wait();
            } catch (InterruptedException e) {
                // An interrupt ends the call: the request is neither resent nor dispatched.
                return;
            }
        }
        // Worked case: with a state of 0, this call reads 0, leaves 1 behind and refreshes. A
        // second 401 then reads 1 and takes the resend branch below.
        if (nextRefreshState() == 0) {
            // If remove reports false, no refresh is posted and the request is not resent.
            if (SharedPreferenceUtils.remove(context, "userAccessToken")) {
                // This is set before the asynchronous post, while the lock is held, so any thread
                // arriving afterwards waits in the loop above.
                refreshing = true;
                Map<String, Object> param1 = new HashMap<>();
                // The refresh body is an empty JSON object; the refresh token travels only in the
                // header.
                JSONObject refreshTokenObj = new JSONObject(param1);
                // The request goes out with ApiConfig.refreshToken as its token header.
                OkGo.<String>post(IpConfig.baseApi()+"/yindi/refreshToken")
                        .headers("token", ApiConfig.refreshToken)
                        .upJson(refreshTokenObj)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String result = response.body();
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    int status = jsonObject.optInt("code");
                                    if (status == 200) {
                                        JSONObject content = jsonObject.optJSONObject("content");
                                        if (content != null) {
                                            // The new pair goes to ApiConfig before the resend, so
                                            // later 401s compare against the new access token. A
                                            // 200 without content resends nothing.
                                            ApiConfig.accessToken = content.optString("accessToken");
                                            ApiConfig.refreshToken = content.optString("refreshToken");
                                            SharedPreferenceUtils.putString(context, "userAccessToken", ApiConfig.accessToken);
                                            SharedPreferenceUtils.putString(context, "userRefreshToken", ApiConfig.refreshToken);
                                            //参数用户accessToken
                                            sendRequest(params, map,ApiConfig.accessToken,path,context,TAG);
                                        }
                                    } else if (status == 401) {
                                        // 清空token 跳转登录
                                        // 清空用户信息
                                        if (SharedPreferenceUtils.clear(context)) {
                                            // After all preferences are cleared, user_Power is
                                            // written back as true. NEW_TASK is what lets a
                                            // context that is not an Activity start the login
                                            // screen.
                                            SharedPreferenceUtils.putBoolean(context, "user_Power", true);
                                            Intent intent = new Intent(context, PhoneActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            context.startActivity(intent);
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A non-JSON refresh response is passed to the request's
                                    // callback as is.
                                    dispatchResult(result, params);
                                }
                            }

                            @Override
                            public void onFinish() {
                                // OkGo calls onFinish after either success or error, so waiting
                                // threads are woken even when the refresh fails.
                                synchronized (RequestHelper.class) {
                                    refreshing = false;
                                    RequestHelper.class.notifyAll();
                                }
                            }
                        });
            }
        } else {
            //参数用户accessToken
            sendRequest(params, map,ApiConfig.accessToken,path,context,TAG);
        }
    }

    /**
     * ResponseHandler sets 0 on a code of 200, so the next 401 will refresh again.
     */
    public static int setRefreshState(int value) {
        refreshState = value;
        return value;
    }

    // Returns the state before it was increased
    public static int nextRefreshState() {
        // This is not synchronized itself; sendWithRefresh calls it while holding the class lock.
        return refreshState++;
    }

    public static void dispatchResult(String results,RequestConfig params){
        notifyListener(results,params);
    }

    public static void notifyListener(String results,RequestConfig params){
        if (params.callback != null) {
            // The same string is passed as both the result and the message.
            params.callback.onResult(results,results);
        }
    }

    /**
     * RetryRunnable calls this on its own thread.
     */
    public static void retrySend(RequestConfig params, Map map,String path,Context context,String TAG){
        sendWithRefresh(params,map,path,context,TAG);
    }
}
