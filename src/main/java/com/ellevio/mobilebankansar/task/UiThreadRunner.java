package com.ellevio.mobilebankansar.task;

import android.content.Context;

/**
 * The two TaskRunner operations under the name the map screen uses.
 */
public class UiThreadRunner {
    public static void runInBackground(BackgroundTask task) {
        TaskRunner.runInBackground(task);
    }

    public static void runOnUiThread(Context context, Runnable runnable) {
        TaskRunner.runOnUiThread(context, runnable);
    }
}
