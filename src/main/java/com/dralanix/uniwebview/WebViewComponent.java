package com.dralanix.uniwebview;

public abstract class WebViewComponent {
}
