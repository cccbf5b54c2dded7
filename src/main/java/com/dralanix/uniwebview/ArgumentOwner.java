package com.dralanix.uniwebview;

/** The object whose arguments NullCheckHelper checks. */
public interface ArgumentOwner {
}
