// Stand-in for the ad SDK's extra request parameters (none are used here).
package com.bytedance.sdk.openadsdk.core.model;

public class RequestParams {
}
