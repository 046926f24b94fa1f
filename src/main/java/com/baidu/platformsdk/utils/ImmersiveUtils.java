/*
 * Checks a window's system UI flags for immersive mode; the shared instance holds no state.
 */
package com.baidu.platformsdk.utils;

import android.view.View;
import android.view.Window;

/** Tells whether a window hides the system bars in immersive mode. */
public class ImmersiveUtils {
    private static final ImmersiveUtils INSTANCE = new ImmersiveUtils();

    public static ImmersiveUtils getInstance() {
        return INSTANCE;
    }

    public boolean isImmersive(Window window) {
        if (window == null) {
            return false;
        }
        int flags = window.getDecorView().getSystemUiVisibility();
        // Either flag is enough, plain immersive or sticky.
        return (flags & (View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)) != 0;
    }
}
