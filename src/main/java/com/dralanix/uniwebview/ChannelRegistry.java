/*
 * Process-wide singleton holding a raw name-keyed map whose entries are removed by name.
 */
package com.dralanix.uniwebview;

import java.util.HashMap;

public final class ChannelRegistry {
    public static final ChannelRegistry instance = new ChannelRegistry();
    public final HashMap map = new HashMap<>();

    public static Object remove(String name) {
        // Returns the removed value, or null when the name is absent.
        return instance.map.remove(name);
    }
}
