/* Stand-in for the OSS SDK's request base (see com.alibaba.sdk.android.oss.OSS). */
package com.alibaba.sdk.android.oss.model;

public class OSSRequest {
    public enum CRC64Config {
        NULL, YES, NO
    }

    /** The storage stand-in returns no CRC64 to compare with, so there is nothing to check. */
    public void setCRC64(CRC64Config crc64) {
    }
}
