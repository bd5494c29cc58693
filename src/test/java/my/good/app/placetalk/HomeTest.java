/*
 * Robolectric tests open other users' homes through Act_Home with a user key, and the current
 * user's home through the main activity's tab 2. They also check report and block from a home and
 * edits on the profile screen. Users and posts come from base-class helpers, and results are
 * checked on the server's users, images and reports and in the local block list.
 */
package my.good.app.placetalk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

import lib.comm.CODE;
import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.UserData;
import lib.db.BlockDBHelper;

/** Another user's home (job 10) with report and block (job 20), my home (job 13) and my profile (job 14). */
public class HomeTest extends AppTestBase {

    /**
     * Starts another user's home, with the user to show passed under JSON.USER_KEY.
     */
    Act_Home home(int userKey) {
        return Robolectric.buildActivity(Act_Home.class, new Intent().putExtra(JSON.USER_KEY, userKey)).setup().get();
    }

    /**
     * Reads the block list kept in the local database.
     */
    static ArrayList<Integer> blocked(android.app.Activity act) {
        ArrayList<Integer> keys = new ArrayList<>();
        new BlockDBHelper(act).getBlockUserList(keys);
        return keys;
    }

    @Test
    public void homeShowsTheUserAndPagesTheirPosts() throws Exception {
        int hyun = join("Hyun", CODE.GENDER_MAN, 1988, "KR");
        for (int i = 0; i < 22; i++) post(hyun, "post " + i);
        join("Me", CODE.GENDER_WOMAN, 1990, "US");
        Act_Home home = home(hyun);
        // The first load brings 20 of the 22 posts, newest first.
        idleUntil(() -> home.boardList.size() == 20);

        // The ad layout's first child is the banner view added at start-up.
        assertTrue(((LinearLayout) home.findViewById(R.id.adview)).getChildAt(0) instanceof AdView);
        assertEquals("Hyun", ((TextView) home.findViewById(R.id.tv_name)).getText().toString());
        // The age shown is the current year minus the birth year, so 1988 shows its difference
        // from today's year followed by age.
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 1988) + "age", ((TextView) home.findViewById(R.id.tv_age)).getText().toString());
        assertEquals("(<1km)", ((TextView) home.findViewById(R.id.tv_location)).getText().toString());
        // The flag follows Hyun's country, KR, not the viewer's US.
        assertEquals(R.drawable.flag_kr, shadowOf(((ImageView) home.findViewById(R.id.iv_country)).getDrawable()).getCreatedFromResId());
        assertEquals("post 21", home.boardList.get(0).getMsgBody());

        ListView list = home.findViewById(R.id.listView);
        // Selecting the last row loads the remaining two posts, which ends the list at post 0.
        list.setSelection(list.getAdapter().getCount() - 1);
        idleUntil(() -> home.boardList.size() == 22);
        assertEquals("post 0", home.boardList.get(21).getMsgBody());

        // On another user's home, the main button opens a chat with that user.
        home.findViewById(R.id.fab_board).performClick();
        UserData peer = (UserData) next(home, Act_Talk.class).getIntent().getSerializableExtra(JSON.USER);
        assertEquals(hyun, peer.getUserKey());
    }

    @Test
    public void reportAndBlockFromAHome() {
        int hyun = join("Hyun", CODE.GENDER_MAN, 1988, "KR");
        int me = join("Me", CODE.GENDER_WOMAN, 1990, "KR");
        Act_Home home = home(hyun);

        reportOrBlock(home.findViewById(R.id.iv_more), R.id.menu_report);
        idleUntil(() -> home.getString(R.string.report_msg).equals(ShadowToast.getTextOfLatestToast()));
        // The report record holds the type, the reporter and the reported user. The reporter is
        // me, the user who joined last.
        assertArrayEquals(new int[] {CODE.REPORT_PROFILE, me, hyun}, server.reports.get(server.reports.size() - 1));

        // Blocking from one's own home stores nothing.
        Act_Home own = home(me);
        reportOrBlock(own.findViewById(R.id.iv_more), R.id.menu_block);
        assertTrue(blocked(own).isEmpty());

        // Blocking Hyun stores his key and closes his home.
        reportOrBlock(home.findViewById(R.id.iv_more), R.id.menu_block);
        assertEquals(hyun, (int) blocked(home).get(0));
        assertTrue(home.isFinishing());
    }

    /**
     * Tab 2 puts the current user's home fragment into the container.
     */
    Frag_Home myHome() {
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        return (Frag_Home) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void myHomeShowsMeAndMyPosts() throws Exception {
        join("Newbie", CODE.GENDER_MAN, 1990, "KR");
        Frag_Home empty = myHome();
        // A user with no posts sees the default text.
        idleUntil(() -> empty.getView().findViewById(R.id.tv_default_frag_home).getVisibility() == View.VISIBLE);

        // Dana joins next and is the one shown on the new home.
        int me = join("Dana", CODE.GENDER_WOMAN, 1990, "KR");
        post(me, "my first post");
        post(me, "my second post");
        Frag_Home home = myHome();
        idleUntil(() -> home.boardList.size() == 2);
        // With posts, the default text is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, home.getView().findViewById(R.id.tv_default_frag_home).getVisibility());
        assertEquals("Dana", ((TextView) home.getView().findViewById(R.id.tv_name)).getText().toString());
        assertEquals("About Dana", ((TextView) home.getView().findViewById(R.id.tv_about)).getText().toString());
        ListView list = home.getView().findViewById(R.id.listView);
        assertEquals("my second post", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_msg_body0)).getText().toString());

        // Tapping the photo opens the photo viewer with the profile URL. The main button opens the
        // writer, and edit opens the profile screen.
        home.getView().findViewById(R.id.iv_profile).performClick();
        assertEquals(new CommonFunction(home.getActivity()).getProfileUrl(),
                next(home.getActivity(), Act_Photo.class).getIntent().getStringExtra(JSON.URL));
        home.getView().findViewById(R.id.fab_board).performClick();
        next(home.getActivity(), Dig_BoardWrite.class);
        home.getView().findViewById(R.id.iv_edit).performClick();
        next(home.getActivity(), Act_Profile.class);
    }

    @Test
    public void profileChecksAndSavesTheChanges() throws Exception {
        int me = join("Dana", CODE.GENDER_WOMAN, 1990, "KR");
        byte[] photo = server.images.get("profile/" + me);
        Act_Profile profile = Robolectric.buildActivity(Act_Profile.class).setup().get();

        profile.findViewById(R.id.iv_edit).performClick();
        pickImage(profile);
        // A new photo replaces the stored bytes with a different array, so identity is compared,
        // and the length differs from the joined photo.
        idleUntil(() -> server.images.get("profile/" + me) != photo);
        assertNotEquals(photo.length, server.images.get("profile/" + me).length);
        byte[] picked = server.images.get("profile/" + me);
        profile.findViewById(R.id.iv_edit).performClick();
        cancelPick(profile);
        settle();
        // A cancelled pick leaves the same array in place.
        assertSame(picked, server.images.get("profile/" + me));

        ((EditText) profile.findViewById(R.id.et_name)).setText(" ");
        // A name of spaces is refused with profile_name_short, and an empty about with
        // profile_about_short.
        profile.findViewById(R.id.btn_ok).performClick();
        assertEquals(profile.getString(R.string.profile_name_short), ShadowToast.getTextOfLatestToast());
        ((EditText) profile.findViewById(R.id.et_name)).setText("Dana Park");
        ((EditText) profile.findViewById(R.id.et_about)).setText("");
        profile.findViewById(R.id.btn_ok).performClick();
        assertEquals(profile.getString(R.string.profile_about_short), ShadowToast.getTextOfLatestToast());

        ((EditText) profile.findViewById(R.id.et_about)).setText("Hiking on weekends");
        profile.findViewById(R.id.radio_man).performClick();
        profile.findViewById(R.id.tv_age).performClick();
        // Picking 40 stores the birth year as the current year minus 39.
        pickNumber(40);
        // While url_updateProfile fails, no activity starts. The next tap saves and opens the main
        // activity.
        unreachable("url_updateProfile", () -> {
            profile.findViewById(R.id.btn_ok).performClick();
            settle();
        });
        assertNull(shadowOf(profile).getNextStartedActivity());
        profile.findViewById(R.id.btn_ok).performClick();
        next(profile, Act_Main.class);
        // The name and about reach the server form-encoded, with spaces as plus signs.
        assertEquals("Dana+Park", serverUser(me).name);
        assertEquals("Hiking+on+weekends", serverUser(me).about);
        assertEquals(CODE.GENDER_MAN, serverUser(me).gender);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 39, serverUser(me).birthYear);
    }
}
