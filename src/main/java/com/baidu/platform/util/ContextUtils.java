package com.baidu.platform.util;

import android.content.Context;

/** Keeps the application context for the SDK's static helpers. */
public class ContextUtils {
    private static Context appContext;

    public static void init(Context context) {
        // Keeps the application context, not the given one, so an activity passed in is not held.
        appContext = context.getApplicationContext();
    }
}
