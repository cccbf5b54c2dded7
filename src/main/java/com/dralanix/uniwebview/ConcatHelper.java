package com.dralanix.uniwebview;

/** Passed along to the string helpers (MessageFormatter, BoolMessageFormatter, StringConcat). */
public interface ConcatHelper {
}
