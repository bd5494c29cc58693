/*
 * Checks the main screen's tabs, the chat that a message push opens, and how each tab behaves when
 * rebuilt without a network. Users are joined through the base class before Act_Main is built.
 * restoredOffline sets up a tab while online, then cuts the network and recreates the activity. It
 * returns whatever fragment the container then holds.
 */
package my.good.app.placetalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import lib.comm.CODE;
import lib.comm.JSON;
import lib.data.UserData;

/** The main tabs (job 5). */
public class MainTest extends AppTestBase {

    @Test
    public void tabsShowTheirScreensAndBackAsksToFinish() {
        join("Tae", CODE.GENDER_MAN, 1990, "KR");
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        // With no push and no tab chosen, the container first holds the users screen.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Frag_User);

        TabLayout tabs = main.findViewById(R.id.tabs);
        Class<?>[] screens = {Frag_User.class, Frag_Talk.class, Frag_Home.class, Frag_Setting.class};
        // The tabs are walked backward from 3 to 0, so each select changes the tab. Selecting tab
        // 0 first would only reselect the tab already shown.
        for (int i = 3; i >= 0; i--) {
            tabs.getTabAt(i).select();
            // Idling lets any work posted by the tab change, such as a fragment commit, run before
            // the container is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
        }

        // Back is sent straight to onKeyDown, and a dialog titled with the finish string is
        // expected instead of the activity closing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.finish), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void messagePushOpensTheChatWithTheSender() {
        int sender = join("Bora Lee", CODE.GENDER_WOMAN, 1994, "KR");
        join("Tae", CODE.GENDER_MAN, 1990, "KR");
        // The push carries its type and sender key as extras, the same extras PushTest finds on a
        // notification's tap intent.
        Intent push = new Intent().putExtra(JSON.TYPE, CODE.FCM_TYPE_MESSAGE).putExtra(JSON.FROM_KEY, sender);
        Act_Main main = Robolectric.buildActivity(Act_Main.class, push).setup().get();

        Act_Talk talk = next(main, Act_Talk.class);
        // The chat receives the sender as a serialized UserData extra, carrying the name the
        // server holds.
        UserData peer = (UserData) talk.getIntent().getSerializableExtra(JSON.USER);
        assertEquals(sender, peer.getUserKey());
        assertEquals("Bora Lee", peer.getName());
    }

    /** The tab shown, once the screen has been built again (turned) with no network. */
    static Fragment restoredOffline(int tab) {
        // The screen is built and set to the tab while online, so the recreate that follows
        // restores that state with the network already gone.
        network(true);
        ActivityController<Act_Main> main = Robolectric.buildActivity(Act_Main.class).setup();
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        // On the users tab, the pager is also moved to index 3 before the network goes.
        if (tab == 0) {
            Frag_User users = (Frag_User) main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            ((ViewPager) users.getView().findViewById(R.id.view_pager)).setCurrentItem(3);
            shadowOf(Looper.getMainLooper()).idle();
        }
        network(false);
        // recreate rebuilds the activity from its saved state, as turning the device would.
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void withoutNetworkScreensWaitForTheNetworkDialog() {
        int peer = join("Bora", CODE.GENDER_WOMAN, 1994, "KR");
        join("Tae", CODE.GENDER_MAN, 1990, "KR");
        network(false);
        // Building the main screen offline is expected to show the network error dialog at once.
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        assertEquals(main.getString(R.string.network_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        UserData peerData = new UserData();
        peerData.setUserKey(peer);
        ActivityController<Act_Talk> talkRoom = Robolectric.buildActivity(Act_Talk.class, new Intent().putExtra(JSON.USER, peerData)).setup();
        // A push from the peer arrives while the chat room is open, and the room is then paused
        // into the background.
        ChatTest.pushArrives(peer);
        talkRoom.pause();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow adds Frag_Msg synchronously, so it is in place before its bare host is paused.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Frag_Msg()).commitNow();
        host.pause();

        // Apart from the Frag_Home check, the test passes when these clicks on restored offline
        // screens throw nothing.
        Frag_User users = (Frag_User) restoredOffline(0);
        users.getView().findViewById(R.id.tv_gender).performClick();
        // Only the pages that are Frag_Board get their board button clicked; the other pages are
        // skipped.
        for (Fragment page : users.getFragmentManager().getFragments()) {
            if (page instanceof Frag_Board) page.getView().findViewById(R.id.fab_board).performClick();
        }
        Fragment talk = restoredOffline(1);
        talk.getView().findViewById(R.id.tv_read_all).performClick();
        talk.getView().findViewById(R.id.tv_delete_all).performClick();
        assertTrue(restoredOffline(2) instanceof Frag_Home);
        restoredOffline(3).getView().findViewById(R.id.tv_change_place).performClick();
    }
}
