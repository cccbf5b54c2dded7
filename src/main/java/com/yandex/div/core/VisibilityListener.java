/*
 * DEFAULT_LISTENER is a method reference to a private static method that ignores the map, so it
 * does nothing.
 */
package com.yandex.div.core;

import android.view.View;

import java.util.Map;

import model.ViewStateMap;

public interface VisibilityListener {

    VisibilityListener DEFAULT_LISTENER = VisibilityListener::notifyVisibility;

    private static void notifyVisibility(Map visibleViews) {
        // no op
    }

    void onVisibilitiesChanged(Map<View, ViewStateMap> visibleViews);
}
