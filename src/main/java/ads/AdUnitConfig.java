package ads;

/**
 * One ad unit of a screen, as listed under "adUnits" in the ad settings file.
 */
public class AdUnitConfig {

    private final String adUnitId;

    /**
     * Holds the id string given under one key of "adUnits".
     */
    public AdUnitConfig(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
