/* Stand-in for AdMob's AdRequest (com.google.android.gms.ads), not the SDK: a request carries nothing. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
