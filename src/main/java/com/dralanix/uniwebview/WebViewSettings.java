package com.dralanix.uniwebview;

/** A web view's configuration. */
public final class WebViewSettings {
    public final WebViewHelper schemeHandler = new WebViewHelper();
}
