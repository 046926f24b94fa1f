package com.baidu.gamesdk.internal;

import android.content.Context;

import com.baidu.platform.ResultDispatcher;
import com.baidu.platform.data.DataBuilder;

/** Work after a login that the SDK's own views started (not the game's call). */
public class LoginHelper {

    /** Tells the game that the player is now logged in with the account just chosen. */
    public static void onLoginSuccess(Context context) {
        // Sends code 0 with no message to the callback of the last BDGameSDK.login. Before any
        // login it reaches no one.
        ResultDispatcher.dispatch(new DataBuilder.Result(0, null));
    }
}
