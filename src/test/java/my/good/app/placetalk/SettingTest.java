/*
 * Covers the settings tab and the place screen. The tests cover change place gated by a rewarded
 * ad, withdrawal, saving a place picked from the current location, and stopping location updates
 * when the place screen closes early. Ads and location come from stubs: a rewarded ad loads and
 * rewards at once, and location is read from Android's LocationManager, whose shadow the tests
 * feed.
 */
package my.good.app.placetalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;

import com.google.android.material.tabs.TabLayout;
import com.sucho.placepicker.PlacePickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import lib.ad.AdManager;
import lib.comm.CODE;
import lib.comm.CommonFunction;
import lib.db.BlockDBHelper;
import server.BackendServer;

/** Settings (job 15) and change place (job 16). */
public class SettingTest extends AppTestBase {

    /**
     * Switches the main screen to tab 3, the settings screen, and idles so the switch completes
     * before views are looked up.
     */
    Act_Main settings() {
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void changePlaceComesAfterTheRewardedAd() {
        join("Jisoo", CODE.GENDER_WOMAN, 1996, "KR");
        // The reward flag is cleared first, so a true value afterwards can only come from the ad
        // shown during this click.
        AdManager.getInstance().setGetChangePlaceReward(false);
        Act_Main main = settings();

        main.findViewById(R.id.tv_change_place).performClick();
        // The place screen is expected to start after the click, with the reward flag set by then.
        next(main, Act_Place.class);
        assertTrue(AdManager.getInstance().isGetChangePlaceReward());
    }

    @Test
    public void withdrawClearsThePhoneAndStartsAgain() {
        int key = join("Jisoo", CODE.GENDER_WOMAN, 1996, "KR");
        Act_Main main = settings();
        // A block row is added so the test can show that withdrawal empties the local block list.
        new BlockDBHelper(main).insertBlock(12345);

        main.findViewById(R.id.tv_withdraw).performClick();
        // Withdrawal goes ahead only once the dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peek waits for the started activity without taking it, leaving it for next at the end.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(CODE.STATUS_WITHDRAW, serverUser(key).status);
        // Withdrawal resets the stored user key to 0 on the device.
        assertEquals(0, new CommonFunction(main).getUserKey());
        ArrayList<Integer> blocked = new ArrayList<>();
        new BlockDBHelper(main).getBlockUserList(blocked);
        assertTrue(blocked.isEmpty());

        // Act_Init, started from the main screen, must in turn lead to the terms screen, as on a
        // first launch.
        next(next(main, Act_Init.class), Act_ToS.class);
    }

    @Test
    public void pickedPlaceIsSaved() {
        int key = join("Jisoo", CODE.GENDER_WOMAN, 1996, "KR");
        Location busan = new Location(LocationManager.GPS_PROVIDER);
        busan.setLatitude(35.1796);
        busan.setLongitude(129.0756);
        // The fix is dated a second ahead, so it is newer than any earlier fix, and the stub's
        // getLastLocation, which keeps the newest fix among enabled providers, picks it.
        busan.setTime(System.currentTimeMillis() + 1000);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, busan);

        Act_Place place = Robolectric.buildActivity(Act_Place.class).setup().get();
        // Waits until the place screen has asked for the picker for a result.
        idleUntil(() -> shadowOf(place).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowOf(place).getNextStartedActivityForResult();
        // The picker is built from the request's intent, and a Button found by the base class's
        // find is clicked. Its result code and data are then handed back to Act_Place, as a return
        // from the picker would.
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, pick.intent).setup().get();
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        shadowOf(place).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        idleUntil(place::isFinishing);
        assertEquals(place.getString(R.string.place_changed), ShadowToast.getTextOfLatestToast());
        BackendServer.User user = serverUser(key);
        // The picked coordinates must match to within 1e-9 on the server and in local settings.
        assertEquals(35.1796, user.lat, 1e-9);
        assertEquals(129.0756, user.lon, 1e-9);
        assertEquals(35.1796, new CommonFunction(place).getLatitude(), 1e-9);
    }

    @Test
    public void leavingBeforeAFixStopsTheUpdates() {
        join("Jisoo", CODE.GENDER_WOMAN, 1996, "KR");
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // With no last GPS fix, the place screen is expected to register for updates instead, as
        // the next check requires.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ActivityController<Act_Place> place = Robolectric.buildActivity(Act_Place.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        // Going through pause, stop and destroy must remove the listener, which the stub does
        // through removeUpdates.
        place.pause().stop().destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}
