/*
 * Stand-in for the place picker library's screen (com.sucho.placepicker), not the library: no map;
 * it shows the position it was given, with the Geocoder's address, and returns it under
 * "ADDRESS_INTENT" with RESULT_OK when confirmed. Back cancels.
 */
package com.sucho.placepicker;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PlacePickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);

        List<Address> addresses = new ArrayList<>();
        try {
            addresses = new Geocoder(this).getFromLocation(latitude, longitude, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final AddressData addressData = new AddressData(latitude, longitude, addresses);

        TextView place = new TextView(this);
        place.setText((getIntent().getBooleanExtra("show_lat_long", false) ? latitude + ", " + longitude + "\n" : "") + addressData);
        Button select = new Button(this);
        select.setText("Select this location");
        // The position can't be changed before confirming, unlike the library's map, where the
        // user moves the marker first.
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("ADDRESS_INTENT", addressData));
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(place);
        layout.addView(select);
        setContentView(layout);
    }
}
