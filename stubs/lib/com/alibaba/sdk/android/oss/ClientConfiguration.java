/* Stand-in for the OSS SDK's client settings (see OSS): the ones the app sets. */
package com.alibaba.sdk.android.oss;

public class ClientConfiguration {
    int connectionTimeout = 60 * 1000;
    int socketTimeout = 60 * 1000;
    int maxConcurrentRequest = 5;

    public void setConnectionTimeout(int millis) {
        connectionTimeout = millis;
    }

    public void setSocketTimeout(int millis) {
        socketTimeout = millis;
    }

    public void setMaxConcurrentRequest(int count) {
        maxConcurrentRequest = count;
    }

    /** The stand-in makes one attempt: a failure is reported at once. */
    public void setMaxErrorRetry(int count) {
    }
}
