package com.dralanix.uniwebview;

public final class WebViewHelper {
}
