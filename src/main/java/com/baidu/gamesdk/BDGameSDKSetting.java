package com.baidu.gamesdk;

/**
 * The game's settings for the SDK.
 */
public class BDGameSDKSetting {

    /** ONLINE: logins go to the platform server; WEAK_LINE: a single-player game, local guest. */
    public enum SDKMode { ONLINE, WEAK_LINE }

    /**
     * AppInfo.getAppId hands this on as a decimal string.
     */
    private long appID;
    private String appKey;
    /**
     * ONLINE unless setMode is called.
     */
    private SDKMode mode = SDKMode.ONLINE;
    /**
     * Unset means 0, which is landscape.
     */
    private int orientation;

    public void setAppID(long appID) {
        this.appID = appID;
    }

    public long getAppID() {
        return appID;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public SDKMode getMode() {
        return mode;
    }

    public void setMode(SDKMode mode) {
        this.mode = mode;
    }

    /** 0 landscape, 1 portrait. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }
}
