/*
 * Callbacks through which AdManager tells its caller an interstitial finished or was unavailable.
 */
package lib.ad;

public interface AdInterstitialListener {
    public void showInterstitialAd();
    public void notReadyInterstitialAd();
}
