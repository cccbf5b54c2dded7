package com.bytedance.sdk.openadsdk.component.Wc;

/**
 * Timer listener: YT() when the countdown reaches zero, vN(...) on every tick.
 */
public interface vN {
    void YT();

    void vN(int remaining, int elapsed, boolean jumpable);
}
