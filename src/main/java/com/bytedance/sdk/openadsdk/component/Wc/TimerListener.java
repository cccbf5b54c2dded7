package com.bytedance.sdk.openadsdk.component.Wc;

/**
 * Timer listener: onFinish() when the countdown reaches zero, onTick(...) on every tick.
 */
public interface TimerListener {
    void onFinish();

    /**
     * remaining is never negative. jumpable is elapsed >= the jump threshold.
     */
    void onTick(int remaining, int elapsed, boolean jumpable);
}
