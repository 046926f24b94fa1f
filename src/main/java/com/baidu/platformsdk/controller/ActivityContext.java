package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.platformsdk.CallbackWrapper;
import com.baidu.platformsdk.PayOrderInfo;

/**
 * The activity that hosts the SDK's dialogs (BDContainerActivity).
 */
public interface ActivityContext {
    /**
     * The activity whose windows, resources and loading spinner every dialog uses.
     */
    Activity getActivity();

    /** Builds the dialog's view and shows it in this activity. */
    void show(BaseDialog2 dialog, Bundle args);

    /** A login dialog ended with this result; the host hands it to the login caller. */
    void setLoginResult(int code, String msg, Object extra);

    /** Closes the host. */
    void close();

    /** A pay result (0 paid, -3002 failed, -3003 submitted or unknown); the last one reaches the pay caller on close. */
    void setPayResult(int code, String msg, PayOrderInfo order);

    /** Keeps the callback until the host closes, then cancels it. */
    void addCallback(CallbackWrapper callback);
}
