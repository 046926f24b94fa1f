package com.baidu.gamesdk;

import android.app.Activity;
import android.content.Context;

import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.LoginManager;
import com.baidu.platformsdk.common.AppInfo;
import com.baidu.platformsdk.login.account.UserAccount;
import com.baidu.sapi2.SapiAccountManager;

/**
 * The SDK's entry for the game.
 */
public class BDGameSDK {

    /** The game-center app's service; no device here has that app, so it stays null. */
    public static Object mIService;

    private static BDGameSDKSetting setting;
    private static Activity activity;
    private static ICallback<Void> loginCallback;

    public static void init(Activity activity, BDGameSDKSetting setting, ICallback<Void> callback) {
        BDGameSDK.activity = activity;
        BDGameSDK.setting = setting;
        SapiAccountManager.getInstance().init(activity.getApplicationContext());
        callback.onCallback(0, "init success", null);
    }

    public static void login(ICallback<Void> callback) {
        loginCallback = callback;
        LoginManager.getInstance().login(activity, callback, LoginManager.MODE_LOGIN);
    }

    /** Opens the login for another account; the result goes to the callback given to login(). */
    public static void changeAccount() {
        LoginManager.getInstance().login(activity, loginCallback, LoginManager.MODE_CHANGE_ACCOUNT);
    }

    public static boolean isLogined() {
        return LoginManager.getInstance().isLogined();
    }

    public static BDPlatformUser getLoginUser(Context context) {
        UserAccount account = AppInfo.getInstance().getAccount();
        return account == null ? null : new BDPlatformUser(account);
    }

    public static BDGameSDKSetting getSetting() {
        return setting;
    }

    public static void onResume(Activity activity) {
        BDGameSDK.activity = activity;
    }

    public static void onPause(Activity activity) {
    }
}
