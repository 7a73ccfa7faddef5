/*
 * Handles incoming push messages and token refreshes. When the map returned by c() has entries, an
 * "updateDetail" JSON array of objects with "bookName" is joined into one summary, localized by
 * AppResUtils and shown as a long toast on the main looper, and a one-time MyWorker job is then
 * enqueued. The string passed to b is logged and passed to PushTokenBinder.bindPushToken.
 */
package com.solnevex.wccomic;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.app.util.log.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.PushTokenBinder;

import org.json.JSONArray;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Toasts are posted through this main-looper handler so they show on the UI thread, not on the
     * thread that delivers messages.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    String updateSummary = "";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.a());

        if (remoteMessage.c().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.c());

            if (!TextUtils.isEmpty(remoteMessage.c().get("updateDetail"))) {
                // Cleared so text from an earlier message does not carry into this summary.
                updateSummary = "";
                try {
                    JSONArray arr = new JSONArray(remoteMessage.c().get("updateDetail"));
                    if (arr.length() > 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            // The last name gets the closing suffix and every other name is
                            // followed by "、"; for [{"bookName":"A"},{"bookName":"B"}] this builds
                            // "A、", then "A、B等作品有更新", and an empty array leaves "".
                            if (i == arr.length() - 1) {
                                updateSummary = updateSummary + arr.getJSONObject(i).getString("bookName") + "等作品有更新";
                            } else {
                                updateSummary = updateSummary + arr.getJSONObject(i).getString("bookName") + "、";
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // The anonymous Runnable needs a final local, and the copy keeps the posted text
                // fixed even if the field is rebuilt before it runs.
                final String summary = updateSummary;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), AppResUtils.localizeText(getApplicationContext(), summary), Toast.LENGTH_LONG).show();
                    }
                });
            }

             // Runs whenever the map is non-empty, whether or not "updateDetail" was present.
             scheduleWorker();
        }

        // When d() is non-null, the result of its a() is only logged; nothing else uses it.
        if (remoteMessage.d() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.d().a());
        }

    }

    private void scheduleWorker() {
        // Each call builds and enqueues a new independent request, so several messages give
        // several MyWorker runs.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MyWorker.class).build();
        WorkManager
                .getInstance(this)
                .beginWith(request)
                .enqueue();
    }

    @Override
    public void b(String s) {
        Logger.debug("MyFirebaseMsgService", "Refreshed token: " + s);
        storeToken(s);
    }

    private void storeToken(String token) {
        PushTokenBinder.bindPushToken(token);
    }

}
