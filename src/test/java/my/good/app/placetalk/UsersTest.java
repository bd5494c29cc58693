/*
 * Checks the users screen: its recent, new-join and distance pages, its gender, age and location
 * filters, and the loading of a further page on scroll. Each test adds its own letter to the
 * random country and joins its users there. open then points the local settings at that country
 * and builds the main screen, whose users tab comes first. The tests wait on the pages' lists with
 * idleUntil.
 */
package my.good.app.placetalk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lib.comm.CODE;
import lib.comm.CommonFunction;
import lib.data.UserData;
import lib.db.BlockDBHelper;

/** Browse users (job 6). */
public class UsersTest extends AppTestBase {

    /** Users in a country of their own, so that the location filter shows only them. */
    String country = "U" + (int) (Math.random() * 9);

    ActivityController<Act_Main> main;
    Frag_User users;

    Frag_User open() {
        // An Act_Main that is built but not set up only lends a context, so the settings are
        // written before the real screen is created.
        CommonFunction cf = new CommonFunction(Robolectric.buildActivity(Act_Main.class).get());
        // The local country matches the country + x that the joined users get, and location filter
        // 1 is set; a later test sees 0 shown as #All.
        cf.setCountry(country + "x");
        cf.setSeeLocation(1);
        main = Robolectric.buildActivity(Act_Main.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return (Frag_User) main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static List<Integer> keys(ArrayList<UserData> list) {
        List<Integer> keys = new ArrayList<>();
        for (UserData user : list) keys.add(user.getUserKey());
        return keys;
    }

    @Test
    public void pagesListTheirUsersInTheirOrder() {
        // A letter per test keeps the tests' countries apart even when the random digit repeats.
        country += "a";
        int near = join("Near", CODE.GENDER_MAN, 1990, country + "x");
        int blocked = join("Blocked", CODE.GENDER_MAN, 1990, country + "x");
        int far = join("Far", CODE.GENDER_WOMAN, 1990, country + "x");
        int mid = join("Mid", CODE.GENDER_WOMAN, 1990, country + "x");
        // Login times set back by 100, 200 and 300 for near, mid and far give the recent order
        // near, mid, far.
        serverUser(near).loginTime -= 100;
        serverUser(far).loginTime -= 300;
        serverUser(mid).loginTime -= 200;
        // Far moves 3 degrees of latitude and mid 1, which gives the distance order near, mid,
        // far.
        serverUser(far).lat += 3;
        serverUser(mid).lat += 1;
        int me = join("Me", CODE.GENDER_MAN, 1990, country + "x");
        // The user Blocked is blocked on the device, so each page lists 3 of the 5 joined users,
        // neither Blocked nor Me.
        new BlockDBHelper(Robolectric.buildActivity(Act_Main.class).get()).insertBlock(blocked);
        users = open();

        idleUntil(() -> users.fragNewJoinUser.userList.size() == 3 && users.fragRecentUser.userList.size() == 3);
        assertEquals(List.of(near, mid, far), keys(users.fragRecentUser.userList));
        // New joins come newest first: they joined as near, blocked, far, mid, which gives mid,
        // far, near once Blocked is dropped.
        assertEquals(List.of(mid, far, near), keys(users.fragNewJoinUser.userList));
        ListView list = users.fragRecentUser.listView;
        // All three recent users fit into one row: tv_name2 shows Far, and iv_profile1 later opens
        // Mid.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Far", ((TextView) row.findViewById(R.id.tv_name2)).getText().toString());

        ((ViewPager) users.getView().findViewById(R.id.view_pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // After the pager moves to index 2, the test waits until the distance page holds its three
        // users.
        idleUntil(() -> users.fragDistanceUser.userList.size() == 3);
        assertEquals(List.of(near, mid, far), keys(users.fragDistanceUser.userList));

        // Pausing and resuming must leave the recent page holding 3 users again.
        main.pause().resume();
        idleUntil(() -> users.fragRecentUser.userList.size() == 3);

        row.findViewById(R.id.iv_profile1).performClick();
        // The profile click starts Act_Home with the user's key in the u_key extra.
        assertEquals(mid, next(main.get(), Act_Home.class).getIntent().getIntExtra("u_key", 0));
    }

    @Test
    public void filtersRelabelAndReloadThePages() {
        country += "b";
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Birth years of the current year minus 35 and minus 25 keep the women in their 30s and
        // 20s in any year.
        join("Man", CODE.GENDER_MAN, year - 35, country + "x");
        join("Woman in her 20s", CODE.GENDER_WOMAN, year - 25, country + "x");
        int woman30s = join("Woman in her 30s", CODE.GENDER_WOMAN, year - 35, country + "x");
        join("Me", CODE.GENDER_MAN, 1990, country + "x");
        users = open();
        idleUntil(() -> users.fragRecentUser.userList.size() == 3);

        users.getView().findViewById(R.id.tv_gender).performClick();
        // Filtering on the woman code relabels the filter #Woman and leaves 2 of the 3 users.
        pickNumber(CODE.GENDER_WOMAN);
        assertEquals("#Woman", ((TextView) users.getView().findViewById(R.id.tv_gender)).getText().toString());
        idleUntil(() -> users.fragRecentUser.userList.size() == 2);

        users.getView().findViewById(R.id.tv_age).performClick();
        // Age choice 3 gives #30s and leaves only woman30s.
        pickNumber(3);
        assertEquals("#30s", ((TextView) users.getView().findViewById(R.id.tv_age)).getText().toString());
        idleUntil(() -> keys(users.fragRecentUser.userList).equals(List.of(woman30s)));

        users.getView().findViewById(R.id.tv_location).performClick();
        pickNumber(0);
        assertEquals("#All", ((TextView) users.getView().findViewById(R.id.tv_location)).getText().toString());
        // Location choice 0 is saved as seeLocation 0, replacing the 1 that open set.
        assertEquals(0, new CommonFunction(main.get()).getSeeLocation());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        country += "c";
        // Of the 22 joined, 21 are expected to be listed, since the last joined is left out as Me
        // was in the first test. The first load brings at least 20.
        for (int i = 0; i < 22; i++) join("User " + i, CODE.GENDER_MAN, 1990, country + "x");
        users = open();
        idleUntil(() -> users.fragRecentUser.userList.size() >= 20);

        ListView list = users.fragRecentUser.listView;
        list.setSelection(list.getAdapter().getCount() - 1);
        // Selecting the last row reaches the end of the list, which must fetch the remaining user.
        idleUntil(() -> users.fragRecentUser.userList.size() == 21);
        // 21 users at 3 per row, as the first test's single row of 3 shows, fill 7 rows.
        assertEquals(7, list.getAdapter().getCount());
    }
}
