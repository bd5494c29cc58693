/*
 * Feeds Firebase message intents to the app's FirebaseMessagingService. It checks the notification
 * posted, the intent behind a tap on it, and the broadcast sent. Extras use their wire names, with
 * the sender name and body URL-encoded. receive returns the newest notification posted.
 */
package my.good.app.placetalk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import lib.comm.CODE;
import lib.comm.JSON;

/** Receive a push (job 18). */
public class PushTest extends AppTestBase {

    Notification receive(String fromKey, String msgType, String msgBody) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("fcmType", "2").putExtra("msgKey", "41")
                .putExtra("msgType", msgType).putExtra("msgBody", msgBody).putExtra("fromKey", fromKey).putExtra("fromName", "Bora+Lee");
        // create followed by startCommand delivers the MESSAGING_EVENT intent through
        // onStartCommand.
        Robolectric.buildService(FirebaseMessagingService.class, message).create().startCommand(0, 1);
        List<Notification> posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        // The newest notification is the last one in the shadow's list, so repeated calls each
        // return their own.
        return posted.get(posted.size() - 1);
    }

    @Test
    public void messageIsNotifiedAndBroadcast() {
        // Bora+Lee and See+you+at+8%21 are expected to be decoded into Bora Lee and See you at 8!.
        Notification notification = receive("7", "0", "See+you+at+8%21");
        assertEquals("New message from Bora Lee", shadowOf(notification).getContentTitle());
        assertEquals("See you at 8!", shadowOf(notification).getContentText());

        // A tap opens Act_Init with the message type and the sender as int extras, even though
        // fromKey arrived as the string 7.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Act_Init.class.getName(), tap.getComponent().getClassName());
        assertEquals(CODE.FCM_TYPE_MESSAGE, tap.getIntExtra(JSON.TYPE, 0));
        assertEquals(7, tap.getIntExtra(JSON.FROM_KEY, 0));

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent broadcast = broadcasts.get(broadcasts.size() - 1);
        assertEquals("GCM_RECEIVED_ACTION", broadcast.getAction());
        // The msgKey, which arrived as the string 41, is broadcast as the int 41.
        assertEquals(41, broadcast.getIntExtra(JSON.MSG_KEY, 0));

        // A second push from sender 8 must carry 8 in its own tap intent, not the first push's
        // extras.
        Intent next = shadowOf(receive("8", "0", "Hello").contentIntent).getSavedIntent();
        assertEquals(8, next.getIntExtra(JSON.FROM_KEY, 0));
    }

    @Test
    public void photoMessageShowsThePhotoLabel() {
        // Message type 1 with the PHOTO body shows the localized photo label instead of the body.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.photo),
                shadowOf(receive("7", "1", JSON.PHOTO)).getContentText());
    }
}
