package com.moloco.sdk.internal.ortb;

import com.moloco.sdk.internal.Result;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `OrtbClient` is an interface that defines the contract
 * for services capable of fetching an OpenRTB (ORTB) response.
 *
 * Implementations of this interface are responsible for retrieving
 * a [com.moloco.sdk.internal.ortb.model.OrtbResponse] based on the provided
 * data.
 */
public interface OrtbClient {

    /**
     * Fetches an ORTB response based on the provided [data].
     *
     * @param data The data used to request the ORTB response.
     * @return [com.moloco.sdk.internal.ortb.model.OrtbResponse] if the fetch is successful,
     *         or [String] (reason for failure) if the fetch fails.
     */
    @Nullable
    Object fetchOrtbResponse(
        @NotNull
        String data,
        @NotNull
        Continuation<? super Result<com.moloco.sdk.internal.ortb.model.OrtbResponse, String>> continuation
    );
}
