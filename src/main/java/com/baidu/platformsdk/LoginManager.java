package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platformsdk.common.AppInfo;
import com.baidu.platformsdk.common.RealNameConfig;
import com.baidu.platformsdk.controller.ActivityContext;
import com.baidu.platformsdk.login.LoginAutoController;
import com.baidu.platformsdk.login.LoginUtils;
import com.baidu.platformsdk.login.LoginWaitHelper;
import com.baidu.platformsdk.login.account.UserAccount;
import com.baidu.platformsdk.realname.RealNameHelper;

/**
 * Opens the login dialogs in BDContainerActivity and hands their result to the caller.
 * Mode 1: first login (automatic with a stored account); mode 2: log in to another account
 * (the dialog in "0" mode: close button, no guest).
 */
public class LoginManager {

    public static final int MODE_LOGIN = 1;
    public static final int MODE_CHANGE_ACCOUNT = 2;

    private static final LoginManager INSTANCE = new LoginManager();

    /**
     * Only the latest login's callback waits. A second login() before the first ends replaces it,
     * and the first caller hears nothing.
     */
    private ICallback<Void> callback;
    /**
     * Kept in memory only: false after each process start until a login reports 0.
     */
    private boolean logined;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void login(Context context, ICallback<Void> callback, int mode) {
        this.callback = callback;
        Intent intent = new Intent(context, BDContainerActivity.class);
        intent.putExtra("function_code", BDContainerActivity.FUNCTION_LOGIN);
        intent.putExtra("login_mode", mode);
        // A context that is not an activity needs a new task to start the host.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Called by the host activity: shows the first dialog of the login. */
    public void showLogin(ActivityContext host, int mode) {
        if (mode == MODE_CHANGE_ACCOUNT) {
            // Changing account skips the stored account and the automatic login.
            host.show(LoginUtils.create(host, "0"), null);
            return;
        }
        boolean weakLine = BDGameSDK.getSetting() != null
                && BDGameSDK.getSetting().getMode() == BDGameSDKSetting.SDKMode.WEAK_LINE;
        RealNameConfig.getInstance().setConfig("1");
        UserAccount account = UserAccount.load(host.getActivity());
        // A stored account that cannot pass the real-name check is logged in again instead.
        if (account != null && !RealNameHelper.handleRealNameAuth(host.getActivity(), account)) {
            // In that case nothing more is shown here.
            return;
        }
        // A single-player game with no stored account goes straight to the "1" dialog, without an
        // automatic login.
        if (account == null && weakLine) {
            host.show(LoginUtils.create(host, "1"), null);
            return;
        }
        LoginAutoController auto = new LoginAutoController(host);
        auto.weakLineMode = weakLine;
        host.show(auto, null);
        // No account means logging in from scratch with a loading state. Weak line with an account
        // uses the stored session. Online with an account logs in as that account.
        if (account == null) {
            auto.showNowLoadingState();
            auto.startLogin();
        } else if (weakLine) {
            auto.tryAutoLoginFromSession();
        } else {
            auto.loginWithAccount(account);
        }
    }

    /** The login ended; the first result reaches the caller, later ones are dropped. */
    public void onLoginResult(int code, String msg) {
        ICallback<Void> cb = callback;
        // Cleared before the call, so a result sent from inside the callback, or the host's later
        // cancel, is dropped.
        callback = null;
        if (cb == null) {
            return;
        }
        if (code == 0) {
            // A failure leaves logined as it was; only logout() clears it.
            logined = true;
        }
        cb.onCallback(code, msg, null);
    }

    /** Ends the login: no current account, no automatic login next time. */
    public void logout(Context context) {
        logined = false;
        // updateAccount changes only the in-memory account and tells its listener, even when the
        // account is null.
        AppInfo.getInstance().updateAccount(context, null);
        LoginWaitHelper.clearAutoLogin(context);
    }

    public boolean isLogined() {
        return logined;
    }
}
