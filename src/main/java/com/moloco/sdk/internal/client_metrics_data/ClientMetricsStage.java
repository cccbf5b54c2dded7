package com.moloco.sdk.internal.client_metrics_data;

import org.jetbrains.annotations.NotNull;

/**
 * The stages timed by client metrics; metricName is the name the metric is recorded under.
 */
public enum ClientMetricsStage {
    /**
     * metricName is what gets recorded; renaming the constant leaves the recorded name unchanged.
     */
    CreateToLoad("create_to_load");

    @NotNull
    public final String metricName;

    ClientMetricsStage(String metricName) {
        this.metricName = metricName;
    }

    @NotNull
    public final String getMetricName() {
        return metricName;
    }
}
