package com.bytedance.sdk.openadsdk.viewability;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The live trackers by tracking id. A tracker registers itself when made; the scheduler removes it
 * when it is finished or no longer valid.
 */
public class ViewabilityRegistry {
    /**
     * A concurrent map, so register, get and remove can run on different threads.
     */
    private static final Map<Integer, ViewabilityTracker> trackers = new ConcurrentHashMap<>();

    /** Called once, with the view's size and alpha, when the tracked view was viewable long enough. */
    public interface Callback {
        void onViewable(ViewMetrics metrics);
    }

    static void register(ViewabilityTracker tracker) {
        // A tracker whose id is already present replaces the earlier one.
        trackers.put(tracker.getTrackingId(), tracker);
    }

    public static ViewabilityTracker get(Integer id) {
        return trackers.get(id);
    }

    public static void remove(Integer id) {
        trackers.remove(id);
    }
}
