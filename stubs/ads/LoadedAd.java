// Stand-in for the ad network's (Google Mobile Ads through SCAR) loaded ad: the concrete adapter's
// ads implement show.
package ads;

import android.app.Activity;

public interface LoadedAd {
    void show(Activity activity);
}
