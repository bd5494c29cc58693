/* Stand-in for AdMob's RewardedVideoAdListener (com.google.android.gms.ads.reward), not the SDK. */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewarded(RewardItem reward);

    void onRewardedVideoAdClosed();
}
