// Stand-in for the ad network's (Google Mobile Ads through SCAR) listener for ad manager results.
package manager;

public interface AdLoadListener {
}
