// Stand-in for Cronet's engine API (org.chromium.net.CronetEngine), whose artifact Maven Central
// does not serve. Only what the analytics SDK calls: a Builder over a Context that builds an engine.
package org.chromium.net;

import android.content.Context;

public abstract class CronetEngine {
    private final Context context;

    protected CronetEngine(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * Unlike Cronet, this engine cannot send requests.
         */
        public CronetEngine build() {
            return new CronetEngine(context) { };
        }
    }
}
