package com.ixvator.network;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixvator.NavigationActivity;
import com.ixvator.R;

import java.util.Random;

public class MyFIreBaseMessagingService extends FirebaseMessagingService {

    NotificationManager notificationManager;
    public static final int PRIMARY_FOREGROUND_NOTIF_SERVICE_ID = 1001;
    MediaPlayer mp;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (notificationManager == null){
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        // Intent that will shown when user clicks the notification
        Intent notificationIntent = new Intent(this, NavigationActivity.class).putExtra("toNotification", true);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A random request ID keeps the pending intent of each notification separate.
        int requestID = new Random().nextInt();

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder
                notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("message"))
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setSound(defaultSoundUri);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            notificationBuilder.setSmallIcon(R.mipmap.logo_main);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            if (channel == null) {

                channel = new NotificationChannel(channelId, "notification", NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
                channel.setLightColor(Color.RED);
                channel.enableLights(true);
                channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                try {
                    notificationManager.createNotificationChannel(channel);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            notificationBuilder = new NotificationCompat.Builder(this, channelId);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            final PendingIntent pendingIntent = PendingIntent.getActivity(this, requestID,
                    notificationIntent, 0);
            notificationBuilder
                    .setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.logo_main)
                    .setContentText(remoteMessage.getData().get("message"))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setSound(Uri.parse("alarm_alert"));
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.logo_main);
        }

        notificationManager.notify(requestID, notificationBuilder.build());
    }
}
