// Stand-in for Firebase Cloud Messaging (FirebaseMessagingService): a start intent carrying a message (extras)
// reaches onMessageReceived; action NEW_TOKEN with extra "token" reaches b(token), the obfuscated onNewToken.
// As the SDK does, a message with a notification part that comes while the app is not in the foreground is
// shown by the SDK itself, and its tap opens the app's launcher activity with the message data as extras.
package com.google.firebase.messaging;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.util.Map;

public class FirebaseMessagingService extends Service {
    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    static final String CHANNEL = "fcm_fallback_notification_channel";
    // Each shown message gets its own notification id and tap request code.
    private static int shown;

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void b(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                b(intent.getStringExtra("token"));
            } else if (intent.getExtras() != null) {
                RemoteMessage message = new RemoteMessage(intent.getExtras());
                if (message.d() != null && !inForeground()) {
                    showNotification(intent.getStringExtra("gcm.notification.title"), message);
                } else {
                    onMessageReceived(message);
                }
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private static boolean inForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    private void showNotification(String title, RemoteMessage message) {
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        for (Map.Entry<String, String> e : message.c().entrySet()) {
            open.putExtra(e.getKey(), e.getValue());
        }
        int id = ++shown;
        PendingIntent tap = PendingIntent.getActivity(this, id, open, PendingIntent.FLAG_ONE_SHOT);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Misc", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(title == null ? getApplicationInfo().loadLabel(getPackageManager()) : title)
                .setContentText(message.d().a())
                .setAutoCancel(true)
                .setContentIntent(tap);
        manager.notify(id, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
