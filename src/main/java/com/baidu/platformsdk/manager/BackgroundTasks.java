package com.baidu.platformsdk.manager;

import android.content.Context;

import com.baidu.platform.storage.LocalPrefs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's worker thread, and persistent flags for work it still has to do.
 */
public class BackgroundTasks {

    /** Set while a logout has not yet been followed by a new login. */
    public static final String FLAG_KEY = "bdp_flag_logout";

    /**
     * One thread, so submitted tasks run one at a time in the order they were submitted. It is
     * never shut down.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    public static boolean hasFlag(Context context, String key) {
        return LocalPrefs.getInstance(context).getBoolean(key);
    }

    public static void clearFlag(Context context, String key) {
        // Removes the key rather than writing false.
        LocalPrefs.getInstance(context).remove(key);
    }
}
