package com.bytedance.sdk.openadsdk.component.reward.manager;

/**
 * The reward page's page controller.
 */
public class PageControl {
}
