package com.ellevio.mobilebankansar.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs BackgroundTasks on one shared pool of worker threads and Runnables on the main thread.
 * The callers use several names for the same two operations; each name hands on to
 * runInBackground or runOnUiThread.
 */
public class TaskRunner {
    private static final AtomicInteger threadCount = new AtomicInteger();
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "TaskRunner-" + threadCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });
    private static Handler mainHandler;

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Runs the task on a worker thread. A task that throws only ends its own run.
     */
    public static void runInBackground(final BackgroundTask task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs the runnable on the main thread: at once when called there, else posted to the main
     * looper. The context is the screen the work belongs to: when it is gone (null, as
     * getActivity() gives for a detached fragment) the work is dropped.
     */
    public static void runOnUiThread(Context context, Runnable runnable) {
        if (context == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    /**
     * Starts the task on a worker thread after the delay (milliseconds), counted on the main
     * looper.
     */
    public static void executeDelayed(final BackgroundTask task, long delayMillis) {
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runInBackground(task);
            }
        }, delayMillis);
    }

    public static void execute(BackgroundTask task) {
        runInBackground(task);
    }

    public static void executeInBackground(BackgroundTask task) {
        runInBackground(task);
    }

    public static void executeAsync(BackgroundTask task) {
        runInBackground(task);
    }

    public static void executeDetached(BackgroundTask task) {
        runInBackground(task);
    }

    public static void enqueue(BackgroundTask task) {
        runInBackground(task);
    }

    public static void submit(BackgroundTask task) {
        runInBackground(task);
    }

    public static void execute(Context context, Runnable runnable) {
        runOnUiThread(context, runnable);
    }

    public static void runOnUi(Context context, Runnable runnable) {
        runOnUiThread(context, runnable);
    }

    public static void runOnActivity(Context context, Runnable runnable) {
        runOnUiThread(context, runnable);
    }

    public static void runOnMainThread(Context context, Runnable runnable) {
        runOnUiThread(context, runnable);
    }

    public static void runOnMain(Context context, Runnable runnable) {
        runOnUiThread(context, runnable);
    }

    public static void postToActivity(Context context, Runnable runnable) {
        runOnUiThread(context, runnable);
    }

    /**
     * Always queues the runnable on the main looper, even when called on the main thread, so it
     * runs after the current work (e.g. after onCreate) has finished.
     */
    public static void post(Context context, Runnable runnable) {
        getMainHandler().post(runnable);
    }
}
