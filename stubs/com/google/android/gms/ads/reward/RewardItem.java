/* Stand-in for AdMob's RewardItem (com.google.android.gms.ads.reward), not the SDK: the reward of one watched ad. */
package com.google.android.gms.ads.reward;

public class RewardItem {
}
