package com.baidu.platform.floatview;

/** Told when the device is shaken. */
public interface OnShakeListener {
    /**
     * Called from ShakeDetector.onSensorChanged, at most once a second per detector.
     */
    void onShake();
}
