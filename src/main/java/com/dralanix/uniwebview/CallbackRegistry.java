/*
 * Process-wide singleton wrapping a raw name-to-handler map, read back through an unchecked
 * generic cast.
 */
package com.dralanix.uniwebview;

import java.util.HashMap;

public final class CallbackRegistry {
    public static final CallbackRegistry instance = new CallbackRegistry();
    public final HashMap map = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T getHandler(String name) {
        // A missing name yields null, and a wrong T fails only later, at the caller's assignment.
        return (T) instance.map.get(name);
    }
}
