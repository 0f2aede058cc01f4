/* Stand-in for the OSS SDK's credentials (see com.alibaba.sdk.android.oss.OSS). */
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {
}
