/*
 * Base type whose subclasses supply the name the animation listeners pass as the first argument of
 * each event.
 */
package com.dralanix.uniwebview;

public abstract class WebViewComponent {
    public abstract String getName();
}
