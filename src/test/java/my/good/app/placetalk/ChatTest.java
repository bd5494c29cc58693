/*
 * Robolectric tests cover the chat room and the conversation list. Peers' messages are sent with
 * say, through the app's JsonManager, and are announced with pushArrives, which starts the app's
 * messaging service with a push intent. Act_Talk is reached through chat, typed into with send and
 * driven through its more-menu with menu. Checks read the activity's talkList and the server's
 * messages, images and reports. Holding the server's monitor holds back its answers, which lets a
 * test send several messages before any reply.
 */
package my.good.app.placetalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import lib.comm.CODE;
import lib.comm.JSON;
import lib.data.MessageData;
import lib.data.UserData;
import lib.db.BlockDBHelper;
import lib.db.MsgDBHelper;
import lib.manager.JsonManager;
import server.BackendServer;

/** The chat room (job 12) and the conversations (job 11). */
public class ChatTest extends AppTestBase {

    /** A message from one user to another, sent through the app's own JsonManager. */
    void say(int from, int to, String text) throws Exception {
        // The body is URL-encoded as UTF-8 before sending. The SUCC_SERVICE result shows that the
        // server stored the message before the test goes on.
        MessageData message = new MessageData();
        message.setFromKey(from);
        message.setToKey(to);
        message.setMsgBody(URLEncoder.encode(text, "UTF-8"));
        assertEquals(CODE.SUCC_SERVICE, new JsonManager(Robolectric.buildActivity(Act_Main.class).get()).sendMessage(message));
    }

    /** The push of a new message, through the app's messaging service. */
    static void pushArrives(int from) {
        // Every extra is a string, as in a push data payload. fromKey names the sender whose
        // conversation should reload.
        Intent push = new Intent().putExtra("fcmType", "2").putExtra("msgKey", "0").putExtra("msgType", "0")
                .putExtra("msgBody", "new").putExtra("fromKey", String.valueOf(from)).putExtra("fromName", "peer");
        // startCommand passes flags 0 and start id 1. Idling afterwards runs whatever the service
        // posted to the main thread.
        Robolectric.buildService(FirebaseMessagingService.class, push).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses OK on the newest alert dialog and lets its work run.
     */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the controller instead of the activity, so a test can pause and resume the chat.
     */
    ActivityController<Act_Talk> chat(int peerKey, String name) {
        UserData peer = new UserData();
        peer.setUserKey(peerKey);
        peer.setName(name);
        return Robolectric.buildActivity(Act_Talk.class, new Intent().putExtra(JSON.USER, peer)).setup();
    }

    /**
     * Does not idle, so a caller can queue several sends before the app handles any answer.
     */
    static void send(Act_Talk talk, String text) {
        ((EditText) talk.findViewById(R.id.et_message)).setText(text);
        talk.findViewById(R.id.iv_send).performClick();
    }

    /**
     * Opens the more-menu and taps the given item in the dialog it shows.
     */
    static void menu(Act_Talk talk, int item) {
        talk.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> bodies(Act_Talk talk) {
        List<String> bodies = new ArrayList<>();
        for (MessageData message : talk.talkList) bodies.add(message.getMsgBody());
        return bodies;
    }

    @Test
    public void messagesSentBeforeAnAnswerOrWithoutTheServerAreNotLost() throws Exception {
        int bora = join("Bora", CODE.GENDER_WOMAN, 1994, "KR");
        join("Tae", CODE.GENDER_MAN, 1990, "KR");
        Act_Talk talk = chat(bora, "Bora").get();
        int sent = server.messages.size();
        // Both sends happen while the server's monitor is held, so the second is sent before the
        // first is answered.
        synchronized (server) {
            send(talk, "Hi Bora");
            send(talk, "Are you there?");
        }
        // A msgKey of 0 means the server has not confirmed the message yet. The wait ends when the
        // second message has its key.
        idleUntil(() -> talk.talkList.size() == 2 && talk.talkList.get(1).getMsgKey() != 0);
        assertEquals(sent + 2, server.messages.size());
        assertEquals(bora, server.messages.get(sent + 1).to);

        // While url_sendReplyMessage fails, the text stays in the box and send_fail is shown.
        unreachable("url_sendReplyMessage", () -> {
            send(talk, "Still there?");
            settle();
        });
        assertEquals("Still there?", ((EditText) talk.findViewById(R.id.et_message)).getText().toString());
        assertEquals(talk.getString(R.string.send_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatSendsRepliesAndPhotosAndReceives() throws Exception {
        int bora = join("Bora", CODE.GENDER_WOMAN, 1994, "KR");
        int me = join("Tae", CODE.GENDER_MAN, 1990, "KR");
        ActivityController<Act_Talk> controller = chat(bora, "Bora");
        Act_Talk talk = controller.get();
        int sent = server.messages.size();

        // Before any message exists, choosing a photo only shows talk_send_fail_photo.
        menu(talk, R.id.tv_send_photo);
        assertEquals(talk.getString(R.string.talk_send_fail_photo), ShadowToast.getTextOfLatestToast());
        // A blank message is dropped without being added to the list.
        send(talk, "   ");
        assertEquals(0, talk.talkList.size());

        send(talk, "Hi Bora! Coffee?");
        // The message joins talkList at once, before the server answers. Its key arrives later.
        assertEquals(1, talk.talkList.size());
        idleUntil(() -> talk.talkList.size() == 1 && talk.talkList.get(0).getMsgKey() != 0);
        send(talk, "At 5 & the park");
        idleUntil(() -> talk.talkList.size() == 2 && talk.talkList.get(1).getMsgKey() != 0);
        BackendServer.Message first = server.messages.get(sent), reply = server.messages.get(sent + 1);
        // The reply is sent into the same talk as the first message and to the same peer.
        assertEquals(first.talkId, reply.talkId);
        assertEquals(bora, reply.to);

        say(bora, me, "Sure, see you");
        // The push makes the open chat load Bora's new message.
        pushArrives(bora);
        idleUntil(() -> talk.talkList.size() == 3);
        say(bora, me, "Bring an umbrella");
        // No push is sent for the second message. Pausing and resuming the activity reloads it
        // instead.
        controller.pause().resume();
        idleUntil(() -> talk.talkList.size() == 4);
        assertEquals(List.of("Hi Bora! Coffee?", "At 5 & the park", "Sure, see you", "Bring an umbrella"), bodies(talk));

        ListView rows = talk.findViewById(R.id.listView);
        // Row 0 is mine, so it hides the peer layout. Row 2 is Bora's, so it hides mine and shows
        // her name.
        View mine = rows.getAdapter().getView(0, null, rows), theirs = rows.getAdapter().getView(2, null, rows);
        assertEquals(View.GONE, mine.findViewById(R.id.layout_peer).getVisibility());
        assertEquals("Hi Bora! Coffee?", ((TextView) mine.findViewById(R.id.my_msg_body)).getText().toString());
        assertEquals(View.GONE, theirs.findViewById(R.id.layout_my).getVisibility());
        assertEquals("Bora", ((TextView) theirs.findViewById(R.id.peer_name)).getText().toString());

        menu(talk, R.id.tv_send_photo);
        pickImage(talk);
        // The photo becomes message 5 once the server gives it a key. Its image is stored under
        // talk/ plus that key, and the row text is the photo string.
        idleUntil(() -> talk.talkList.size() == 5 && talk.talkList.get(4).getMsgKey() != 0);
        MessageData photo = talk.talkList.get(4);
        assertEquals(CODE.MSG_TYPE_PHOTO, server.messages.get(server.messages.size() - 1).type);
        assertEquals(first.talkId, photo.getTalkId());
        assertNotNull(server.images.get("talk/" + photo.getMsgKey()));
        assertEquals(talk.getString(R.string.photo),
                ((TextView) rows.getAdapter().getView(4, null, rows).findViewById(R.id.my_msg_body)).getText().toString());
    }

    @Test
    public void chatMenuDeletesBlocksReportsAndShowsTheProfile() throws Exception {
        int bora = join("Bora", CODE.GENDER_WOMAN, 1994, "KR");
        int me = join("Tae", CODE.GENDER_MAN, 1990, "KR");
        say(bora, me, "Hello");
        Act_Talk talk = chat(bora, "Bora").get();
        idleUntil(() -> talk.talkList.size() == 1);

        // The profile item opens Bora's home with her key under JSON.USER_KEY.
        menu(talk, R.id.tv_show_profile);
        assertEquals(bora, next(talk, Act_Home.class).getIntent().getIntExtra(JSON.USER_KEY, 0));
        menu(talk, R.id.tv_report);
        idleUntil(() -> talk.getString(R.string.report_msg).equals(ShadowToast.getTextOfLatestToast()));
        // The newest report record starts with the report type, here REPORT_TALK.
        assertEquals(CODE.REPORT_TALK, server.reports.get(server.reports.size() - 1)[0]);

        // Confirming the delete closes the chat. A reopened chat shows only the message sent
        // afterwards, not the deleted history.
        talk.findViewById(R.id.iv_delete).performClick();
        confirm();
        assertTrue(talk.isFinishing());
        Act_Talk again = chat(bora, "Bora").get();
        say(bora, me, "Still there?");
        pushArrives(bora);
        idleUntil(() -> again.talkList.size() > 0);
        assertEquals(List.of("Still there?"), bodies(again));

        // Confirming the block closes the chat and leaves Bora as the one key in the local block
        // list.
        menu(again, R.id.tv_block);
        confirm();
        assertTrue(again.isFinishing());
        ArrayList<Integer> blocked = new ArrayList<>();
        new BlockDBHelper(again).getBlockUserList(blocked);
        assertEquals(List.of(bora), blocked);
    }

    @Test
    public void conversationsListPeersWithUnreadCounts() throws Exception {
        int bora = join("Bora", CODE.GENDER_WOMAN, 1994, "KR");
        int joon = join("Joon", CODE.GENDER_MAN, 1989, "KR");
        int me = join("Tae", CODE.GENDER_MAN, 1990, "KR");
        say(bora, me, "Hi");
        say(joon, me, "Hey there");
        say(bora, me, "Are you around?");
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        Frag_Talk talks = (Frag_Talk) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // One row for each peer, newest message first. Bora has two unread messages and Joon has
        // one, and her badge reads 2.
        idleUntil(() -> talks.msgList.size() == 2);
        assertEquals("Are you around?", talks.msgList.get(0).getMsgBody());
        assertEquals(2, talks.msgList.get(0).getMsgCount());
        assertEquals(1, talks.msgList.get(1).getMsgCount());
        ListView list = talks.getView().findViewById(R.id.listView);
        assertEquals("2", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_badge)).getText().toString());

        // Read-all clears the counts at once, without waiting on the server.
        talks.getView().findViewById(R.id.tv_read_all).performClick();
        assertEquals(0, talks.msgList.get(0).getMsgCount());

        say(joon, me, "Dinner?");
        pushArrives(joon);
        // Joon's new message moves his row to the top with a count of 1, since read-all cleared
        // the earlier count.
        idleUntil(() -> talks.msgList.get(0).getMsgBody().equals("Dinner?"));
        assertEquals(1, talks.msgList.get(0).getMsgCount());

        // Tapping the row opens the chat with the peer's key and name in a UserData extra.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        UserData peer = (UserData) next(main, Act_Talk.class).getIntent().getSerializableExtra(JSON.USER);
        assertEquals(joon, peer.getUserKey());
        assertEquals("Joon", peer.getName());

        // Delete-all empties the list, shows the default text and clears the stored messages in
        // the local database.
        talks.getView().findViewById(R.id.tv_delete_all).performClick();
        assertEquals(0, talks.msgList.size());
        assertEquals(View.VISIBLE, talks.getView().findViewById(R.id.tv_default_frag_talk).getVisibility());
        ArrayList<MessageData> stored = new ArrayList<>();
        new MsgDBHelper(main).getMessageListbyPeerKey(stored);
        assertTrue(stored.isEmpty());
    }
}
