/*
 * A WorkManager task, enqueued by MyFirebaseMessagingService, that only logs a line and reports
 * success, so each run ends as finished and is not retried.
 */
package com.solnevex.wccomic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MyWorker extends Worker {
    public MyWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
        super(appContext, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // Indicate whether the work finished successfully with the Result
        Log.d("MyWorker", "Performing long running task in scheduled job");

        return ListenableWorker.Result.success();
    }
}
