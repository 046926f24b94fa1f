package com.baidu.platformsdk.common;

/**
 * Real-name settings; config is the mode string the login dialogs are opened with
 * ("0": change account, with cancel and without guest).
 */
public class RealNameConfig {

    private static final RealNameConfig INSTANCE = new RealNameConfig();

    private String config;

    public static RealNameConfig getInstance() {
        return INSTANCE;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
