/*
 * Animation listener for an animate-to move. When the animation ends, it clears the holder's
 * current animation and applies the target bounds captured at construction. It then reports
 * AnimateToFinished with the caller's callback id to the holder's event listener.
 */
package com.dralanix.uniwebview;

import android.view.animation.Animation;

public final class AnimateToListener implements Animation.AnimationListener {
    public final WebViewHolder owner;
    public final String callbackId;

    /**
     * Target frame in the holder's coordinates, fixed at construction and applied unchanged in
     * onAnimationEnd.
     */
    public final int x, y, width, height;

    public AnimateToListener(final WebViewHolder owner,
                             final int x,
                             final int y,
                             final int width,
                             final int height,
                             final String callbackId) {
        this.owner = owner;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.callbackId = callbackId;
    }

    /**
     * Start and repeat need no handling; only the end of the animation triggers work.
     */
    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        // Apply the final frame once the animation is over.
        owner.animation = null;
        // Bounds are set before the event is sent, so a receiver of AnimateToFinished already sees
        // the final frame.
        owner.setBounds(x, y, width, height);

        owner.eventListener.onEvent(owner.webViewComponent.getName(),
                WebViewEventType.AnimateToFinished, callbackId);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
