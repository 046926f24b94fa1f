package com.baidu.platformsdk.login.account;

/**
 * The user's id and account type (0: a Baidu platform account) as sent with an automatic login.
 */
public class UserInfo {

    /**
     * Immutable once built; uid may be null when the account has no id.
     */
    private final String uid;
    private final int accountType;

    public UserInfo(String uid, int accountType) {
        this.uid = uid;
        this.accountType = accountType;
    }

    public String getUid() {
        return uid;
    }

    public int getAccountType() {
        return accountType;
    }
}
