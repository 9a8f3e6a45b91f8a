package com.minerex.betstack.utils;

import android.os.Handler;
import android.os.Looper;

public class TaskUtils {
    /**
     * The runnable always runs on the main thread, even when called from a worker.
     */
    public static void postOnMain(Runnable runnable) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }

    public static void postOnMainAfter(int delayMillis, Runnable runnable) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Handler() binds to the calling thread's Looper, so the runnable runs on that same thread. It
     * throws if that thread has no Looper.
     */
    public static void postOnBackground(Runnable runnable) {
        Handler backgroundHandler = new Handler();
        backgroundHandler.post(runnable);
    }

    public static void postOnBackgroundAfter(int delayMillis, Runnable runnable) {
        Handler backgroundHandler = new Handler();
        backgroundHandler.postDelayed(runnable, delayMillis);
    }
}
