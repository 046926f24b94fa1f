package com.baidu.platformsdk.common;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.LoginManager;

/**
 * Stateless helpers for the SDK's callbacks.
 */
public class SdkUtils {
    /** A callback that hands a login result to the game's pending login callback. */
    public static ICallback<Void> createCallback() {
        // Each call builds a new callback; the Void data is ignored.
        return new ICallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultMsg, Void data) {
                LoginManager.getInstance().onLoginResult(resultCode, resultMsg);
            }
        };
    }
}
