package com.bytedance.sdk.openadsdk.viewability;

/**
 * A tracked view's size and alpha when it was reported.
 */
public class ViewMetrics {
    /**
     * Fixed at construction; a later resize or alpha change is not reflected.
     */
    public final int width;
    public final int height;
    public final float alpha;

    public ViewMetrics(int width, int height, float alpha) {
        this.width = width;
        this.height = height;
        this.alpha = alpha;
    }
}
