package com.baidu.platform;

import com.baidu.platform.data.DataBuilder;
import com.baidu.platformsdk.ICallback;

/** Hands results that the platform side produces to the game's result listener (the callback of its login). */
public class ResultDispatcher {
    /**
     * Replaced by each BDGameSDK.login and null until the first one.
     */
    private static ICallback<Void> listener;

    public static void setListener(ICallback<Void> gameListener) {
        listener = gameListener;
    }

    public static void dispatch(DataBuilder.Result result) {
        if (listener != null) {
            // data is always null, because a Result carries only a code and a message.
            listener.onCallback(result.resultCode, result.resultMsg, null);
        }
    }
}
