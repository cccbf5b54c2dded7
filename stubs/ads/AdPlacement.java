// Stand-in for the ad network's (Google Mobile Ads through SCAR) ad placement: a placement id and
// the ad unit id it loads from.
package ads;

public class AdPlacement {
    private final String placementId;
    private final String adUnitId;

    public AdPlacement(String placementId, String adUnitId) {
        this.placementId = placementId;
        this.adUnitId = adUnitId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
