/*
 * Shows short toasts from any thread, passing the work to the main looper when needed.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be asked for from any thread; they are shown on the main thread.
 */
public class ToastUtils {

    public static void showMessage(final Context context, final String message) {
        // On the main thread the toast shows at once; from any other thread it is posted to the
        // main looper and shows later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showMessageRes(Context context, int resId) {
        // The resource string is looked up on the calling thread, before any hand-off to the main
        // thread.
        showMessage(context, context.getString(resId));
    }
}
