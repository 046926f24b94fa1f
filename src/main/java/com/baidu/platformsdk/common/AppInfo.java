package com.baidu.platformsdk.common;

import android.content.Context;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.login.account.UserAccount;
import com.baidu.platformsdk.resource.ResourceUtils;

import java.util.UUID;

/**
 * The app's state in the SDK: the current account.
 */
public class AppInfo {

    public interface AccountListener {
        void onAccountChanged(UserAccount account);
    }

    private static final AppInfo INSTANCE = new AppInfo();

    /**
     * Held in memory only; set by saveAccount or updateAccount.
     */
    private UserAccount account;
    private AccountListener accountListener;
    /**
     * A new random UUID each process start, never stored.
     */
    private final String sessionId = UUID.randomUUID().toString();

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    /** Makes the account current and keeps it on this device. */
    public void saveAccount(Context context, UserAccount account) {
        this.account = account;
        // account must not be null, because save() is called on it.
        account.save(context);
    }

    public void updateAccount(Context context, UserAccount account) {
        // Unlike saveAccount, this writes nothing to the device.
        this.account = account;
        if (accountListener != null) {
            accountListener.onAccountChanged(account);
        }
    }

    public void setAccountListener(AccountListener listener) {
        // Holds one listener; a new one replaces the old.
        this.accountListener = listener;
    }

    public UserAccount getAccount() {
        return account;
    }

    /** One id per run of the app. */
    public String getSessionId() {
        return sessionId;
    }

    public String getAppId() {
        // null before init gives a setting; an unset app id reads as "0".
        return BDGameSDK.getSetting() == null ? null : String.valueOf(BDGameSDK.getSetting().getAppID());
    }

    /** The channel this build is published in (string bdp_channel_id). */
    public String getChannelId(Context context) {
        // Read from the app's resources, so the value comes with the build.
        return context.getString(ResourceUtils.getStringId(context, "bdp_channel_id"));
    }
}
