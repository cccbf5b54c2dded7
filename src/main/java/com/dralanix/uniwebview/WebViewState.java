package com.dralanix.uniwebview;

import android.content.Context;
import android.widget.LinearLayout;

/** A web view's container and frame: the toolbar above the web view, inside the frame insets. */
public final class WebViewState extends LinearLayout {
    public WebViewState(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setInsets(float left, float top, float right, float bottom) {
        setPadding(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
    }
}
