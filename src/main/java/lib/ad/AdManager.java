/*
 * Holds one shared AdMob helper that builds a banner into the activity's adview layout, a rewarded
 * video ad and an interstitial ad. setActivity must come first, because every ad is built from the
 * stored activity. The rewarded ad needs initRewardedAd before it is loaded, shown or checked. The
 * interstitial needs initInterstitialAd and setInterstitialAdListener before runInterstitialAd.
 * Both are created once and reused, and their run methods request a new load when nothing is
 * loaded, so a later call can show it.
 */
package lib.ad;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Random;

import lib.comm.Common;

import my.good.app.placetalk.R;

public class AdManager {
    private Activity act;

    String TAG = "ADMOB";
    AdView adView = null;

    /**
     * Set and read only by callers through its getter and setter; nothing else in this class
     * changes it.
     */
    boolean getChangePlaceReward = false;

    /**
     * Created on the first getInstance call and then reused; it works with whichever activity
     * setActivity stored last.
     */
    static AdManager admob;
    public static AdManager getInstance() {
        if (admob == null) { admob = new AdManager(); }
        return admob;
    }
    public void setActivity(Activity act) { this.act = act; }

    /**
     * Builds a new banner on each call and appends it to the adview LinearLayout, so two calls add
     * two banners. Any exception is printed and swallowed, such as the null layout when the
     * current activity has no adview view. The method returns true either way.
     */
    public boolean runBannerAd(){
        try{
            AdView bannerView = new AdView(act);
            bannerView.setAdSize(AdSize.BANNER);
            bannerView.setAdUnitId(Common.ADMOB_BANNER_ID);

            // Each callback only forwards to the base class, so banner events change nothing here.
            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            bannerView.loadAd(adRequest);

            LinearLayout layout = act.findViewById(R.id.adview);
            layout.addView(bannerView);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return true;
    }

    RewardedVideoAd rewardedVideo;
    public void initRewardedAd(RewardedVideoAdListener rewardedVideoAdListener){
        // The ad is created only on the first call; later calls only replace the listener, so the
        // last listener passed gets all rewarded events.
        if (rewardedVideo == null) { rewardedVideo = MobileAds.getRewardedVideoAdInstance(act); }
        rewardedVideo.setRewardedVideoAdListener(rewardedVideoAdListener);
    }

    public void loadRewardedAd(){
        // Needs initRewardedAd first, since rewardedVideo is null until then. No request is made
        // while an ad is already loaded.
        if(!rewardedVideo.isLoaded()){
            AdRequest adRequest = new AdRequest.Builder().build();
            rewardedVideo.loadAd(Common.ADMOB_REWARDED_ID, adRequest);
        }
    }

    public void runRewardedAd(){
        try{
            // When the ad is not ready, this only starts a load, so the caller has to call again
            // once it has loaded. Exceptions are printed and swallowed, including the null ad
            // before initRewardedAd.
            if (rewardedVideo.isLoaded()) { rewardedVideo.show(); }
            else {
                loadRewardedAd();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isGetChangePlaceReward() {
        return getChangePlaceReward;
    }

    public void setGetChangePlaceReward(boolean getChangePlaceReward) {
        this.getChangePlaceReward = getChangePlaceReward;
    }

    public boolean isRewardLoaded(){
        return rewardedVideo.isLoaded();
    }

    InterstitialAd interstitial;
    /**
     * Creates the interstitial on the first call only, and requests an ad unless one is already
     * loaded, so repeated calls do not stack requests.
     */
    public void initInterstitialAd(){
        if(interstitial == null) {
            interstitial = new InterstitialAd(act);
            interstitial.setAdUnitId(Common.ADMOB_INTERSTITIAL_ID);
        }

        if(!interstitial.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }

    /**
     * Every branch of runInterstitialAd calls this, so it must be set before that method runs.
     */
    AdInterstitialListener adInterstitialListener;
    public void setInterstitialAdListener(AdInterstitialListener adInterstitialListener){
        this.adInterstitialListener = adInterstitialListener;
    }

    /**
     * Requires initInterstitialAd and setInterstitialAdListener first. showInterstitialAd fires
     * after the ad closes or fails, or right away when the ad is skipped. notReadyInterstitialAd
     * fires when nothing was loaded.
     */
    public void runInterstitialAd(){
        // show the interstitial on roughly 60% of calls
        int rn = new Random().nextInt(10) + 1;

            // With an ad loaded, rn 5 to 10 shows it and rn 1 to 4 lets the caller go on at once.
            // For example, rn 3 skips the ad and leaves it loaded for a later call.
            if(interstitial.isLoaded()) {
                if(rn >= 5)
                {
                    // Set before show, so the caller resumes only once the ad is closed or has
                    // failed. It is taken off when it fires, so the reload below and later loads
                    // of the shared ad resume no caller again.
                    interstitial.setAdListener(new AdListener() {

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                            interstitial.setAdListener(new AdListener() {});
                            adInterstitialListener.showInterstitialAd();
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            interstitial.setAdListener(new AdListener() {});
                            adInterstitialListener.showInterstitialAd();
                        }
                    });

                    interstitial.show();
                }
                else {
                    adInterstitialListener.showInterstitialAd();
                }
            }
            else{
                // The caller goes on without an ad, and the load started below may have one ready
                // for the next call.
                adInterstitialListener.notReadyInterstitialAd();
            }

        // A new ad is requested when one was just shown or none was loaded. A skipped ad stays
        // loaded, so no request is made.
        if(!interstitial.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }


}
