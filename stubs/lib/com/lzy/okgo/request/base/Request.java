/* Stand-in for OkGo's request base (see com.lzy.okgo.OkGo): url, headers, and the call itself. */
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.RequestBody;

public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final Headers.Builder headers = new Headers.Builder();

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.set(key, value == null ? "" : value);
        return (R) this;
    }

    protected abstract RequestBody body();

    @SuppressWarnings("unchecked")
    public void execute(StringCallback callback) {
        OkGo okGo = OkGo.getInstance();
        Request<String, ? extends Request> self = (Request<String, ? extends Request>) this;
        okGo.getDelivery().post(() -> callback.onStart(self));
        // This stub builds every request as a POST in the base class, whereas OkGo's request
        // subclasses each send their own HTTP method.
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).headers(headers.build()).post(body()).build();
        send(okGo, request, callback, okGo.getRetryCount());
    }

    private void send(OkGo okGo, okhttp3.Request request, StringCallback callback, int retriesLeft) {
        okGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (retriesLeft > 0) {
                    send(okGo, request, callback, retriesLeft - 1);
                    return;
                }
                okGo.getDelivery().post(() -> {
                    callback.onError(Response.error(e));
                    callback.onFinish();
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String text = response.body() == null ? "" : response.body().string();
                response.close();
                okGo.getDelivery().post(() -> {
                    if (response.isSuccessful()) {
                        callback.onSuccess(Response.success(text));
                    } else {
                        callback.onError(Response.error(new IOException("HTTP " + response.code())));
                    }
                    callback.onFinish();
                });
            }
        });
    }
}
