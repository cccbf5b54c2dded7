/*
 * Builds a message by concatenating three strings and a boolean.
 */
package com.dralanix.uniwebview;

public abstract class BoolMessageFormatter {
    public static String concatWithFlag(
            String a,
            String b,
            String c,
            boolean bool,
            ConcatHelper logger
    ) {
        // Null parts appear as "null", e.g. "a", "b", "c", true gives "abctrue".
        return a + b + c + bool;
    }
}
