package com.dralanix.uniwebview;

import java.util.HashMap;
import java.util.Map;

public final class ErrorFactory {
    public static CallbackPayload createError(
            final String errorPrefix,
            final int errorCode,
            final String errorSuffix) {

        Map map;
        String errorDomain;
        // failingURL is added only for a non-null errorPrefix; otherwise the payload gets no map
        // at all.
        if (errorPrefix != null) {
            map = new HashMap<>();
            map.put("failingURL", errorPrefix);
        } else  {
            map = null;
        }

        errorDomain = "";
        // Example: errorCode -2 becomes the string "-2".
        String errorCodeString = String.valueOf(errorCode);

        // A null suffix becomes an empty description.
        String description = errorSuffix == null ? "" : errorSuffix;

        return new CallbackPayload(errorDomain, errorCodeString, description, map);
    }

}
