/*
 * Builds a message by concatenating four strings in their given order.
 */
package com.dralanix.uniwebview;

public abstract class MessageFormatter {
    public static String concatWithLogger(
            String prefix,
            String name,
            String value,
            String fieldName,
            ConcatHelper logger) {
        // Null parts appear as the text "null".
        return prefix + name + value + fieldName;
    }
}
