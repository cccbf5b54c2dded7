package com.bytedance.sdk.openadsdk.component.reward.view;

/**
 * How the end card is shown: STANDARD shows both end card parts, COMPACT neither.
 */
public enum EndCardMode {
    /**
     * STANDARD is the default mode in RewardPageContext.
     */
    STANDARD,
    COMPACT
}
