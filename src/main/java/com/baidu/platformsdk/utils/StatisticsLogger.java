/*
 * Writes named events to the info log under the tag "StatisticsLogger"; it keeps no state.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;

/**
 * The SDK's named user-action events; written to the log.
 */
public class StatisticsLogger {

    private static final StatisticsLogger INSTANCE = new StatisticsLogger();

    /**
     * The context is not used; every caller gets the same instance.
     */
    public static StatisticsLogger getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String event) {
        Logger.info("StatisticsLogger", event);
    }

    public void logEventDetail(String event, String detail) {
        // For example, event "login" with detail "ok" logs "login: ok".
        Logger.info("StatisticsLogger", event + ": " + detail);
    }
}
