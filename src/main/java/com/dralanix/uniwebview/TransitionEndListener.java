/*
 * Animation listener for show and hide transitions. When the animation ends, it clears the
 * holder's current animation and reports the matching finished event with the caller's callback
 * id. For a hide, it first makes the container invisible.
 */
package com.dralanix.uniwebview;

import android.view.View;
import android.view.animation.Animation;

public final class TransitionEndListener implements Animation.AnimationListener {

    public final WebViewHolder owner;
    /**
     * True for a show transition and false for a hide; it selects both the event sent and whether
     * the container is hidden.
     */
    public final boolean show;
    public final String callbackId;

    public TransitionEndListener(final WebViewHolder owner,
                                 final boolean show,
                                 final String callbackId) {
        this.owner = owner;
        this.show = show;
        this.callbackId = callbackId;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        // Cleared on both branches, before any event is sent.
        owner.animation = null;
        if (this.show) {
            owner.eventListener.onEvent(owner.webViewComponent.getName(),
                    WebViewEventType.ShowTransitionFinished, callbackId);
        } else {
            // hide, make container itself invisible once the animation is completed.
            owner.webViewContainer.setVisibility(View.INVISIBLE);
            // Sent after the visibility change, so a receiver of HideTransitionFinished finds the
            // container already invisible.
            owner.eventListener.onEvent(owner.webViewComponent.getName(),
                    WebViewEventType.HideTransitionFinished, callbackId);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
