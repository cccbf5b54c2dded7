package com.moloco.sdk.internal.client_metrics_data;

import org.jetbrains.annotations.NotNull;

/**
 * Used for client metrics tracking.
 *
 * This enum defines the keys used for different data points when tracking client metrics.
 * The keys are associated with their purpose to clarify what data they represent.
 */
public enum ClientMetricsKey {
    /**
     * The reason for the metric event.
     */
    Reason("reason"),

    /**
     * The type of the ad.
     */
    AdType("ad_type"),

    /**
     * The result of the operation associated with the metric.
     */
    Result("result"),

    /**
     * The country where the event occurred.
     */
    Country("country"),

    /**
     * The retry attempt number.
     */
    RetryAttempt("attempt");

    /**
     * The raw key string used in the tracking system.
     * <p>
     * This value is what gets sent in the metric data, e.g., "reason", "ad_type", etc.
     */
    @NotNull
    public final String key;

    /**
     * @param key The underlying string representation of the key.
     */
    ClientMetricsKey(String key) {
        // The string, not the constant name, is what gets sent, so renaming a constant keeps the
        // tracked key but editing this string changes it.
        this.key = key;
    }

    /**
     * Retrieves the raw string value of the key.
     *
     * @return The string value of the key used in metric tracking.
     */
    @NotNull
    public final String getKey() {
        // Always the same value as the public key field, which is final and set once per constant.
        return key;
    }
}
