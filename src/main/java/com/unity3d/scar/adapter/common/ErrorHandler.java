/*
 * Receives an error of type T through its single method.
 */
package com.unity3d.scar.adapter.common;

public interface ErrorHandler<T> {
    void handleError(T error);
}
