package com.bytedance.sdk.openadsdk.component.reward.manager;

import android.view.View;

/**
 * The reward page's bottom bar: a primary and a secondary part and an extra section.
 */
public class BottomBarControl {
    private final View primary;
    private final View secondary;
    private final View extra;

    public BottomBarControl(View primary, View secondary, View extra) {
        this.primary = primary;
        this.secondary = secondary;
        this.extra = extra;
    }

    public void setPrimaryShown(boolean shown) {
        // GONE rather than INVISIBLE, so a hidden part gives its space back to the layout.
        primary.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void setSecondaryShown(boolean shown) {
        secondary.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void setExtraShown(boolean shown) {
        extra.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** The default bar has no extra section. */
    public void showDefault() {
        // Only the extra section changes; primary and secondary keep whatever visibility they had.
        setExtraShown(false);
    }

    /** A flagged device state (no network) disables the primary part. */
    public void applyDeviceState(boolean flagged) {
        // The primary part stays visible when disabled but no longer responds to clicks.
        primary.setEnabled(!flagged);
    }
}
