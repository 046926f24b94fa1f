package com.baidu.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.platform.PlatformManager;
import com.baidu.platform.ResultDispatcher;
import com.baidu.platform.floatview.FloatView;
import com.baidu.platform.model.FloatConfig;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platform.util.SdkConfig;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.LoginManager;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.common.AppInfo;
import com.baidu.platformsdk.common.RealNameConfig;
import com.baidu.platformsdk.login.account.UserAccount;
import com.baidu.platformsdk.network.NetworkApi;
import com.baidu.sapi2.SapiAccountManager;

import org.json.JSONObject;

/**
 * The SDK's entry for the game.
 */
public class BDGameSDK {

    /** The game-center app's service; no device here has that app, so it stays null. */
    public static Object mIService;

    private static BDGameSDKSetting setting;
    private static Activity activity;
    private static ICallback<Void> loginCallback;
    private static FloatView floatView;

    /**
     * Keeps the activity and setting for the later static calls, which have no parameter for
     * either.
     */
    public static void init(Activity activity, BDGameSDKSetting setting, ICallback<Void> callback) {
        BDGameSDK.activity = activity;
        BDGameSDK.setting = setting;
        SdkConfig.orientation = setting.getOrientation();
        // Only 0 counts as landscape; any other value is portrait.
        SdkConfig.isLandscape = SdkConfig.orientation == 0;
        SapiAccountManager.getInstance().init(activity.getApplicationContext());
        // The platform's settings for this app (the real-name switches), answered before the login host opens.
        NetworkApi.getInitConfig(activity, new ICallback<JSONObject>() {
            @Override
            public void onCallback(int resultCode, String resultMsg, JSONObject config) {
                if (resultCode == 0) {
                    RealNameConfig.getInstance().load(config);
                }
            }
        });
        // Reports success at once, without waiting for the config request. A failed request is not
        // reported, and the real-name config is then left as it was.
        callback.onCallback(0, "init success", null);
    }

    public static void login(ICallback<Void> callback) {
        // Kept for changeAccount(), which reports straight to this callback and so does not start
        // the floating ball.
        loginCallback = callback;
        // The same callback also gets logins finished from the SDK's own views
        // (LoginHelper.onLoginSuccess).
        ResultDispatcher.setListener(callback);
        LoginManager.getInstance().login(activity, new ICallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultMsg, Void data) {
                if (resultCode == 0) {
                    // isLogined() is already true here, because LoginManager sets it before
                    // calling back.
                    startFloatView(BDGameSDK.activity);
                }
                callback.onCallback(resultCode, resultMsg, data);
            }
        }, LoginManager.MODE_LOGIN);
    }

    /** Opens the login for another account; the result goes to the callback given to login(). */
    public static void changeAccount() {
        // Before any login() the callback is null, and the result then reaches no one.
        LoginManager.getInstance().login(activity, loginCallback, LoginManager.MODE_CHANGE_ACCOUNT);
    }

    /**
     * Pays for the order in the SDK's host; when the host closes the callback gets 0 (paid),
     * -3002 (failed) or -3003 (submitted or unknown), the message and the order.
     */
    public static void pay(Activity activity, PayOrderInfo order, ICallback<PayOrderInfo> callback) {
        // Only one pay caller waits at a time. This static is overwritten here and cleared by the
        // first host that reports.
        BDContainerActivity.payCallback = callback;
        Intent intent = new Intent(activity, BDContainerActivity.class);
        intent.putExtra("order", order);
        activity.startActivity(intent);
    }

    public static boolean isLogined() {
        return LoginManager.getInstance().isLogined();
    }

    public static BDPlatformUser getLoginUser(Context context) {
        UserAccount account = AppInfo.getInstance().getAccount();
        // null while no account is current.
        return account == null ? null : new BDPlatformUser(account);
    }

    public static BDGameSDKSetting getSetting() {
        return setting;
    }

    public static void onResume(Activity activity) {
        // The resumed activity becomes the one login() starts from and the ball shows over.
        BDGameSDK.activity = activity;
        startFloatView(activity);
    }

    public static void onPause(Activity activity) {
        // The ball is destroyed on every pause and built again on resume, so it always belongs to
        // the activity resumed last.
        if (floatView != null) {
            floatView.destroy();
            floatView = null;
        }
    }

    /** Shows the floating ball over the game activity once the player is logged in. */
    private static void startFloatView(Activity activity) {
        // A ball already shown is kept, and without a login nothing is shown.
        if (floatView == null && isLogined()) {
            PlatformManager.getInstance().setActivity(activity);
            // Read from storage each time a ball is made, so a new unread count shows after the
            // next resume.
            FloatView.config = FloatConfig.load(activity);
            floatView = new FloatView(activity);
        }
    }

    /**
     * Shows a platform page in the game-center app's floating page (mode 1 landscape, 2 portrait). That app is not on
     * this device, so the page opens in the SDK's own container.
     */
    public static void showFloatView(Activity activity, int mode, String url, String h5Data) {
        Intent intent = new Intent(activity, BDContainerActivity.class);
        intent.putExtra("function_code", BDContainerActivity.FUNCTION_PROFILE);
        intent.putExtra("bdp_operate_url", url);
        activity.startActivity(intent);
    }
}
