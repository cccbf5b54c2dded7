/*
 * Holds either a success value or a failure value, never both.
 */
package com.moloco.sdk.internal

sealed class Result<out T, out E> {
    data class Success<T>(val value: T) : Result<T, Nothing>()
    data class Failure<E>(val value: E) : Result<Nothing, E>()
}
