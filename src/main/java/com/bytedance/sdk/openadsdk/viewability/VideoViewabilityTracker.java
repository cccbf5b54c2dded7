/*
 * Tracks whether a video ad view stays visible for 2000 ms, checking every 200 ms, but counts only
 * while the internal state is 1. Player events reach onStateChanged: 6 or 5 set state 0, 3 or 2
 * set state 2, and both reset the timer. An event of 0 sets state 1 and starts tracking. While
 * state is 0 or 2, isShown clears the shown flag, so the scheduler stops re-enqueuing this
 * tracker.
 */
package com.bytedance.sdk.openadsdk.viewability;

import android.view.View;

import com.bytedance.sdk.openadsdk.core.model.AdPlayState;

/**
 * 视频可见性观察类
 */

public class VideoViewabilityTracker extends ViewabilityTracker{
    private int state; // 观察状态  "0:默认状态，未调用开始播放;2:错误状态，播放错误;1:运行状态，调用开始播放并未出错"
    public VideoViewabilityTracker(Integer id,View view, AdPlayState model, ViewabilityRegistry.Callback listener) {
        super(id, view, model, 2000 , listener);
        state = 0;
    }

    @Override
    protected void reportVisible() {
        super.reportVisible();
    }

    @Override
    public int getDelayMs() {
        return 200;
    }

    @Override
    protected void onStateChanged(int state) {
        if (isFinished()) {
            return;
        }

        if (state == 6 || state == 5) {
            this.state = 0;
            resetVisibleTimer();
        }

        if (state == 3 || state == 2) {
            this.state = 2;
            resetVisibleTimer();
        }

        // Only a change into state 1 calls startTracking; repeated 0 events are ignored. The state
        // must be set before the call, or the startTracking override below returns at once.
        if (this.state != 1 && state == 0){
            this.state = 1;
            startTracking();
        }
    }

    @Override
    protected boolean isViewable() {
        return VisibilityChecker.isVisible(viewRef.get(),adModel.getViewabilityConfig())&& state == 1;
    }

    @Override
    public boolean isShown() {
        // When not in state 1, the flag is cleared, so super.isShown() returns false and the whole
        // method returns false. The cleared flag also lets a later startTracking's compareAndSet
        // succeed again.
        boolean notRunning = state == 2 || state == 0;
        if (notRunning) {
            shown.set(false);
        }
        return !notRunning || super.isShown();
    }

    @Override
    public void startTracking() {
        if (state != 1) {
            return;
        }
        super.startTracking();
    }
}
