/*
 * Process-wide singleton owning one raw hash map, reached through the static instance.
 */
package com.dralanix.uniwebview;

import java.util.HashMap;

public final class ResultRegistry {
    public static final ResultRegistry instance = new ResultRegistry();

    public final HashMap map = new HashMap<>();
}
