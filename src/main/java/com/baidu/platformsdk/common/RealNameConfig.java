package com.baidu.platformsdk.common;

import org.json.JSONObject;

/**
 * Real-name settings; config is the mode string the login dialogs are opened with
 * ("0": change account, with cancel and without guest).
 */
public class RealNameConfig {

    /**
     * One instance per process, created when the class loads; every caller shares its switches.
     */
    private static final RealNameConfig INSTANCE = new RealNameConfig();

    /**
     * Set by whoever opens the login dialogs; null until then.
     */
    private String config;
    // Real-name switches, as the platform's init config gives them; all off until it is loaded.
    private boolean realNameAuthOpen;
    private boolean loginAuthRequired;
    private boolean logoutOnAuthFail;
    /**
     * load() never touches it, so it keeps its last value.
     */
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

    /** Takes the switches from the platform server's init config ("1" is on). */
    public void load(JSONObject initConfig) {
        // A missing key reads as "" and therefore off, so an empty init config turns every switch
        // off.
        realNameAuthOpen = "1".equals(initConfig.optString("RealNameAuthOpen"));
        loginAuthRequired = "1".equals(initConfig.optString("LoginAuthRequired"));
        logoutOnAuthFail = "1".equals(initConfig.optString("LogoutOnAuthFail"));
    }

    /** The master switch of the real-name check. */
    public boolean isRealNameAuthOpen() {
        return realNameAuthOpen;
    }

    /** Non-guest users must be verified at login. */
    public boolean isLoginAuthRequired() {
        return loginAuthRequired;
    }

    /** A required check that fails logs the user out. */
    public boolean isLogoutOnAuthFail() {
        return logoutOnAuthFail;
    }

    /** Told to the auth page. */
    public boolean isGrayMode() {
        return grayMode;
    }
}
