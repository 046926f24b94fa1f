package com.baidu.platformsdk;

import com.baidu.platformsdk.login.account.UserAccount;

/**
 * The logged-in user as the game and the floating ball see it.
 */
public class BDPlatformUser {

    public enum UserType { Baidu, _91, Duoku }

    private final UserAccount account;

    public BDPlatformUser(UserAccount account) {
        this.account = account;
    }

    /** Account type 0 is a Baidu platform account; no other kind is made here. */
    public UserType getUserType() {
        // Any other account type gives null, not a UserType.
        return account.getUserInfo().getAccountType() == 0 ? UserType.Baidu : null;
    }

    public boolean isGuest() {
        return account.isGuest();
    }
}
