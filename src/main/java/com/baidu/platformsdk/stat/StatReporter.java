package com.baidu.platformsdk.stat;

import android.content.Context;

import com.baidu.platformsdk.utils.Logger;

public class StatReporter {

    public static void report(Context context, StatEvent event) {
        Logger.info("StatReporter", "event " + event);
    }
}
