/* Stand-in for AdMob's AdSize (com.google.android.gms.ads), not the SDK. */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
}
