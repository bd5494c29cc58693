/*
 * Finds the device location, opens a place picker centred on it and saves the picked place to the
 * server. onCreate gets the fused location client, and getLocationInfo asks for the last known
 * location and for repeated high-accuracy updates. Whichever delivers first stores its coordinates
 * in the shared helper and posts SUCC_LOCATION_INFO; the flag callLocationCallback keeps the other
 * source from posting again. The handler then stops the updates and launches the picker. On a
 * confirmed pick, the coordinates and address go into the helper and updatePlace sends them; on
 * success the ad's change-place reward flag is cleared, a toast shows and a short thread finishes
 * the screen.
 */
package my.good.app.placetalk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.sucho.placepicker.AddressData;
import com.sucho.placepicker.PlacePicker;

import lib.ad.AdManager;
import lib.comm.CODE;
import lib.comm.CommonFunction;
import lib.manager.JsonManager;

public class Act_Place extends AppCompatActivity {

    String TAG = "Act_Place";
    Activity act;
    JsonManager jsonManager;

    /**
     * Coordinates of the picked place, copied into the shared helper before the upload.
     */
    double mLatitude;
    double mLongitude;

    /**
     * Request code that onActivityResult matches to tell the picker's result apart from others.
     */
    private static final int PLACE_PICKER_REQUEST = 200;
    AdManager admob;
    /**
     * Becomes true once a fix has been accepted from either source, and is reset when the picker
     * returns.
     */
    boolean callLocationCallback = false;

    FusedLocationProviderClient fusedLocationClient;
    LocationCallback locationCallback;
    CommonFunction mCF;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left before any fix arrived, the updates would keep this screen and open the picker later.
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_place);
        act = this;
        mCF = new CommonFunction(this);
        jsonManager = new JsonManager(act);
        initAd();

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        getLocationInfo();
    }

    public void initAd(){
        admob = AdManager.getInstance();
        admob.setActivity(act);
        admob.runBannerAd();
    }

    /**
     * Waits 1 ms and then finishes the activity. A Thread object can be started only once, and it
     * is started only after a successful update.
     */
    Thread thread = new Thread(){
        @Override
        public void run() {

            try {
                Thread.sleep(1);
                finish();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * A Handler built without a Looper binds to the thread that creates it, here the main thread
     * during field setup, so handleMessage runs on the main thread.
     */
    Handler mMainHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch(msg.what) {
                case CODE.SUCC_LOCATION_INFO: {

                    // Updates are removed before the picker opens, so no later fix arrives while
                    // it is shown.
                    fusedLocationClient.removeLocationUpdates(locationCallback);
                    getPlaceInfo();
                }
                break;
            }
        }
    };

    void getLocationInfo(){

        LocationRequest locationRequest = LocationRequest.create();
        // Asks for a fix every 10 s, accepts one as often as every 5 s, and prefers high accuracy.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A result arriving after a fix was already accepted is dropped, so only the first
                // fix opens the picker.
                if (locationResult == null || callLocationCallback) {
                    return;
                }
                callLocationCallback = true;
                // Each location in the batch overwrites the stored coordinates, so with three
                // locations the last one is kept.
                for (Location location : locationResult.getLocations()) {
                    mCF.setLatitude(location.getLatitude());
                    mCF.setLongitude(location.getLongitude());
                }
                Message m = Message.obtain();
                m.what = CODE.SUCC_LOCATION_INFO;
                mMainHandler.sendMessage(m);
            }
        };

        checkPermission();
        // The last known location can be null when none is cached; then nothing is posted here and
        // the first update supplies the fix.
        fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {

            @Override
            public void onSuccess(Location location) {
                if (location != null && !callLocationCallback){
                    callLocationCallback = true;
                    mCF.setLatitude(location.getLatitude());
                    mCF.setLongitude(location.getLongitude());
                    Message m = Message.obtain();
                    m.what = CODE.SUCC_LOCATION_INFO;
                    mMainHandler.sendMessage(m);
                }
            }
        }).addOnFailureListener(this, new OnFailureListener() {

            @Override
            public void onFailure(Exception e) {
                // A failure only shows a message; the updates requested below can still supply a
                // fix.
                Toast.makeText(act, "Check Your GPS or network", Toast.LENGTH_SHORT).show();
            }
        });

        // With a null Looper the callbacks run on the calling thread's looper, here the main
        // thread.
        fusedLocationClient.requestLocationUpdates(locationRequest,
                locationCallback, null);
    }

    void getPlaceInfo(){

        // Centres the picker on the coordinates stored by whichever location source answered
        // first, with latitude and longitude shown.
        Intent intent = new PlacePicker.IntentBuilder().setLatLong(mCF.getLatitude(), mCF.getLongitude()).showLatLong(true).build(this);
        startActivityForResult(intent, PLACE_PICKER_REQUEST);
    }

    private static final int MY_PERMISSION_FINE_LOCATION = 101;
    void checkPermission() {

        int isFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (isFineLocation != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case PLACE_PICKER_REQUEST: {

                // Reset on every return from the picker, whether or not a place was chosen.
                callLocationCallback = false;

                if (resultCode == Activity.RESULT_OK && data != null) {

                    try {
                        // The picker's AddressData arrives under the "ADDRESS_INTENT" key. Any
                        // exception while reading it is logged, and then no place is saved.
                        AddressData addressData = data.getParcelableExtra("ADDRESS_INTENT");
                        mLatitude = addressData.getLatitude();
                        mLongitude = addressData.getLongitude();

                        mCF.setLatitude(mLatitude);
                        mCF.setLongitude(mLongitude);
                        // The address text saved is the AddressData's toString form.
                        mCF.setPlaceAddr(addressData.toString());
                        new updatePlace().execute();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }

            } return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uploads the place off the main thread; updatePlace takes no arguments, so the coordinates
     * and address must already be in the shared helper.
     */
    class updatePlace extends AsyncTask<Void, Void, Integer> {

        int result;

        protected void onPreExecute(){

        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            result = jsonManager.updatePlace();
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // Only SUCC_SERVICE acts; any other result leaves the screen open with no message.
            if(result == CODE.SUCC_SERVICE) {
                admob.setGetChangePlaceReward(false);
                Toast.makeText(getApplicationContext(), getString(R.string.place_changed), Toast.LENGTH_LONG).show();
                thread.start();
            }
        }
    }
}
