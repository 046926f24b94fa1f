package com.baidu.platform.util;

/** The game's screen settings as given to the SDK at init. */
public class SdkConfig {
    /** 0 landscape, 1 portrait (BDGameSDKSetting.setOrientation). */
    public static int orientation = 0;
    /**
     * Set together with orientation by BDGameSDK.init; true until init runs.
     */
    public static boolean isLandscape = true;
}
