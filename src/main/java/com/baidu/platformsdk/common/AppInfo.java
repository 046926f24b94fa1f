package com.baidu.platformsdk.common;

import android.content.Context;

import com.baidu.platformsdk.login.account.UserAccount;

/**
 * The app's state in the SDK: the current account.
 */
public class AppInfo {

    public interface AccountListener {
        void onAccountChanged(UserAccount account);
    }

    private static final AppInfo INSTANCE = new AppInfo();

    private UserAccount account;
    private AccountListener accountListener;

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    /** Makes the account current and keeps it on this device. */
    public void saveAccount(Context context, UserAccount account) {
        this.account = account;
        account.save(context);
    }

    public void updateAccount(Context context, UserAccount account) {
        this.account = account;
        if (accountListener != null) {
            accountListener.onAccountChanged(account);
        }
    }

    public void setAccountListener(AccountListener listener) {
        this.accountListener = listener;
    }

    public UserAccount getAccount() {
        return account;
    }
}
