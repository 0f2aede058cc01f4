/* Stand-in for the OSS SDK's upload result (see com.alibaba.sdk.android.oss.OSS). */
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
}
