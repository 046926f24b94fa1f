/*
 * Delivers a callback's answer on the main thread unless cancel() came first; hosts cancel their
 * wrappers when they end so answers arriving later are dropped.
 */
package com.baidu.platformsdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Forwards a callback on the main thread until it is cancelled; a cancelled wrapper drops the
 * answers that come after.
 */
public class CallbackWrapper<T> implements ICallback<T> {
    private final ICallback<T> callback;
    private volatile boolean cancelled;

    private CallbackWrapper(ICallback<T> callback) {
        this.callback = callback;
    }

    public static <T> CallbackWrapper<T> wrap(ICallback<T> callback) {
        return new CallbackWrapper<T>(callback);
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void onCallback(final int resultCode, final String resultMsg, final T data) {
        // Off the main thread the call is posted and re-enters here on the main looper, so the
        // flag is checked at delivery and a cancel made before the post runs still drops the
        // answer.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!cancelled) {
                callback.onCallback(resultCode, resultMsg, data);
            }
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onCallback(resultCode, resultMsg, data);
            }
        });
    }
}
