/*
 * Holds the end card's four views, which are given once in the constructor. Callers get the cover
 * itself, and they show or hide the other three only through their setters.
 */
package com.bytedance.sdk.openadsdk.component.reward.view;

import android.view.View;

/**
 * The end card's views: the full cover, the primary and secondary parts and the content.
 */
public class EndCardView {
    private final View cover;
    private final View primary;
    private final View secondary;
    private final View content;

    public EndCardView(View cover, View primary, View secondary, View content) {
        this.cover = cover;
        this.primary = primary;
        this.secondary = secondary;
        this.content = content;
    }

    public View getRewardFullCover() {
        return cover;
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE and passes the value straight to the view.
     */
    public void setPrimaryVisibility(int visibility) {
        primary.setVisibility(visibility);
    }

    public void setSecondaryVisibility(int visibility) {
        secondary.setVisibility(visibility);
    }

    public void setContentVisibility(int visibility) {
        content.setVisibility(visibility);
    }
}
