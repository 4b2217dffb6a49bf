/*
 * Turns incoming Firebase Cloud Messaging data messages into system notifications.
 * onMessageReceived copies the title, type, message and date keys of the data payload into
 * instance fields and passes them to showNotification. showNotification picks the activity to open
 * from the type, plays the default notification sound, posts the notification on a high-importance
 * channel and then hands title, body and date to DatabaseHandler. The intent field outlives each
 * call, so one message's type can affect where a later notification leads.
 */
package com.cyvivia.projects.testit.utils.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.activity.ChatListActivity;
import com.cyvivia.projects.testit.activity.MessagesActivity;
import com.cyvivia.projects.testit.utils.DatabaseHandler;

import java.util.Random;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Assigned only inside showNotification and null until the first notification is built.
     */
    Intent intent;
    public String title;
    public String type;
    public String message;
    public String date;

    private static final String TAG = "TestItFrebsMsgSrvc";

    public MyFirebaseMessagingService() {
        super();
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Log.e(TAG, "DevLog: " + message.getData());
        Log.e(TAG, "DevLog: " + message.getFrom());

        // Only a message carrying a data payload produces a notification; a notification-only
        // payload is just logged below.
        if (message.getData().size() > 0) {
            Log.d(TAG, "PushMessage" + message.getData());
            try {
                JSONObject object = new JSONObject(message.getData());
                Log.e("object", object + "");
                title = object.optString("title");
                // optString returns an empty string rather than null for a missing key, so the
                // equals calls in showNotification get a non-null type.
                type = object.optString("type");
                Log.e("object_type", type + "");
                this.message = object.optString("message");
                date = object.optString("date");
                Log.e("object_message", this.message + "");


            } catch (Exception e) {
                // On failure the fields keep whatever an earlier message left in them, and
                // showNotification still runs with those values.
                e.printStackTrace();
            }


            showNotification(getApplicationContext(), title, type, this.message, date);
        }

        if (message.getNotification() != null) {
            Log.d(TAG, "PushMessage_NotificationBody:2" + message.getNotification().getBody());
        }

    }

    /**
     * Posts one notification per call and then stores it. type must be non-null because equals is
     * called on it. body fills both the collapsed text and the expanded BigTextStyle text.
     */
    public void showNotification(Context context, String title, String type, String body, String date) {
        Log.e("showNotif_type", "A" + type);
        Log.e("showNotif_title", "A" + title);
        Log.e("showNotif_body", "A" + body);
        Log.e("showNotif_date", "A" + date);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(body);

        // "default" opens MessagesActivity and "newchat" opens ChatListActivity; any other type
        // reuses the intent left by an earlier call, or opens MessagesActivity when there is none.
        if (type.equals("default") || intent == null && !type.equals("newchat")) {
            intent = new Intent(context, MessagesActivity.class);
        } else if (type.equals("newchat")) {
            intent = new Intent(context, ChatListActivity.class);
        }

        // FLAG_ONE_SHOT lets this PendingIntent fire only once, and request code 0 is shared by
        // every notification built here.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Plays the default notification sound immediately, separately from the sound attached to
        // the notification below.
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), defaultSoundUri);
        r.play();

        // The vibration pattern waits 1000 ms, vibrates 1000 ms, then stays off 10000 ms.
        // setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_app)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_app))
                .setContentTitle(title)
                .setContentText(body)
                .setVibrate(new long[]{1000, 1000, 10000})
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setStyle(bigText)
                .setContentIntent(pendingIntent);

        String NOTIFICATION_CHANNEL_ID = "my_channel_03";
        String channelName = context.getString(R.string.app_name);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android 8.0 a notification must name a channel. Registering an existing channel ID
        // again only updates its name and keeps the importance the user already has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            noBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // A random ID from 0 to 9999 lets successive notifications stack rather than replace each
        // other. Two messages that draw the same ID still collide, and the later one replaces the
        // earlier.
        int id = new Random().nextInt(10000);

        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        if (mNotificationManager != null) {
            mNotificationManager.notify(id, noBuilder.build());
        }

        // Runs even when no NotificationManager was available, so the message is recorded whether
        // or not it was shown.
        DatabaseHandler db = new DatabaseHandler(context);
        db.insertMessages(title, body, date);

    } //end show notification


}
