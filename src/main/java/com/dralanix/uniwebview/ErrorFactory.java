package com.dralanix.uniwebview;

import java.util.HashMap;
import java.util.Map;

public final class ErrorFactory {
    public static CallbackPayload createError(
            final String failingUrl,
            final int errorCode,
            final String errorDescription) {

        Map map;
        String errorDomain;
        // failingURL is added only for a non-null failingUrl; otherwise the payload gets no map
        // at all.
        if (failingUrl != null) {
            map = new HashMap<>();
            map.put("failingURL", failingUrl);
        } else  {
            map = null;
        }

        errorDomain = "";
        // Example: errorCode -2 becomes the string "-2".
        String errorCodeString = String.valueOf(errorCode);

        // A null errorDescription becomes an empty description.
        String description = errorDescription == null ? "" : errorDescription;

        return new CallbackPayload(errorDomain, errorCodeString, description, map);
    }

}
