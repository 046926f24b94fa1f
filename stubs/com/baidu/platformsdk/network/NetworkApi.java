// Stand-in for the Baidu platform server (com.baidu.platformsdk.network). Each call answers from
// what this device holds (network state, the passport session, the stored UserAccount), on the
// main thread after the current work: 0 success, -1 no network, 95 the account must be verified,
// 80030 the account is banned, 1001 the session or sign is not valid. Which accounts need
// verification or are banned is the server's record, set by setAccountState; so are the app's real-name
// settings that getInitConfig answers (setRealNameConfig). queryAuthStatus answers the real-name state
// of the logged-in account; the real-name service's auth page is not rebuilt.
package com.baidu.platformsdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.common.AppInfo;
import com.baidu.platformsdk.login.LoginWaitHelper;
import com.baidu.platformsdk.login.account.LoginSession;
import com.baidu.platformsdk.login.account.UserAccount;
import com.baidu.platformsdk.login.account.UserInfo;
import com.baidu.platformsdk.login.realname.bean.AuthResponse;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class NetworkApi {

    private static final Map<String, Integer> ACCOUNT_STATES = new HashMap<String, Integer>();

    /** The server's record for an account: 0 normal, 95 must be verified, 80030 banned. */
    public static void setAccountState(String uid, int code) {
        ACCOUNT_STATES.put(uid, code);
    }

    private static final boolean[] REAL_NAME_CONFIG = new boolean[3];

    /** The server's real-name settings for this app: check on, required at login, log out when it fails. */
    public static void setRealNameConfig(boolean authOpen, boolean loginAuthRequired, boolean logoutOnAuthFail) {
        REAL_NAME_CONFIG[0] = authOpen;
        REAL_NAME_CONFIG[1] = loginAuthRequired;
        REAL_NAME_CONFIG[2] = logoutOnAuthFail;
    }

    /** The app's init config: the real-name settings, "1" on and "0" off. */
    public static void getInitConfig(Context context, final ICallback<JSONObject> callback) {
        final JSONObject config = new JSONObject();
        try {
            config.put("RealNameAuthOpen", REAL_NAME_CONFIG[0] ? "1" : "0")
                    .put("LoginAuthRequired", REAL_NAME_CONFIG[1] ? "1" : "0")
                    .put("LogoutOnAuthFail", REAL_NAME_CONFIG[2] ? "1" : "0");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final boolean online = isOnline(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(online ? 0 : -1, online ? "" : "网络不可用", online ? config : null);
            }
        });
    }

    public static void prepareLogin(Context context, final PrepareLoginCallback callback) {
        final boolean online = isOnline(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (online) {
                    callback.onSuccess(callback.context);
                } else {
                    callback.onFailure(callback.context, -1, "网络不可用");
                }
            }
        });
    }

    /** Exchanges the passport session for a platform login; the account becomes current. */
    public static void loginWithBduss(Context context, String username, String bduss, String uid, ICallback<Object> callback) {
        SapiAccount session = SapiAccountManager.getInstance().getSession();
        if (!isOnline(context)) {
            answer(null, callback, -1, "网络不可用");
        } else if (session == null || !session.bduss.equals(bduss) || !session.uid.equals(uid)) {
            answer(null, callback, 1001, "登录已失效，请重新登录");
        } else if (refused(uid, null, callback)) {
            return;
        } else {
            UserAccount account = new UserAccount();
            account.setUserId(uid);
            account.setUserName(username);
            account.setDisplayName(username);
            account.setAccessToken(sign(uid, "token"));
            account.setBduss(bduss);
            LoginSession loginSession = new LoginSession();
            loginSession.setLoginType(0);
            loginSession.setAccountId(uid);
            loginSession.setAutoLoginSign(sign(uid, bduss));
            account.setLoginSession(loginSession);
            AppInfo.getInstance().saveAccount(context, account);
            answer(null, callback, 0, "");
        }
    }

    /** Guest login for this device: the stored account, else a new local guest. */
    public static void loginAsGuest(Context context, ICallback<Object> callback) {
        guestLogin(context, null, callback);
    }

    public static LoginTask autoLoginGuest(Context context, String token, UserInfo userInfo, ICallback<Object> callback) {
        LoginTask task = new LoginTask();
        guestLogin(context, task, callback);
        return task;
    }

    /** Automatic login of the stored account with the sign the server gave it. */
    public static LoginTask autoLogin(Context context, String loginToken, UserInfo userInfo, ICallback<Object> callback) {
        LoginTask task = new LoginTask();
        UserAccount stored = UserAccount.load(context);
        if (!isOnline(context)) {
            answer(task, callback, -1, "网络不可用");
        } else if (stored == null || loginToken == null || !loginToken.equals(stored.getLoginToken())
                || !userInfo.getUid().equals(stored.getUserId())) {
            answer(task, callback, 1001, "自动登录已失效，请重新登录");
        } else if (!refused(stored.getUserId(), task, callback)) {
            AppInfo.getInstance().saveAccount(context, stored);
            answer(task, callback, 0, "");
        }
        return task;
    }

    /** The real-name page's address the server hands out (the page itself belongs to the real-name service). */
    public static final String AUTH_PAGE = "http://localhost/realname/auth";

    /**
     * The real-name state of the logged-in account: verified (AuthStatus 1), or AuthStatus 0 with the
     * auth page's address. Type "0" is the check at login, "1" an optional one; both answer alike.
     */
    public static void queryAuthStatus(Context context, String accessToken, String type, final ICallback<AuthResponse> callback) {
        UserAccount account = AppInfo.getInstance().getAccount();
        int code = 0;
        String msg = "";
        AuthResponse response = null;
        if (!isOnline(context)) {
            code = -1;
            msg = "网络不可用";
        } else if (account == null || accessToken == null || !accessToken.equals(account.getAccessToken())) {
            code = 1001;
            msg = "登录已失效，请重新登录";
        } else {
            try {
                JSONObject json = new JSONObject().put("Timestamp", String.valueOf(System.currentTimeMillis()));
                if (account.isVerified()) {
                    json.put("AuthStatus", "1").put("AuthFlag", "0");
                } else {
                    json.put("AuthStatus", "0").put("AuthFlag", "1").put("AuthUrl", AUTH_PAGE)
                            .put("Message", "根据国家规定，游戏用户需进行实名认证");
                }
                response = AuthResponse.parse(json.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        final int c = code;
        final String m = msg;
        final AuthResponse r = response;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(c, m, r);
            }
        });
    }

    private static void guestLogin(Context context, LoginTask task, ICallback<Object> callback) {
        if (!isOnline(context)) {
            answer(task, callback, -1, "网络不可用");
            return;
        }
        UserAccount account = UserAccount.load(context);
        if (account == null) {
            LoginWaitHelper.initGuest(context);
            account = UserAccount.load(context);
        }
        String uid = account.getUserId();
        if (refused(uid, task, callback)) {
            return;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("AccessToken", sign(uid, "player"));
            result.put("AutoLoginSign", sign(uid, "guest"));
            result.put("AccountID", uid);
            result.put("HasPhoneNum", "0");
            result.put("UserName", "guest_" + uid);
            result.put("DisplayName", "游客" + uid);
            result.put("IsGuest", "1");
            LoginWaitHelper.saveGuestLoginResult(context, new JSONObject().put("guest_login_result", result));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(task, callback, 0, "");
    }

    private static boolean refused(String uid, LoginTask task, ICallback<Object> callback) {
        Integer state = ACCOUNT_STATES.get(uid);
        if (state == null || state == 0) {
            return false;
        }
        answer(task, callback, state, state == 95 ? "账号存在风险，请验证后登录" : "账号已被封禁");
        return true;
    }

    private static String sign(String uid, String salt) {
        return Integer.toHexString((uid + "#" + salt).hashCode());
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static void answer(final LoginTask task, final ICallback<Object> callback, final int code, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (task == null || !task.isCancelled()) {
                    callback.onCallback(code, msg, null);
                }
            }
        });
    }
}
