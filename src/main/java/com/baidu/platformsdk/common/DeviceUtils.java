/*
 * Answers two device questions: whether a network is connected, and whether an su binary exists at
 * one of three fixed paths.
 */
package com.baidu.platformsdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/** What the auth page is told about the device. */
public class DeviceUtils {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both read as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            // Only existence is tested; the first path found returns true.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
