/*
 * Robolectric tests follow start-up from Act_Init. Each test asserts which screen start-up opens
 * for a fresh device, a joined user or a stored server status. Some tests deny storage permissions
 * or deliver a GPS fix. Screens are reached through next, and server state is read and set through
 * serverUser.
 */
package my.good.app.placetalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;


import lib.comm.CODE;
import lib.comm.Common;
import lib.comm.CommonFunction;
import server.BackendServer;

/** Start-up and log in (job 1) and the terms (job 2). */
public class InitTest extends AppTestBase {

    /**
     * Starts the start-up activity fresh for each check.
     */
    Act_Init start() {
        return Robolectric.buildActivity(Act_Init.class).setup().get();
    }

    @Test
    public void newDeviceAgreesToTheTermsAndJoins() {
        // With nobody joined, start-up opens the terms, loading the English page unless a country
        // is stored.
        Act_ToS tos = next(start(), Act_ToS.class);
        assertEquals(Common.TALK_TOS_EN, shadowOf((WebView) tos.findViewById(R.id.web_view)).getLastLoadedUrl());

        tos.findViewById(R.id.btn_agree).performClick();
        next(tos, Act_Join.class);
    }

    @Test
    public void termsFollowTheStoredCountry() {
        // The country is stored before the terms screen is set up, so the page loads the KR terms.
        new CommonFunction(Robolectric.buildActivity(Act_ToS.class).get()).setCountry("KR");
        Act_ToS tos = Robolectric.buildActivity(Act_ToS.class).setup().get();
        assertEquals(Common.TALK_TOS_KR, shadowOf((WebView) tos.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void joinedUserLogsInWithTheDevicePlace() {
        int key = join("Joon", CODE.GENDER_MAN, 1990, "KR");
        // Clearing the stored latitude shows that logging in sends the device's LATITUDE again.
        serverUser(key).lat = 0;

        next(start(), Act_Main.class);
        BackendServer.User user = serverUser(key);
        assertEquals(LATITUDE, user.lat, 1e-9);
    }

    @Test
    @Config(shadows = ShadowSeoulGeocoder.class)
    public void loginStoresTheGeocodedAddress() {
        join("Hana", CODE.GENDER_WOMAN, 1992, "KR");
        Act_Main main = next(start(), Act_Main.class);
        // With the shadow geocoder, login stores this address text, including its leading space.
        assertEquals(" 서울특별시 중구", new CommonFunction(main).getPlaceAddr());
    }

    @Test
    public void failedLoginFollowsTheStoredStatus() {
        int key = join("Sora", CODE.GENDER_WOMAN, 1993, "KR");
        BackendServer.User user = serverUser(key);

        // Each status set on the server's user record decides what start-up does on the next
        // login.
        user.status = CODE.STATUS_PROFILE_REJECT;
        Act_Init init = start();
        // The latest alert dialog lasts across activities, so the wait ends when any dialog
        // appears.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(init.getString(R.string.status_profile_reject), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(init, Act_Profile.class);

        user.status = CODE.STATUS_BAD_USER;
        init = start();
        // The wait checks for a dialog other than the first one. The bad-user dialog then starts
        // no activity.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals(init.getString(R.string.status_profile_baduser), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(init).getNextStartedActivity());

        // STATUS_NOT_AUTH_PHONE leads to phone authentication, and STATUS_WITHDRAW back to the
        // terms.
        user.status = CODE.STATUS_NOT_AUTH_PHONE;
        next(start(), Act_AuthPhone.class);

        user.status = CODE.STATUS_WITHDRAW;
        next(start(), Act_ToS.class);
    }

    @Test
    public void startGoesOnWhenStorageIsDenied() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Act_Init init = start();
        // The permission request made at start is captured and answered by hand below.
        ShadowActivity.PermissionsRequest request = shadowOf(init).getLastRequestedPermission();
        // Discards any activity already started, so the check below sees only what follows the
        // denial.
        shadowOf(init).getNextStartedActivity();
        // Both storage permissions are denied, yet start-up still goes on to the terms.
        init.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        next(init, Act_ToS.class);
    }

    @Test
    public void aFixFromBothSourcesLogsInOnce() {
        join("Joon", CODE.GENDER_MAN, 1990, "KR");
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Act_Init init = start();
        // Main-looper tasks run one at a time, for up to 15 seconds, until start-up has registered
        // a location listener.
        for (long end = System.currentTimeMillis() + 15000; shadowOf(locationManager).getLocationUpdateListeners().isEmpty(); ) {
            assertTrue("start-up asks for location updates", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Location update = new Location(LocationManager.GPS_PROVIDER);
        update.setLatitude(LATITUDE);
        update.setLongitude(LONGITUDE);
        // The simulated GPS fix reaches that listener.
        shadowOf(locationManager).simulateLocation(update);

        next(init, Act_Main.class);
        settle();
        // After the fix and settling, only the one start of the main activity is recorded.
        assertNull(shadowOf(init).getNextStartedActivity());
    }
}
