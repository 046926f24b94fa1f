package com.baidu.platformsdk.login;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.LoginManager;
import com.baidu.platformsdk.common.AppInfo;
import com.baidu.platformsdk.controller.ActivityContext;
import com.baidu.platformsdk.login.account.LoginSession;
import com.baidu.platformsdk.login.account.UserAccount;

/**
 * The SDK's login state as the real-name check sees it.
 */
public class SdkCore {

    private static final SdkCore INSTANCE = new SdkCore();

    public static SdkCore getInstance() {
        return INSTANCE;
    }

    /** The logged-in account, or null. */
    public UserAccount getLoginUser() {
        // Read from AppInfo each time, so a logout shows at once.
        return AppInfo.getInstance().getAccount();
    }

    /**
     * Logs in again in the login host (context) instead of the automatic login of the stored session:
     * the session is forgotten, so the login dialogs open; their result is handed on by the host
     * like every login's (real-name check, then the game's callback).
     */
    public void relogin(Context context, LoginSession session, ICallback<Void> callback) {
        // The stored session must be forgotten before showLogin, or the dialogs would log in again
        // automatically.
        LoginWaitHelper.clearAutoLogin(context);
        // The context must be an ActivityContext; any other context throws ClassCastException.
        LoginManager.getInstance().showLogin((ActivityContext) context, LoginManager.MODE_LOGIN);
    }
}
