package my.good.app.placetalk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import lib.comm.CODE;
import lib.comm.Common;
import lib.comm.CommonFunction;
import lib.data.BoardData;
import lib.manager.FileManager;
import lib.manager.JsonManager;

import server.BackendServer;

/**
 * The host's part of every test: a device with the app's permissions granted and a location fix,
 * the backend stand-in, and a way to let the app run until something shows.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {
    protected static final double LATITUDE = 37.5665, LONGITUDE = 126.9780;

    protected final BackendServer server = BackendServer.running;

    @Before
    public void device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * A user joined through the app's own JsonManager, the way their device joins; this device is
     * that user from then on, logged in, with the same advertising id.
     */
    protected static int join(String name, int gender, int birthYear, String country) {
        Activity act = Robolectric.buildActivity(Activity.class).get();
        CommonFunction cf = new CommonFunction(act);
        String adId = UUID.randomUUID().toString();
        cf.clearData();
        cf.setAdId(adId);
        cf.setName(name);
        cf.setGender(gender);
        cf.setAge(birthYear);
        cf.setCountry(country);
        cf.setAbout("About " + name);
        cf.setLatitude(LATITUDE);
        cf.setLongitude(LONGITUDE);
        new FileManager(act).saveBitmaptoFile(CODE.TYPE_PHOTO_PROFILE, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertEquals(CODE.SUCC_LOGIN, new JsonManager(act).doJoinFile());
        act.getSharedPreferences("advertising_id_client", Context.MODE_PRIVATE).edit().putString("id", adId).commit();
        return cf.getUserKey();
    }

    /** A post of that user, written through the app's own JsonManager; returns its key. */
    protected int post(int userKey, String text) throws Exception {
        BoardData board = new BoardData();
        board.setUserKey(userKey);
        board.setMsgBody(URLEncoder.encode(text, "UTF-8"));
        assertEquals(CODE.SUCC_SERVICE, new JsonManager(Robolectric.buildActivity(Activity.class).get()).sendBoardMessage(board));
        return server.boards.get(server.boards.size() - 1).key;
    }

    /** Picks the report or the block of the menu that more opens, and confirms it. */
    protected static void reportOrBlock(View more, int menuItem) {
        more.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(menuItem));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device loses its network, mobile and wifi, or gets wifi back. */
    protected static void network(boolean on) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs body while the server can't be reached at one of Common's addresses, as when the network drops. */
    protected static void unreachable(String address, Runnable body) throws Exception {
        Field field = Common.class.getField(address);
        Object url = field.get(null);
        field.set(null, "http://127.0.0.1:1/placetalk/" + address);
        try {
            body.run();
        } finally {
            field.set(null, url);
        }
    }

    protected BackendServer.User serverUser(int key) {
        return server.users.stream().filter(u -> u.key == key).findFirst().get();
    }

    /** Answers the image pick the screen asked for, the way the gallery does, with a small PNG. */
    protected static void pickImage(Activity act) throws IOException {
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        shadowOf(act).getNextStartedActivity();
        File file = new File(act.getExternalCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Cancels the image pick the screen asked for. */
    protected static void cancelPick(Activity act) {
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        shadowOf(act).getNextStartedActivity();
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
    }

    /** Turns the number picker of the dialog on screen to value and confirms it. */
    protected static void pickNumber(int value) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) find(dialog.getWindow().getDecorView(), NumberPicker.class)).setValue(value);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A Geocoder that finds one address for every place. */
    @Implements(Geocoder.class)
    public static class ShadowSeoulGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.KOREA);
            address.setAddressLine(0, "대한민국 서울특별시 중구");
            return Collections.singletonList(address);
        }
    }

    /** Runs the main looper, its clock and the app's background work until done holds. */
    protected static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the app did not get there in time");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the app's background tasks started so far have finished and reported. */
    protected static void settle() {
        AtomicBoolean done = new AtomicBoolean();
        Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.SERIAL_EXECUTOR.execute(() -> main.post(() -> done.set(true)));
        idleUntil(done::get);
    }

    /** Waits for the screen that from starts next, then creates and shows it. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
