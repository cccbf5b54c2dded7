package com.bytedance.sdk.openadsdk.component.JHX;

/**
 * Countdown listener: told the elapsed seconds on every tick.
 */
public interface CountdownListener {
    /**
     * elapsed is the duration minus the remaining seconds, so the first tick reports 0.
     */
    void onTick(int elapsed);
}
