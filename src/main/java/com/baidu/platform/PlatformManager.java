package com.baidu.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

/** The platform side's view of the game: the activity the SDK runs over, and how SDK pages are started. */
public class PlatformManager {
    private static final PlatformManager INSTANCE = new PlatformManager();
    private final Launcher launcher = new Launcher();
    /**
     * null until the floating ball first starts; getContext() returns that null.
     */
    private Activity activity;

    public static PlatformManager getInstance() {
        return INSTANCE;
    }

    /** Called by the SDK with the game activity it shows its views over. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }

    /** Whether the game hides the status bar. */
    public boolean isFullScreen() {
        // false while no activity is set.
        return activity != null && (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public Launcher getLauncher() {
        return launcher;
    }

    /** Starts the SDK's activities, from an activity or from any other context. */
    public static class Launcher {
        public void startActivity(Context context, Intent intent, Bundle options) {
            // Android refuses to start an activity from a non-activity context without
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent, options);
        }
    }
}
