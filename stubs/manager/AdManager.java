// Stand-in for the ad network's (Google Mobile Ads through SCAR) ad manager, which a concrete
// adapter supplies.
package manager;

import android.content.Context;
import ads.AdConfig;

public interface AdManager {
    void initialize(Context context, String gameId, AdConfig adConfig, AdLoadListener adLoadListener);

    void setMute(Context context, boolean mute, AdLoadListener adLoadListener);
}
