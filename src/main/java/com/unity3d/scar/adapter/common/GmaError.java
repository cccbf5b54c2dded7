/*
 * AdError subclass whose static factories build one error per AdErrorCode case, all reported under
 * the domain string from getDomain. Factories that take a placement pass the placement id, the ad
 * unit id and the message as format arguments, in that order, and also use the message as the
 * error's own message.
 */
package com.unity3d.scar.adapter.common;

import ads.AdPlacement;

public class GmaError extends AdError {
    public GmaError(AdErrorCode errorCode, Object... args) {
        // No message is given, so only the code and the arguments describe the error.
        super(errorCode, null, args);
    }

    public GmaError(AdErrorCode errorCode, String message, Object... args) {
        super(errorCode, message, args);
    }

    public static GmaError unsupported(String format) {
        return new GmaError(AdErrorCode.SCAR_UNSUPPORTED, format);
    }

    public static GmaError internalLoadError(AdPlacement adPlacement, String message) {
        return new GmaError(AdErrorCode.INTERNAL_LOAD_ERROR, message, adPlacement.getPlacementId(), adPlacement.getAdUnitId(), message);
    }

    public static GmaError internalShowError(AdPlacement adPlacement, String message) {
        return new GmaError(AdErrorCode.INTERNAL_SHOW_ERROR, message, adPlacement.getPlacementId(), adPlacement.getAdUnitId(), message);
    }

    public static GmaError internalSignalsError(String message) {
        // The message serves both as the message and as the single format argument, since there is
        // no placement.
        return new GmaError(AdErrorCode.INTERNAL_SIGNALS_ERROR, message, message);
    }

    public static GmaError adNotLoaded(AdPlacement adPlacement) {
        // The message is built from the placement id, which is also passed as the first argument.
        String message = String.format("Cannot show ad that is not loaded for placement %s", adPlacement.getPlacementId());
        return new GmaError(AdErrorCode.AD_NOT_LOADED_ERROR, message, adPlacement.getPlacementId(), adPlacement.getAdUnitId(), message);
    }

    public static GmaError queryNotFound(AdPlacement adPlacement) {
        String message = String.format("Missing queryInfoMetadata for ad %s", adPlacement.getPlacementId());
        return new GmaError(AdErrorCode.QUERY_NOT_FOUND_ERROR, message, adPlacement.getPlacementId(), adPlacement.getAdUnitId(), message);
    }

    public static GmaError noAd(String placementId, String adUnitId, String message) {
        return new GmaError(AdErrorCode.NO_AD_ERROR, message, placementId, adUnitId, message);
    }

    @Override
    public String getDomain() {
        return "GMA";
    }
}
