package com.dralanix.uniwebview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import java.io.Closeable;

/**
 * One named web view of the plug-in: its container (toolbar above the web view) placed in the
 * activity's content, and the state the actions work on.
 */
public final class WebViewHolder {
    /** Behind every web view; made with the first holder, removed with the last (ContainerTracker). */
    public static View backgroundView;

    public final String name;
    public final WebViewState webViewContainer;
    public final WebViewState frame;
    public final Toolbar toolbar;
    public final PluginWebView webView;
    public final WebViewComponent webViewComponent = new WebViewComponent() {
        @Override
        public String getName() {
            return name;
        }
    };
    public TransitionListener eventListener = new JsonResponder();
    public Animation animation;
    public Closeable mimeTypeMap;
    public Object pendingData;
    private Rect clipRect;

    public WebViewHolder(Activity activity, String name) {
        this.name = name;
        // Only the first holder creates the background. It is added before the container, so it
        // lies beneath every container.
        if (backgroundView == null) {
            backgroundView = new View(activity);
            activity.addContentView(backgroundView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Both fields refer to the same view.
        webViewContainer = frame = new WebViewState(activity);
        toolbar = new Toolbar(activity);
        webViewContainer.addView(toolbar);
        webView = new PluginWebView(activity, this);
        // Height 0 with weight 1 gives the web view whatever height the toolbar leaves.
        webViewContainer.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        activity.addContentView(webViewContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ViewGroup getContainer() {
        return webViewContainer;
    }

    public ViewGroup getContainerView() {
        return webViewContainer;
    }

    public Rect getClipRect() {
        return clipRect;
    }

    /** The container draws only inside the clip rect (container coordinates). */
    public void setClipRect(Rect rect) {
        clipRect = rect;
        // A null rect removes the clipping.
        webViewContainer.setClipBounds(rect);
    }

    /** A rect in the activity content's coordinates, moved into the container's. */
    public Rect toWebRect(Rect rect) {
        Rect webRect = new Rect(rect);
        // For example, with the container at (50, 100), the rect (60, 120, 160, 220) becomes (10,
        // 20, 110, 120).
        webRect.offset(-webViewContainer.getLeft(), -webViewContainer.getTop());
        return webRect;
    }

    public void setBounds(int x, int y, int width, int height) {
        // In a FrameLayout the margins place the container at (x, y), in pixels.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        webViewContainer.setLayoutParams(params);
    }

    /** Stops a running transition without its end event and takes the views out of the container. */
    public void release() {
        if (animation != null) {
            // The listener is dropped first so that clearing the animation does not run
            // TransitionEndListener.
            animation.setAnimationListener(null);
        }
        webViewContainer.clearAnimation();
        animation = null;
        webViewContainer.removeAllViews();
    }

    /**
     * Shows or hides the container over duration seconds, fading when fade is set and sliding
     * from (or to) edge 1 top, 2 left, 3 bottom, 4 right (0: no slide). TransitionEndListener
     * reports the end.
     */
    public void startTransition(boolean show, boolean fade, int edge, float duration, String identifier) {
        AnimationSet set = new AnimationSet(false);
        if (fade) {
            set.addAnimation(new AlphaAnimation(show ? 0f : 1f, show ? 1f : 0f));
        }
        if (edge > 0) {
            // Offsets are fractions of the parent's size: edge 2 starts or ends one parent width
            // to the left, and edge 3 one parent height below.
            float dx = edge == 2 ? -1f : edge == 4 ? 1f : 0f;
            float dy = edge == 1 ? -1f : edge == 3 ? 1f : 0f;
            int p = Animation.RELATIVE_TO_PARENT;
            set.addAnimation(show ? new TranslateAnimation(p, dx, p, 0f, p, dy, p, 0f)
                    : new TranslateAnimation(p, 0f, p, dx, p, 0f, p, dy));
        }
        // Seconds to milliseconds: 0.3 gives 300, and anything under 1 ms truncates to 0.
        set.setDuration((long) (duration * 1000));
        set.setAnimationListener(new TransitionEndListener(this, show, identifier));
        // Made visible before a show so the animation can be seen; a hide leaves visibility
        // unchanged here.
        if (show) {
            webViewContainer.setVisibility(View.VISIBLE);
        }
        // Kept so that release() can detach its listener.
        animation = set;
        webViewContainer.startAnimation(set);
    }
}
