/*
 * Two static helpers: a decrement that rejects zero, and a copy of the first entries of a fixed
 * five-element default array.
 */
package com.dralanix.uniwebview;

public abstract class ArrayUtils {
    public static int safeDecrement(int value) {
        // Zero is rejected with a NullPointerException.
        if (value == 0) {
            throw null;
        }
        // Negative values pass through, e.g. safeDecrement(-1) returns -2.
        return value - 1;
    }

    public static final int[] defaultValues = new int[]{1, 2, 3, 4, 5};

    public static int[] copyPrefix(int length) {
        int[] prefix = new int[length];
        // copyPrefix(3) returns {1, 2, 3}; a length above 5 throws ArrayIndexOutOfBoundsException
        // here.
        System.arraycopy(defaultValues, 0, prefix, 0, length);
        return prefix;
    }
}
