/* Stand-in for the place picker library (com.sucho.placepicker), not the library: see PlacePickerActivity. */
package com.sucho.placepicker;

import android.app.Activity;
import android.content.Intent;

public class PlacePicker {
    /**
     * The library's builder offers more map options; this stub keeps only the position and whether
     * lat-long is shown.
     */
    public static class IntentBuilder {
        private final Intent intent = new Intent();

        public IntentBuilder setLatLong(double latitude, double longitude) {
            intent.putExtra("latitude", latitude).putExtra("longitude", longitude);
            return this;
        }

        public IntentBuilder showLatLong(boolean show) {
            intent.putExtra("show_lat_long", show);
            return this;
        }

        public Intent build(Activity activity) {
            return intent.setClass(activity, PlacePickerActivity.class);
        }
    }
}
