package com.dralanix.uniwebview;

public final class WebViewHolder2 {
}
