package com.bytedance.sdk.openadsdk.component.reward.manager;

import com.bytedance.sdk.openadsdk.component.reward.view.EndCardMode;
import com.bytedance.sdk.openadsdk.component.reward.view.EndCardView;
import com.bytedance.sdk.openadsdk.core.model.AdPlayState;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The reward page's shared state and controllers.
 */
public class RewardPageContext {
    /**
     * Shared by one reward page's controllers as plain public fields with no locking; only the
     * three flags at the end are atomic.
     */
    public AdPlayState adModel;
    public int videoDuration;
    public int rewardTimes;
    public PlayerState playerState;
    public EndCardView endCardView;
    public PageControl pageControl;
    public BottomBarControl bottomBarControl;
    /**
     * Stays STANDARD until another part of the code sets it.
     */
    public EndCardMode endCardMode = EndCardMode.STANDARD;
    public boolean deviceStateFlag;
    /**
     * Each flag starts false; compareAndSet lets a change of state happen just once across
     * threads.
     */
    public final AtomicBoolean coverVisible = new AtomicBoolean();
    public final AtomicBoolean isFinished = new AtomicBoolean();
    public final AtomicBoolean isClosing = new AtomicBoolean();
}
