package com.dralanix.uniwebview;

public abstract class BoolMessageFormatter {
    public static String concatWithFlag(
            String a,
            String b,
            String c,
            boolean bool,
            ConcatHelper logger
    ) {
        String formatted = a + b + c + bool;
        return formatted;
    }
}
