package com.bytedance.sdk.openadsdk.component.reward.manager;

/**
 * The reward page's video player state.
 */
public class PlayerState {
}
