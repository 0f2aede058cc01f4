/* Stand-in for the OSS SDK's progress callback (see com.alibaba.sdk.android.oss.OSS). */
package com.alibaba.sdk.android.oss.callback;

public interface OSSProgressCallback<T> {
    void onProgress(T request, long currentSize, long totalSize);
}
