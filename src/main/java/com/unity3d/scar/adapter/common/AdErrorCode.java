/*
 * Error kinds for AdError: unsupported, internal failures, and a missing ad or query.
 */
package com.unity3d.scar.adapter.common;

public enum AdErrorCode {
    SCAR_UNSUPPORTED,
    INTERNAL_LOAD_ERROR,
    INTERNAL_SHOW_ERROR,
    INTERNAL_SIGNALS_ERROR,
    AD_NOT_LOADED_ERROR,
    QUERY_NOT_FOUND_ERROR,
    NO_AD_ERROR
}
