package com.moloco.sdk.acm.http;

import f9.r_2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import q7.l_2;

/**
 * Abstraction for sending HTTP requests in the ACM library.
 */
public interface AcmRequestSender {

    /**
     * Sends an HTTP request.
     *
     * @param request The request to send.
     * @param reportRequestCallback A callback that is handed the request.
     * @return The raw HTTP response body as a String, wrapped in a result.
     */
    @Nullable
    Object send(
        @NotNull AcmRequest request,
        @NotNull Function1<? super l_2, Unit> reportRequestCallback,
        @NotNull Continuation<? super r_2<String>> $completion
    );
}
