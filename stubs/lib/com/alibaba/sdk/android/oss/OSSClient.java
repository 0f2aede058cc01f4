/*
 * Stand-in for the OSS SDK's client (see OSS): PUTs the object's bytes to the endpoint, path
 * style (endpoint/bucket/key), on a pool of maxConcurrentRequest threads, reporting the progress
 * and the outcome on that thread; outcomes are reported one at a time.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class OSSClient implements OSS {
    private static final AtomicInteger running = new AtomicInteger();

    private final Context context;
    private final String endpoint;
    private final ClientConfiguration conf;
    private final ExecutorService executor;

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider, ClientConfiguration conf) {
        this.context = context;
        this.endpoint = endpoint;
        this.conf = conf;
        this.executor = Executors.newFixedThreadPool(conf.maxConcurrentRequest);
    }

    /** Uploads not yet reported, in every client; the phone stand-in waits for them. */
    public static int running() {
        return running.get();
    }

    /**
     * Returns nothing, where the SDK's asyncPutObject returns an OSSAsyncTask through which the
     * caller can wait for the upload or cancel it.
     */
    @Override
    public void asyncPutObject(PutObjectRequest request, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        running.incrementAndGet();
        executor.execute(() -> {
            try {
                put(request, callback);
            } finally {
                running.decrementAndGet();
            }
        });
    }

    private void put(PutObjectRequest request, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        HttpURLConnection http;
        try {
            byte[] data;
            try (InputStream in = request.getUploadUri() != null
                    ? context.getContentResolver().openInputStream(request.getUploadUri())
                    : new FileInputStream(request.getUploadFilePath())) {
                data = in.readAllBytes();
            }
            http = (HttpURLConnection) new URL(endpoint + "/" + request.getBucketName() + "/" + request.getObjectKey()).openConnection();
            http.setConnectTimeout(conf.connectionTimeout);
            http.setReadTimeout(conf.socketTimeout);
            http.setRequestMethod("PUT");
            http.setDoOutput(true);
            http.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = http.getOutputStream()) {
                for (int at = 0; at < data.length; at += 8192) {
                    int n = Math.min(8192, data.length - at);
                    out.write(data, at, n);
                    if (request.getProgressCallback() != null) {
                        request.getProgressCallback().onProgress(request, at + n, data.length);
                    }
                }
            }
            if (http.getResponseCode() / 100 != 2) {
                String body = http.getErrorStream() == null ? "" : new String(http.getErrorStream().readAllBytes(), "UTF-8");
                // The error code here is the HTTP status as text, while the SDK reads it from the
                // Code element of the XML body the server sends with an error.
                ServiceException failure = new ServiceException(http.getResponseCode(), http.getResponseMessage(),
                        String.valueOf(http.getResponseCode()), http.getHeaderField("x-oss-request-id"), http.getURL().getHost(), body);
                report(() -> callback.onFailure(request, null, failure));
                return;
            }
        } catch (IOException | RuntimeException e) {
            report(() -> callback.onFailure(request, new ClientException(e.toString(), e), null));
            return;
        }
        report(() -> callback.onSuccess(request, new PutObjectResult()));
    }

    private static synchronized void report(Runnable outcome) {
        outcome.run();
    }
}
