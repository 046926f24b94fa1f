package com.baidu.platformsdk.stat;

import android.content.Context;

import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.StatisticsLogger;

public class StatReporter {

    private static final StatReporter INSTANCE = new StatReporter();

    public static StatReporter getInstance() {
        return INSTANCE;
    }

    /** A numbered event given by its number as text (the floating ball's 69/70/71). */
    public void report(String eventId) {
        // Only logged; nothing is sent anywhere.
        Logger.info("StatReporter", "event " + eventId);
    }

    /** A named event goes to the StatisticsLogger. */
    public void reportEvent(Context context, String event) {
        StatisticsLogger.getInstance(context).logEvent(event);
    }

    /**
     * The context is not used; the event is only logged.
     */
    public static void report(Context context, StatEvent event) {
        Logger.info("StatReporter", "event " + event);
    }
}
