/*
 * Splash activity that runs the startup chain. It shows a fading logo in full screen, clears this
 * app's notifications and asks for any missing storage or location permissions. It then walks a
 * fixed sequence, with each step posting a result code to mMainHandler: login day and country are
 * stored, the advertising id is fetched, then the messaging token, then a location fix, then the
 * address lookup and login run in one background task. The handler alone moves the chain forward
 * and retries the id and token steps when they fail. The login result either opens Act_Main with
 * the push extras read in onCreate, or shows a status-specific screen or dialog.
 */
package my.good.app.placetalk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import lib.comm.CODE;
import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.manager.JsonManager;

public class Act_Init extends Activity {

    String TAG = "Act_Init";

    CommonFunction mCF = null;
    Activity act = null;
    JsonManager jsonManager ;
    String adId = null;
    /**
     * Written by the token listener on the main thread and read inside getFcmToken's background
     * work, so volatile makes each read see the latest write.
     */
    volatile String fcmToken = null;

    // Location
    FusedLocationProviderClient fusedLocationClient;
    /**
     * Kept in a field because updates are stopped by handing this same object to
     * removeLocationUpdates.
     */
    LocationCallback locationCallback;

    //Permission check
    static final int REQUEST_PERMISSION = 100;
    /**
     * doCheckPermissions requests only the entries not yet granted, so the result callback sees a
     * subset of this array.
     */
    String[] permissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    //FCM
    int fcmType; int fromKey;
    NotificationManager mNM;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_init);

        // Runs before the network and permission checks, so the splash is full screen and
        // animating even when startup stops early.
        fullScreen();
        startAnimation();

        act = this;

        jsonManager = new JsonManager(act);

        mCF = new CommonFunction(act);

        // Without a network, onCreate returns here: no location client, no permission request and
        // no startup chain, so the splash stays as it is.
        if (!mCF.chkNetwork()) return;

        // Create Location Client
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Get Fcm Push Type
        fcmType = getIntent().getIntExtra(JSON.TYPE,0);
        // Both extras default to 0 when the intent does not carry them; goMain forwards them
        // unchanged.
        fromKey = getIntent().getIntExtra(JSON.FROM_KEY,0);

        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears every notification of this app once the splash opens, after the push extras above
        // have been read from the intent.
        mNM.cancelAll();

        // Startup continues either directly from here or from onRequestPermissionsResult, and both
        // paths end in doStart.
        doCheckPermissions();
    }

    void fullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        // True when SYSTEM_UI_FLAG_IMMERSIVE is already set, since OR-ing in a set bit leaves the
        // value unchanged; it only picks the log line.
        boolean isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE) == uiOptions);

        if (isImmersiveModeEnabled) {  Log.i("Is on?", "Turning immersive mode mode off. ");
        } else { Log.i("Is on?", "Turning immersive mode mode on."); }
        // Each XOR flips its flag, so the three flags go on when they are off and off when they
        // are already set.
        uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    void startAnimation() {
        ImageView ivLogo = findViewById(R.id.iv_logo);
        Animation animation = AnimationUtils.loadAnimation(this,R.anim.alpha);
        ivLogo.startAnimation(animation);
    }

    void doCheckPermissions() {
        final List<String> pl = new ArrayList<>();

        for(String permission : permissions) {
            // Collects only permissions not yet granted; for example, with storage granted and
            // both locations denied, two entries are requested.
            if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                pl.add(permission);
            }
        }

        // With nothing missing, doStart runs at once and no permission dialog appears; otherwise
        // the answer arrives in onRequestPermissionsResult.
        if (!pl.isEmpty()) {
            ActivityCompat.requestPermissions(this, pl.toArray(new String[pl.size()]), REQUEST_PERMISSION);
        } else { doStart();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Answers to other request codes are ignored.
        if (requestCode == REQUEST_PERMISSION) {
            int permissionResult = 0;
            // Counts grants. Startup also goes on with storage denied (Android 13 and later deny
            // it always; photos are picked without it) as long as a location permission is
            // granted; a denial of both locations stops startup here with no retry or message.
            // An empty result (request cancelled) gives 0 == 0 and still calls doStart.
            for(int i=0; i<permissions.length; i++) {
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED) { permissionResult++;}
            }
            // permissions.length here is the count actually requested, not the four in the field:
            // for example, two requested and one granted gives 1 against 2, so the location checks
            // decide.
            if(permissionResult == permissions.length // All permission granted
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                doStart();
            }
        }
    }

    /**
     * Both Level1 steps run synchronously on the main thread; getAdId then starts the asynchronous
     * chain that mMainHandler drives from id to token to location to login.
     */
    void doStart(){
        getToDay();
        getCountryCode();
        new getAdId().execute();
    }

    // Level1 : Get Login Day
    void getToDay(){
        Calendar calendar = Calendar.getInstance();
        // Only the day of the month is compared, so a stored 15 and today's 15 of another month
        // count as the same day; a different day overwrites the stored value.
        int date =  calendar.get(Calendar.DAY_OF_MONTH);

        if (date != mCF.getLastLoginDay()) {
            mCF.setLastLoginDay(date);
        }
    }

    // Level1 : Get Country Code;
    void getCountryCode(){
        // The region of the configured locale, such as US for en_US, not the device position, so
        // it is stored before any fix is taken.
        String country =getApplication().getResources().getConfiguration().locale.getCountry();
        mCF.setCountry(country);
    }

    // Get Lat,Lon
    @SuppressLint("MissingPermission")
    public void getLocationInfo() {
        // Asks for updates every 10 s, accepted as often as every 5 s, at high accuracy; they keep
        // coming until the handler removes the callback.
        LocationRequest locationRequest = LocationRequest.create(); locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000); locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Following callback called after new loc is taken
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) { if (locationResult == null) { return; }
                // Each location in a batch overwrites the stored pair, so the last one wins, and
                // one message is posted per batch.
                for (Location location : locationResult.getLocations()) {
                    mCF.setLatitude(location.getLatitude());
                    mCF.setLongitude(location.getLongitude());
                }
                // Both the last-known fix and every update batch post 240; the first 240 handled
                // drops the others and starts the one login task.
                Message message =Message.obtain(); message.what =CODE.SUCC_LOCATION_INFO;
                mMainHandler.sendMessage(message);
            }
        };

        // With neither location permission the method returns before asking for any fix, so no
        // location message is posted and the chain stops here.
        if ( (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) return;

        // This will only called once time
        fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) { if (location != null) {
                    mCF.setLatitude(location.getLatitude());
                    mCF.setLongitude(location.getLongitude());
                    Message message =Message.obtain();
                    message.what =CODE.SUCC_LOCATION_INFO;
                    mMainHandler.sendMessage(message);
                }
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failure only shows this toast; updates are still requested below, so a later
                // fix can still carry the chain on.
                Toast.makeText(act, "Check Your GPS or network", Toast.LENGTH_SHORT).show();
            }
        }); fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

     // Set Address
    void setLocationInfo(){
        fusedLocationClient.removeLocationUpdates(locationCallback);
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            // Looks up at most one address for the stored coordinates. An empty list makes get(0)
            // throw, and that, like a failed lookup, is caught, so the stored address is left
            // unchanged and login still runs.
            List<Address> listAddr = geocoder.getFromLocation(mCF.getLatitude(), mCF.getLongitude(), 1);
            String addrLine =listAddr.get(0).getAddressLine(0);
            mCF.setPlaceAddr(addrLine);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * getToken returns at once and its listener runs later on the main thread, so doInBackground
     * reads whatever token an earlier run's listener stored. When none is there yet, the run
     * returns the failure code, and the handler starts another run until a token is present.
     */
    class getFcmToken extends AsyncTask<Void,Void,Integer> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Void... voids) {
            int FcmResult = 0;

            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.e(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            } fcmToken = task.getResult();
                        }
                    });

            // A token that is present is stored through mCF before the success code is returned.
            if (fcmToken != null) { mCF.setFcmToken(fcmToken); FcmResult = CODE.SUCC_FCM_TOKEN; }
            else { FcmResult =  CODE.FAIL_FCM_TOKEN; }
            return FcmResult;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            Message message =Message.obtain();
            message.what =resultCode;
            // Success and failure are both posted one second later; for failure this spaces out
            // the repeated runs.
            mMainHandler.sendMessageDelayed(message,1000);
        }
    }

    /**
     * Fetches the advertising id in the background, because the Play services call blocks and must
     * not run on the main thread; any exception yields the failure code.
     */
    class getAdId extends AsyncTask<Void,Void,Integer> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                adId = AdvertisingIdClient.getAdvertisingIdInfo(act).getId();
                mCF.setAdId(adId);
                return CODE.SUCC_AD_ID;
            } catch (Exception exception) {
                exception.printStackTrace();
                return CODE.FAIL_AD_ID;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            Message message =Message.obtain();
            message.what =result;
            // Runs on the main thread and hands the code to the handler, which picks the next
            // step.
            mMainHandler.sendMessage(message);
        }
    }

    /**
     * Posts whatever code doLogin returns. Only the login success and failure codes have a handler
     * case, so any other code ends the chain with the splash still showing.
     */
    class doLoginTask extends AsyncTask<Void,Void,Integer> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // The address lookup may go to the network, so it runs here, off the main thread.
            setLocationInfo();
            return jsonManager.doLogin();
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            Message message =Message.obtain();
            message.what =resultCode;
            mMainHandler.sendMessage(message);
        }
    }

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * it is bound to the main looper and every case runs there.
     */
    Handler mMainHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){

                // Ad id fetched
                case CODE.SUCC_AD_ID:
                    // Token fetching starts only after the id step succeeds.
                    new getFcmToken().execute();
                    break;

                // Ad id failed
                case CODE.FAIL_AD_ID:
                    // Retries at once, with no delay and no limit on attempts.
                    new getAdId().execute();
                    break;

                // FCM token fetched
                case CODE.SUCC_FCM_TOKEN: getLocationInfo();
                    break;

                // FCM token not yet available
                case CODE.FAIL_FCM_TOKEN: new getFcmToken().execute();
                    break;

                // Location fetched: a 240 still queued from the other source is dropped, and updates
                // stop, so one login task runs.
                case CODE.SUCC_LOCATION_INFO:  removeMessages(CODE.SUCC_LOCATION_INFO); fusedLocationClient.removeLocationUpdates(locationCallback);
                    new doLoginTask().execute();
                    break;

                case CODE.FAIL_LOCATION_INFO: getLocationInfo();
                    break;

                // Login failed
                case CODE.FAIL_LOGIN: handleLoginFail();
                    break;

                // Login succeeded
                case CODE.SUCC_LOGIN: goMain();
                    break;
            }
        }
    };

    /**
     * Acts on the status held by mCF after a failed login; a status with no case leaves the splash
     * on screen and nothing more happens.
     */
    public void handleLoginFail() {

        switch (mCF.getStatus()){

            // Profile rejected
            case CODE.STATUS_PROFILE_REJECT:
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle(R.string.login_fail);
                // Not cancelable, so back does not close it. Cancel only dismisses the dialog and
                // leaves the splash with the chain ended, while OK opens Act_Profile and closes
                // this activity.
                builder.setMessage(R.string.status_profile_reject)
                        .setCancelable(false)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(act, Act_Profile.class);
                        startActivity(intent);
                        finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                dialog.show();
                break;


            // Bad user
            case CODE.STATUS_BAD_USER:
                // Reuses the builder and dialog variables declared in the first case, since all
                // cases share one switch scope.
                builder = new AlertDialog.Builder(act);
                builder.setTitle(R.string.login_fail);
                // Both buttons end with finishAffinity, closing this activity and those below it
                // in the task. Send email first opens a mail composer whose subject reads
                // "<app_name> <send_email> (<user key>)".
                builder.setMessage(R.string.status_profile_baduser)
                        .setCancelable(false)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finishAffinity();
                            }
                        }).setPositiveButton(R.string.send_email, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent it = new Intent(Intent.ACTION_SENDTO);
                        it.setData(Uri.parse("mailto:contact@mail.example"));
                        it.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                        it.putExtra(Intent.EXTRA_SUBJECT,
                                getResources().getString(R.string.app_name)+" "+getResources().getString(R.string.send_email) +" ("+mCF.getUserKey()+")");
                        startActivity(it);
                        finishAffinity();
                    }
                });
                dialog = builder.create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                dialog.show();
                break;

            // An unverified phone leads to Act_AuthPhone; withdrawn and unknown users both go to
            // Act_ToS.
            case CODE.STATUS_NOT_AUTH_PHONE: goAuthPhone(); break;
            case CODE.STATUS_WITHDRAW: goToS(); break;
            case CODE.STATUS_NOT_FOUND_USER: goToS(); break;
        }
    }


    /**
     * Passes on the same push extras the splash was launched with; finish keeps back from
     * returning to the splash.
     */
    void goMain(){
        Intent intent = new Intent(act, Act_Main.class);
        intent.putExtra(JSON.TYPE,fcmType);
        intent.putExtra(JSON.FROM_KEY,fromKey);
        startActivity(intent);
        finish();
    }

    /**
     * Like goAuthPhone below, it finishes the splash so back does not return to it.
     */
    void goToS(){
        Intent intent = new Intent(act, Act_ToS.class);
        startActivity(intent);
        finish();
    }

    void goAuthPhone(){
        Intent intent = new Intent(act, Act_AuthPhone.class);
        startActivity(intent);
        finish();
    }

}
