/*
 * Suspending initialization contract: given an app key and optional mediation info, it completes
 * the continuation with an InitResponse or a String failure reason; the Object return follows the
 * Kotlin suspend convention.
 */
package com.moloco.sdk.internal.services.init;

import com.moloco.sdk.InitResponse;
import com.moloco.sdk.internal.Result;
import com.moloco.sdk.publisher.MediationInfo;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface InitMessageService {
    @Nullable
    Object initialize(
        @NotNull
        String appKey,
        @Nullable
        MediationInfo mediationInfo,
        @NotNull
        Continuation<? super Result<InitResponse, String>> continuation
    );
}
