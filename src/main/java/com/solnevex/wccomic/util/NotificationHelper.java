/*
 * Posts a system notification whose tap opens a given URL through an ACTION_VIEW intent.
 * showNotification wraps the URL in a one-shot PendingIntent. On Android 8.0 and above it
 * registers the "notific_1" channel and builds a platform notification on that channel. Older
 * releases get a NotificationCompat notification with the same title, text, icon and tap
 * behaviour. Both paths post under id 1, so each new notification replaces the one before.
 */
package com.solnevex.wccomic.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.solnevex.wccomic.R;

public class NotificationHelper extends ContextWrapper {
 private NotificationManager notificationManager;

 public NotificationHelper(Context context) {
  super(context);
 }

 /**
  * Looks up the system service on first use and reuses the same instance for later calls.
  */
 private NotificationManager getNotificationManager() {
  if (notificationManager == null) {
   notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
  }

  return notificationManager;
 }

 @SuppressLint("NewApi")
 public Notification.Builder buildNotification(String title, String body, PendingIntent pendingIntent) {

  // The channel id must match the one registered in createChannel. Auto-cancel removes the
  // notification once it is tapped.
  return new Notification.Builder(getApplicationContext(), "notific_1")
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_launcher)
          .setAutoCancel(true)
          .setContentIntent(pendingIntent);
 }

 @SuppressLint("NewApi")
 public void createChannel() {
  // Registering again with an existing id does not add a second channel, so this can run before
  // every post.
  NotificationChannel testChannel = new NotificationChannel("notific_1",
          "notific_name_1", NotificationManager.IMPORTANCE_HIGH);

  // Finally, create the channel on the NotificationManager

  getNotificationManager().createNotificationChannel(testChannel);
 }

 public void showNotification(String title,
                              String body,String url) {

  Uri uri = Uri.parse(url);
  Intent intent = new Intent(Intent.ACTION_VIEW,uri);
  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  // FLAG_ONE_SHOT lets the intent be sent only once. Request code 0 is the same on every call.
  PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

  // Check if we're running on Android 8.0 or higher
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
   createChannel();
   Notification.Builder builder = buildNotification(title, body, pendingIntent);
   getNotificationManager().notify(1, builder.build());
  } else {
   NotificationCompat.Builder builder = buildCompatNotification(title, body, pendingIntent);
   getNotificationManager().notify(1, builder.build());
  }

 }

 public NotificationCompat.Builder buildCompatNotification(String title, String body, PendingIntent pendingIntent) {

  return new NotificationCompat.Builder(getApplicationContext())
          .setContentTitle(title)
          .setContentText(body)
          .setSmallIcon(R.drawable.ic_launcher)
          .setAutoCancel(true)
          .setContentIntent(pendingIntent);
 }
}
