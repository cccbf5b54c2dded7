// Stand-in for Cronet's API version holder (org.chromium.net.ApiVersion), whose artifact Maven
// Central does not serve. The provider installer asks it for the API level the app was built with.
package org.chromium.net;

public final class ApiVersion {
    private static final int API_LEVEL = 18;

    private ApiVersion() {
    }

    public static int getApiLevel() {
        return API_LEVEL;
    }
}
