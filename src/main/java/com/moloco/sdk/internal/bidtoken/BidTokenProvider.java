package com.moloco.sdk.internal.bidtoken;

import com.moloco.sdk.internal.FetchError;
import com.moloco.sdk.internal.Result;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `BidTokenProvider` is an interface that defines the contract for services
 * capable of fetching a bid token.
 *
 * Implementations of this interface are responsible for retrieving a [BidToken]
 * based on the provided data.
 */
public interface BidTokenProvider {

    /**
     * Fetches a bid token.
     *
     * @param data The data used to request a bid token.
     * @return A [BidToken] representing the successful fetch of the bid token,
     *         or a [FetchError] if the fetch fails.
     */
    @Nullable
    Object fetchBidToken(
        @NotNull
        String data,
        @NotNull
        Continuation<? super Result<BidToken, FetchError>> continuation
    );
}
