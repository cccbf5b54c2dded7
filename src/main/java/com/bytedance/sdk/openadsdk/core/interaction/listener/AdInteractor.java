package com.bytedance.sdk.openadsdk.core.interaction.listener;

/**
 * Handles the user's interactions with an ad.
 */
public interface AdInteractor {
}
