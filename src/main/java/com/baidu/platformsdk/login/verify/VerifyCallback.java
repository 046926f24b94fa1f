package com.baidu.platformsdk.login.verify;

/** Called once the user has gone through the account verification. */
public interface VerifyCallback {
    /**
     * Called only when the user chooses verify; cancelling never calls it.
     */
    void onCallback();
}
