package com.baidu.platform.widget.floating;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/** The floating ball's big bubble: a popup around the given content view. */
public class BubblePopup extends PopupWindow {

    public BubblePopup(Context context, View content) {
        // PopupWindow(View) starts at 0 by 0, so the caller must set a size.
        super(content);
        // a background lets touches outside the popup dismiss it
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
