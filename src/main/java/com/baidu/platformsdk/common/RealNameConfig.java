package com.baidu.platformsdk.common;

/**
 * Real-name settings; config is the mode string the login dialogs are opened with
 * ("0": change account, with cancel and without guest).
 */
public class RealNameConfig {

    private static final RealNameConfig INSTANCE = new RealNameConfig();

    private String config;
    // Real-name switches, as the platform's init config gives them; all off until set.
    private boolean realNameAuthOpen;
    private boolean loginAuthRequired;
    private boolean logoutOnAuthFail;
    private boolean grayMode;

    public static RealNameConfig getInstance() {
        return INSTANCE;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    /** The master switch of the real-name check. */
    public boolean isRealNameAuthOpen() {
        return realNameAuthOpen;
    }

    public void setRealNameAuthOpen(boolean realNameAuthOpen) {
        this.realNameAuthOpen = realNameAuthOpen;
    }

    /** Non-guest users must be verified at login. */
    public boolean isLoginAuthRequired() {
        return loginAuthRequired;
    }

    public void setLoginAuthRequired(boolean loginAuthRequired) {
        this.loginAuthRequired = loginAuthRequired;
    }

    /** A required check that fails logs the user out. */
    public boolean isLogoutOnAuthFail() {
        return logoutOnAuthFail;
    }

    public void setLogoutOnAuthFail(boolean logoutOnAuthFail) {
        this.logoutOnAuthFail = logoutOnAuthFail;
    }

    /** Told to the auth page. */
    public boolean isGrayMode() {
        return grayMode;
    }
}
