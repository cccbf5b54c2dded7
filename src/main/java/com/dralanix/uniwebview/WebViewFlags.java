/*
 * Global mutable flags in static fields, shared across the process; all start false except
 * enableLog and isReady, which start true.
 */
package com.dralanix.uniwebview;

public abstract class WebViewFlags {
    public static boolean isClosed = false;
    public static boolean showProgress = false;
    public static boolean enableLog = true;
    public static boolean isLoading = false;
    public static boolean isReady = true;
    public static boolean isPaused = false;
}
