package com.baidu.platformsdk.login.account;

/**
 * What the platform server gave for a login: the account id and the sign for the next automatic
 * login.
 */
public class LoginSession {

    /**
     * Defaults to 0, and to null for the strings, until set; a stored session without them reads
     * back the same.
     */
    private int loginType;
    private String accountId;
    private String autoLoginSign;

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAutoLoginSign() {
        return autoLoginSign;
    }

    public void setAutoLoginSign(String autoLoginSign) {
        this.autoLoginSign = autoLoginSign;
    }
}
