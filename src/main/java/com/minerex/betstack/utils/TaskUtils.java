/*
 * Schedules runnables on the main looper, now or after a delay, or on a new thread. The delayed
 * background variant waits on the main handler before starting its thread, so a busy main thread
 * lengthens that delay.
 */
package com.minerex.betstack.utils;

import android.os.Handler;
import android.os.Looper;

public class TaskUtils {
    public static void postOnMain(Runnable runnable) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }

    public static void postOnMainAfter(int delayMillis, Runnable runnable) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * The runnable runs on a new thread, whichever thread calls this.
     */
    public static void postOnBackground(Runnable runnable) {
        new Thread(runnable).start();
    }

    public static void postOnBackgroundAfter(int delayMillis, Runnable runnable) {
        postOnMainAfter(delayMillis, () -> postOnBackground(runnable));
    }
}
