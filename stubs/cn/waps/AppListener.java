// Stands in for the ad network's SDK (not to be had here): told when one of its screens closes.
package cn.waps;

public class AppListener {
    public void onOffersClose() {
    }
}
