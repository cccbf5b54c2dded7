/*
 * Holds a process-wide singleton and a shared raw, insertion-ordered map, both created at class
 * load.
 */
package com.dralanix.uniwebview;

import java.util.LinkedHashMap;

public final class ActivityRegistry {
    public static final ActivityRegistry instance = new ActivityRegistry();

    public static final LinkedHashMap registry = new LinkedHashMap<>();
}
