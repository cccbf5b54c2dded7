// Stand-in for the ad network's (Google Mobile Ads through SCAR) ad configuration, handed to
// AdManager.initialize as it is.
package ads;

public class AdConfig {
}
