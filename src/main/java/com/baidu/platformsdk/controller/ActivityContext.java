package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity that hosts the SDK's dialogs (BDContainerActivity).
 */
public interface ActivityContext {
    Activity getActivity();

    /** Builds the dialog's view and shows it in this activity. */
    void show(BaseDialog2 dialog, Bundle args);

    /** A login dialog ended with this result; the host hands it to the login caller. */
    void setLoginResult(int code, String msg, Object extra);

    /** Closes the host. */
    void close();
}
