package my.good.app.placetalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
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
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Frag_User);

        TabLayout tabs = main.findViewById(R.id.tabs);
        Class<?>[] screens = {Frag_User.class, Frag_Talk.class, Frag_Home.class, Frag_Setting.class};
        for (int i = 3; i >= 0; i--) {
            tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
        }

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.finish), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void messagePushOpensTheChatWithTheSender() {
        int sender = join("Bora Lee", CODE.GENDER_WOMAN, 1994, "KR");
        join("Tae", CODE.GENDER_MAN, 1990, "KR");
        Intent push = new Intent().putExtra(JSON.TYPE, CODE.FCM_TYPE_MESSAGE).putExtra(JSON.FROM_KEY, sender);
        Act_Main main = Robolectric.buildActivity(Act_Main.class, push).setup().get();

        Act_Talk talk = next(main, Act_Talk.class);
        UserData peer = (UserData) talk.getIntent().getSerializableExtra(JSON.USER);
        assertEquals(sender, peer.getUserKey());
        assertEquals("Bora Lee", peer.getName());
    }
}
