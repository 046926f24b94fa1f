package com.baidu.platformsdk.network;

import android.content.Context;

/**
 * Answer of NetworkApi.prepareLogin: the platform is ready for a passport login, or not.
 */
public abstract class PrepareLoginCallback {

    /**
     * The context given at construction is handed back to onSuccess and onFailure.
     */
    final Context context;

    public PrepareLoginCallback(Context context) {
        this.context = context;
    }

    protected abstract void onSuccess(Context context);

    protected abstract void onFailure(Context context, int code, String msg);
}
