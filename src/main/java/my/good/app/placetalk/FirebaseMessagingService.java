/*
 * Turns each incoming push message into a system notification and an in-app broadcast.
 * onMessageReceived parses the data payload into instance fields (type, keys, decoded body and
 * sender name) and picks a title. sendNotification then reads those same fields to build the
 * notification and to fill a GCM_RECEIVED_ACTION broadcast; tapping the notification opens
 * Act_Init with the sender key and type. Because the two calls share these fields, parsing has to
 * finish before sendNotification runs.
 */
package my.good.app.placetalk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.net.URLDecoder;

import lib.comm.CODE;
import lib.comm.JSON;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    final static String TAG = "FCMMessage";
    /**
     * Filled by onMessageReceived and read by sendNotification. A field not reached before a parse
     * error keeps its value from an earlier message, or null or 0 on the first message.
     */
    String fcmTitle, msgBody, fromName;
    int msgType, fromKey, msgKey, fcmType;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            fcmType = Integer.valueOf(message.getData().get("fcmType"));
            msgKey = Integer.valueOf(message.getData().get("msgKey"));
            msgType = Integer.valueOf(message.getData().get("msgType"));
            // Body and sender name arrive URL-encoded in UTF-8, so "a+b%21" decodes to "a b!".
            msgBody = URLDecoder.decode(message.getData().get("msgBody"), "UTF-8");
            // Photo messages show the localized photo string instead of their body, whether they
            // are flagged by type or by a body equal to JSON.PHOTO.
            if (msgType == CODE.MSG_TYPE_PHOTO || msgBody.equals(JSON.PHOTO)) msgBody = getResources().getString(R.string.photo);
            fromKey = Integer.valueOf(message.getData().get("fromKey"));
            fromName = URLDecoder.decode(message.getData().get("fromName"), "UTF-8");

            // Any type other than a message, an unknown type included, is titled as a new comment.
            if (fcmType == CODE.FCM_TYPE_MESSAGE) {
                fcmTitle = getResources().getString(R.string.new_message);
            } else {
                fcmTitle = getResources().getString(R.string.new_comment);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fcmTitle = getResources().getString(R.string.new_message);
        }

        sendNotification();
    }

    private void sendNotification() {
        Intent notificationIntent = new Intent(this, Act_Init.class);
        notificationIntent.putExtra(JSON.FROM_KEY, fromKey);
        switch (fcmType) {
            // Type 1 and any unlisted type add no type extra. Neither constant can equal 1, since
            // duplicate case labels do not compile.
            case 1:
            default:
                break;
            case CODE.FCM_TYPE_MESSAGE:
                notificationIntent.putExtra(JSON.TYPE, CODE.FCM_TYPE_MESSAGE);
                break;
            case CODE.FCM_TYPE_COMMENT:
                notificationIntent.putExtra(JSON.TYPE, CODE.FCM_TYPE_COMMENT);
                break;
        }

        // FLAG_ACTIVITY_CLEAR_TOP brings an existing Act_Init to the top and closes the activities
        // above it.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with those of the newest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        String NOTIFICATION_CHANNEL_ID = "chann_id";

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(fcmTitle + " " + fromName)
                .setContentText(msgBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "channel_name", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Because the id is fixed at 0, each new notification replaces the one shown before.
        notificationManager.notify(0, notificationBuilder.build());

        // Sent after the notification is posted, the broadcast carries type, sender key and
        // message key to any receiver registered for GCM_RECEIVED_ACTION.
        Intent intent = new Intent();
        intent.setAction("GCM_RECEIVED_ACTION");
        intent.putExtra(JSON.TYPE, fcmType);
        intent.putExtra(JSON.FROM_KEY, fromKey);
        intent.putExtra(JSON.MSG_KEY, msgKey);
        sendBroadcast(intent);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e(TAG, "onNewToken=" + s);
    }
}
