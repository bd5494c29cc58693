/* Stand-in for Google Play services' LocationRequest (com.google.android.gms.location), not the library. */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    long getInterval() {
        return interval;
    }

    /**
     * The fastest interval and the priority are ignored here, unlike the library, which keeps
     * both.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
