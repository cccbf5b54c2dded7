/*
 * Marker interface with no members; implementing it only tags a type.
 */
package com.dralanix.uniwebview;

public interface WebViewLifecycle {
}
