/*
 * Passes the shared page context on to RewardLayoutController and adds nothing of its own.
 */
package com.bytedance.sdk.openadsdk.component.reward.layout;

import com.bytedance.sdk.openadsdk.component.reward.manager.RewardPageContext;

/**
 * The full-screen ad's layout controller.
 */
public class FullScreenLayoutController extends RewardLayoutController {
    public FullScreenLayoutController(RewardPageContext context) {
        super(context);
    }
}
