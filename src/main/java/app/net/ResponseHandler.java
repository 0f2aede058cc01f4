/*
 * An OkGo callback for one request made by sendRequest. It keeps the request's config, map, path,
 * context, tag and the token it was sent with, so that a 401 can resend it. Success bodies are
 * parsed for a code: 200 resets the refresh state and dispatches, 401 may start a retry thread,
 * and any other code is dispatched as is. Error responses and bodies that are not JSON go to
 * callback.onResponse, and start and finish are forwarded to config.callback.
 */
package app.net;

import android.content.Context;
import android.text.TextUtils;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import cn.obleno.android.utils.LogUtil;

import config.ApiConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHandler extends StringCallback {
    public final String logTag;
    public final String token;
    /**
     * RetryRunnable reads these four fields and the tag, and passes them unchanged to retrySend.
     */
    public final RequestHelper.RequestConfig config;
    public final Map params;
    public final String path;
    public final Context context;
    @Override
    public void onError(Response<String> response) {
        super.onError(response);
        LogUtil.e(logTag, "onError=" + response.getException().toString());
        // Failures reach the listener through onResponse, never through onResult.
        if (config.callback != null) {
            config.callback.onResponse(response);
        }
    }

    public ResponseHandler(String logTag, String token, RequestHelper.RequestConfig config, Map params, String path, Context context) {
        this.logTag = logTag;
        this.token = token;
        this.config = config;
        this.params = params;
        this.path = path;
        this.context = context;
    }

    @Override
    public void onSuccess(Response<String> response) {
        String results = response.body();
        LogUtil.d(logTag, "onSuccess=" + results);
        // An empty or null body dispatches nothing, but the callback still receives onFinish.
        if (!TextUtils.isEmpty(results)) {
            // A request sent without a token skips code parsing, and its body is dispatched
            // unchanged.
            if (!TextUtils.isEmpty(token)) {
                try {
                    JSONObject j = new JSONObject(results);
                    // optInt gives 0 when code is missing, so such a body falls through to the
                    // final branch and is dispatched.
                    int code = j.optInt("code");
                    if (code == 200) {
                        // The reset happens before dispatch, so the next 401 after this one
                        // refreshes.
                        RequestHelper.setRefreshState(0);
                        RequestHelper.dispatchResult(results,config);
                    } else if (code == 401) {
                        // A 401 resends on a new thread, so sendWithRefresh's lock is taken off
                        // this callback's thread. One on the token that an ended refresh left is
                        // passed on instead: resending it would only bring the 401 again.
                        boolean resend;
                        synchronized (RequestHelper.class) {
                            // Worked case: with refreshState at 1, no refresh running and a token
                            // equal to the current one, resend is false. If a refresh is still
                            // running, or the state is 0, the request is resent.
                            resend = RequestHelper.refreshing || RequestHelper.refreshState == 0 || !token.equals(ApiConfig.accessToken);
                        }
                        if (resend) {
                            new Thread(new RetryRunnable(this)).start();
                        } else {
                            RequestHelper.dispatchResult(results,config);
                        }
                    } else {
                        RequestHelper.dispatchResult(results,config);
                    }
                } catch (JSONException e) {
                    // A non-JSON body on a request with a token is reported like an error response.
                    LogUtil.e(logTag, "onSuccess parse error=" + e.toString());
                    if (config.callback != null) {
                        config.callback.onResponse(response);
                    }
                }
            } else {
                RequestHelper.dispatchResult(results,config);
            }
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        LogUtil.d(logTag, "onFinish");
        // On a resent 401, this fires for the first attempt too, so the listener sees onFinish
        // before the retried result arrives.
        if (config.callback != null) {
            config.callback.onFinish();
        }
    }

    @Override
    public void onStart(Request<String, ? extends Request> response) {
        super.onStart(response);
        LogUtil.d(logTag, "onStart");
        // Each attempt has its own handler, so a retry calls onStart again.
        if (config.callback != null) {
            config.callback.onStart(response);
        }
    }
}
