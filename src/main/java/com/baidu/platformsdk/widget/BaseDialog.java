package com.baidu.platformsdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A dialog whose subclass inflates its content in onInflateView; the window is sized by
 * onScreenOrientationChanged once the content is set.
 */
public abstract class BaseDialog extends Dialog {
    protected Context context;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before onScreenOrientationChanged, so that the sizing works on a
        // window that already holds its views.
        setContentView(onInflateView(LayoutInflater.from(getContext())));
        onScreenOrientationChanged();
    }

    protected abstract View onInflateView(LayoutInflater inflater);

    /**
     * Does nothing here; subclasses override it to size the window.
     */
    public void onScreenOrientationChanged() {
    }
}
