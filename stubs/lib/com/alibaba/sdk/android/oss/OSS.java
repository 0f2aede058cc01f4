/*
 * Stand-in for the Alibaba Cloud OSS client (com.alibaba.sdk.android.oss). The served SDK signs
 * every request with the access key, and the app's keys are blank, so it refuses to upload; this
 * stand-in keeps just the members that the app calls and uploads for real to a storage server
 * (the backend stand-in's /oss/ path) without signing.
 */
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

public interface OSS {
    /** Uploads on a worker thread and reports there, as the SDK does. */
    void asyncPutObject(PutObjectRequest request, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback);
}
