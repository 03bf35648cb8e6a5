// Stands in for the ad network's SDK (not to be had here): one of its ads, as the network serves it.
package cn.waps;

public class AdInfo {
    private final String adId;
    private final String adName;
    private final String adText;

    public AdInfo(String adId, String adName, String adText) {
        this.adId = adId;
        this.adName = adName;
        this.adText = adText;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdName() {
        return adName;
    }

    public String getAdText() {
        return adText;
    }
}
