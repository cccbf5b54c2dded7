package com.moloco.sdk.internal.services.init;

import io.ktor.http.HttpStatusCode;

/**
 * A request may be retried for the two status codes checked first below,
 * for codes below 400 and for codes of 500 and above.
 */
public final class RetryPolicy {

    public static final boolean retryableCode(int httpCode) {
        HttpStatusCode.Companion codes = HttpStatusCode.Companion;
        // Example: 302 and 503 are retried, but another 4xx code is retried only if it equals one
        // of the two listed codes.
        return httpCode == codes.getRequestTimeout().getValue()
            || httpCode == codes.getTooManyRequests().getValue()
            || httpCode < 400
            || httpCode >= 500;
    }
}
