/*
 * Keeps the guest account in local storage. initGuest reuses the stored UserAccount or creates a
 * random offline one, which it marks with the nativeGuest preference. saveGuestLoginResult later
 * overwrites the stored account with fields from a server guest-login response and clears that
 * mark. Each saves the account both through AppInfo and through UserAccount.save.
 */
package com.baidu.platformsdk.login;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platform.storage.LocalPrefs;
import com.baidu.platformsdk.login.account.LoginSession;
import com.baidu.platformsdk.login.account.UserAccount;
import com.baidu.platformsdk.common.AppInfo;
import com.baidu.platformsdk.manager.BackgroundTasks;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.StatisticsLogger;

import java.util.UUID;

import org.json.JSONObject;

public class LoginWaitHelper {

    /**
     * A stored account is reused unchanged. A new one gets a dashless UUID as id and name, so
     * 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000, shown as
     * 123e4567.
     */
    public static void initGuest(Context context) {
        UserAccount account = UserAccount.load(context);
        if (account == null) { // 不存在当前账号
            account = new UserAccount();
            String openId = UUID.randomUUID().toString().replaceAll("-", "");
            account.setUserId(openId);
            account.setUserName(openId);
            account.setDisplayName(openId.substring(0, 8));
            account.setAccessToken("");
            account.setGuest(true);
            LoginSession loginSession = new LoginSession();
            loginSession.setLoginType(0);
            loginSession.setAccountId("0");
            loginSession.setAutoLoginSign("0");
            account.setLoginSession(loginSession);
            // Set only for a newly created account, not for a reused one.
            LocalPrefs.getInstance(context).putBoolean("nativeGuest", true);
        }

        AppInfo.getInstance().saveAccount(context, account);
        account.save(context);
        AppInfo.getInstance().setAccountListener(null);
        // Clears BackgroundTasks.FLAG_KEY on the executor if it is set.
        runInBackground(context);
        StatisticsLogger.getInstance(context).logEvent("guest_set_offline");
    }

    // 保存游客登录获取到的playerId
    public static void saveGuestLoginResult(Context context, JSONObject loginResult) {
        // Nothing is saved unless the response holds guest_login_result with a non-empty
        // AccessToken and an account is already stored. That AccessToken becomes the account's
        // access token.
        JSONObject jsonObject = loginResult.optJSONObject("guest_login_result");
        // 服务器异常，没有playerId返回时不保存
        if (jsonObject != null && !TextUtils.isEmpty(JsonUtils.getString(jsonObject, "AccessToken"))) {
            UserAccount currentAccount = UserAccount.load(context);
            if (currentAccount != null) {
                LocalPrefs.getInstance(context).putBoolean("nativeGuest", false);
                String playerId = JsonUtils.getString(jsonObject, "AccessToken");
                currentAccount.setAccessToken(playerId);
                String sign = JsonUtils.getString(jsonObject, "AutoLoginSign");
                String accountId = JsonUtils.getString(jsonObject, "AccountID");
                LoginSession loginSession = new LoginSession();
                loginSession.setLoginType(0);
                loginSession.setAccountId(accountId);
                loginSession.setAutoLoginSign(sign);
                currentAccount.setLoginSession(loginSession);
                String hasPhoneNum = JsonUtils.getString(jsonObject, "HasPhoneNum");
                String baiduAccessToken = JsonUtils.getString(jsonObject, "Baidu_AccessToken");
                String baiduOauthId = JsonUtils.getString(jsonObject, "BaiduOauthID");
                String ueda = JsonUtils.getString(jsonObject, "Ueda");

                // 游客登录，更新诸多信息
                String longUserName = JsonUtils.getString(jsonObject, "UserName");
                String longUserNickname = JsonUtils.getString(jsonObject, "DisplayName");
                currentAccount.setUserName(longUserName);
                // The display name is replaced only by a nickname longer than 8 characters, cut to
                // 8, so "abcdefghij" becomes "abcdefgh". A shorter or null nickname keeps the old
                // name.
                if (longUserNickname != null && longUserNickname.length() > 8)
                    currentAccount.setDisplayName(longUserNickname.substring(0, 8));

                try {
                    // A non-zero number sets true and 0 sets false. A non-numeric or missing value
                    // throws NumberFormatException and leaves the previous setting.
                    currentAccount.setHasPhoneNum((Integer.parseInt(hasPhoneNum) != 0));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // These two are overwritten with whatever the response holds, while Ueda below is
                // kept unless the new value is non-empty.
                currentAccount.setBaiduAccessToken(baiduAccessToken);
                currentAccount.setBaiduOauthId(baiduOauthId);
                if (!TextUtils.isEmpty(ueda)) {
                    currentAccount.setUeda(ueda);
                }

                String isGuest = JsonUtils.getString(jsonObject, "IsGuest");
                try {
                    // Parsed the same way as HasPhoneNum. A value that cannot be parsed leaves the
                    // guest flag from initGuest or from the stored account.
                    currentAccount.setGuest((Integer.parseInt(isGuest) != 0) ? true : false);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                AppInfo.getInstance().updateAccount(context, currentAccount);
                AppInfo.getInstance().saveAccount(context, currentAccount);
                currentAccount.save(context);
            }
        }
    }

    /**
     * Returns whatever tryAutoLoginFromSession returns on the given controller.
     */
    public static boolean isGuestAccount(LoginAutoController controller) {
        return controller.tryAutoLoginFromSession();
    }

    // 清除自动登录信息
    public static void clearAutoLogin(Context context) {
        // Only the nativeAutoLogin key is removed; other stored account data stays.
        LocalPrefs.getInstance(context).remove("nativeAutoLogin");
    }

    /**
     * The task runs off the calling thread. Any exception from submit is printed and ignored, so
     * initGuest still finishes.
     */
    private static void runInBackground(final Context context) {
        try {
            BackgroundTasks.getExecutor().submit(new Runnable() {

                @Override
                public void run() {
                    if (BackgroundTasks.hasFlag(context, BackgroundTasks.FLAG_KEY)) {
                        BackgroundTasks.clearFlag(context, BackgroundTasks.FLAG_KEY);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
