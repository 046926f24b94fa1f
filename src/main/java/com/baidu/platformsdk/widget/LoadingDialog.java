/*
 * A titleless dialog that can't be cancelled, whose layout is built in code as a horizontal row of
 * a spinner and a text view. loadStatusShow sets or hides the text and shows the dialog only if it
 * is not already up. loadStatusHide dismisses it only while it is showing, so either method can be
 * called repeatedly.
 */
package com.baidu.platformsdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A modal spinner with an optional line of text.
 */
public class LoadingDialog extends Dialog {

    private final TextView textView;

    public LoadingDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        LinearLayout layout = new LinearLayout(activity);
        // Converts 16 dp to pixels: at a density of 2.0 the padding is 32 px on every side.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        textView = new TextView(activity);
        // The text gets only left padding, which separates it from the spinner.
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);
        setContentView(layout);
    }

    public void loadStatusShow(int resId) {
        loadStatusShow(getContext().getString(resId));
    }

    /** A null text shows the spinner alone. */
    public void loadStatusShow(String text) {
        textView.setText(text);
        textView.setVisibility(text == null ? TextView.GONE : TextView.VISIBLE);
        if (!isShowing()) {
            show();
        }
    }

    public void loadStatusHide() {
        if (isShowing()) {
            dismiss();
        }
    }
}
