package com.baidu.platformsdk.utils;

import android.app.Activity;
import android.text.TextUtils;

/** Real-name helpers: the server's tip after a check, and the local data kept with a page result. */
public class AuthUtils {
    /** Shows the server's tip text; every tip type is shown as a toast here, an empty tip not at all. */
    public static void showAuthTip(Activity activity, String tipType, String tipContent) {
        // tipType is not used, and a null or empty tip shows nothing.
        if (!TextUtils.isEmpty(tipContent)) {
            ToastUtils.showMessage(activity, tipContent);
        }
    }

    /** The device's own record of when the page's result arrived (milliseconds). */
    public static String getLocalData(Activity activity) {
        // The activity is not used. The value is milliseconds since the epoch as decimal text.
        return String.valueOf(System.currentTimeMillis());
    }
}
