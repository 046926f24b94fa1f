package com.baidu.platform.widget.floating;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

/** State shared by the floating windows: the icon, the task handler and the bubble flags. */
public class FloatWindowBase {
    protected ImageView iconView;
    protected Handler taskHandler;
    protected boolean bubbleShowing;
    protected int iconResId;
    protected Runnable delayedTask;

    /**
     * The constructor sets none of the fields, so they start as null, false and 0.
     */
    public FloatWindowBase(Context context) {
    }
}
