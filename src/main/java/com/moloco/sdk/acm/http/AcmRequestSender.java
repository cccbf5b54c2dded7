package com.moloco.sdk.acm.http;

import kotlin.Result;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import io.ktor.client.request.HttpRequestBuilder;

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
        @NotNull Function1<? super HttpRequestBuilder, Unit> reportRequestCallback,
        @NotNull Continuation<? super Result<String>> continuation
    );
}
