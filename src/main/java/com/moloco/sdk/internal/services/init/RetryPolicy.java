package com.moloco.sdk.internal.services.init;

import q7.v_2;

/**
 * A request may be retried for the two status codes checked first below,
 * for codes below 400 and for codes of 500 and above.
 */
public final class RetryPolicy {

    public static final boolean retryableCode(int httpCode) {
        v_2.a_2 codes = v_2.d;
        // Example: 302 and 503 are retried, but another 4xx code is retried only if it equals one
        // of the two listed codes.
        boolean isRetryable = httpCode == codes.U().f0()
            || httpCode == codes.K().f0()
            || httpCode < 400
            || httpCode >= 500;

        return isRetryable;
    }
}
