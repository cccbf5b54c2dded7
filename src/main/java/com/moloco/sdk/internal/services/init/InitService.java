/*
 * Suspending initialization contract of the same shape as the message-level service, but a failure
 * is reported as a FetchError rather than a String reason.
 */
package com.moloco.sdk.internal.services.init;

import com.moloco.sdk.InitResponse;
import com.moloco.sdk.internal.FetchError;
import com.moloco.sdk.internal.Result;
import com.moloco.sdk.publisher.MediationInfo;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface InitService {
    @Nullable
    Object initialize(
        @NotNull
        String appKey,
        @Nullable
        MediationInfo mediationInfo,
        @NotNull
        Continuation<? super Result<InitResponse, FetchError>> continuation
    );
}
