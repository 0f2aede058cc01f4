/*
 * Stand-in for the OSS SDK's temporary (STS) credentials (see com.alibaba.sdk.android.oss.OSS):
 * not used, as the stand-in's storage server doesn't check signatures.
 */
package com.alibaba.sdk.android.oss.common.auth;

public class OSSStsTokenCredentialProvider implements OSSCredentialProvider {
    public OSSStsTokenCredentialProvider(String accessKeyId, String secretKeyId, String securityToken) {
    }
}
