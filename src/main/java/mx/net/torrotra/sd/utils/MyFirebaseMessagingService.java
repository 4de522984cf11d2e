/*
 * Turns incoming Firebase push messages into system notifications that open BelraVo when tapped,
 * and logs each refreshed registration token. onMessageReceived passes only the notification body
 * on. displayNotification builds the notification, makes sure its channel exists on Android 8.0
 * and later, posts it under the shared counter id, and then advances that counter.
 */
package mx.net.torrotra.sd.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import mx.net.torrotra.sd.R;
import mx.net.torrotra.sd.activity.BelraVo;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Id for the next notification. It starts at 0 in each process and grows by one per post, so
     * posts within one process never replace each other.
     */
    public static int id;


    public MyFirebaseMessagingService() {
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        //Se regenera un token firebase para el servicio gcm
        Log.e("NEW TOKEN FCM", s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.e(getClass().getSimpleName(), "OnMessage");

        // A message with only a data payload has no notification part and produces nothing here.
        if(remoteMessage.getNotification()!=null){
            displayNotification(remoteMessage.getNotification().getBody());
        }
    }

    private void displayNotification(String body){
        Intent intent = new Intent(this, BelraVo.class);
        // If BelraVo is already in the task, the activities above it are cleared instead of a new
        // copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int color= ContextCompat.getColor(this, R.color.dark_blue);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0 , intent, PendingIntent.FLAG_ONE_SHOT);

        String channelId =getString(R.string.default_notification_channel_id);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(body)
                .setAutoCancel(true)
                .setColor(color)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating a channel whose id already exists keeps the
        // user's settings for it, so repeating this on every message does not reset them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(id , notificationBuilder.build());

        // The counter advances after posting, so the next message gets a new id; the first message
        // posts as 0 and leaves id at 1.
        id++;
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }
}
