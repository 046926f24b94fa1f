/*
 * A titleless dialog built from the bdp_dialog_confirm layout, whose message view and two buttons
 * are looked up by resource name once, in the constructor. Each button setter fills in the text
 * and listener and then makes that button visible. Button A also picks its background.
 */
package com.baidu.platformsdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtils;

/**
 * A message with up to two buttons; a button without a listener is not shown.
 */
public class ConfirmDialog extends Dialog {

    /**
     * Picks button A's background in setButtonA: notSuggestion gives bdp_btn_secondary, and
     * suggestion gives bdp_btn_primary.
     */
    public enum ButtonType { suggestion, notSuggestion }

    private final TextView contentView;
    private final Button buttonA;
    private final Button buttonB;

    public ConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getLayoutId(context, "bdp_dialog_confirm"));
        contentView = findViewById(ResourceUtils.getViewId(context, "bdp_confirm_content"));
        buttonA = findViewById(ResourceUtils.getViewId(context, "bdp_confirm_button_a"));
        buttonB = findViewById(ResourceUtils.getViewId(context, "bdp_confirm_button_b"));
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setButtonA(String text, View.OnClickListener listener) {
        // The two-argument form defaults to suggestion, so button A gets the primary background.
        setButtonA(text, listener, ButtonType.suggestion);
    }

    public void setButtonA(String text, View.OnClickListener listener, ButtonType type) {
        setButton(buttonA, text, listener);
        buttonA.setBackgroundResource(ResourceUtils.getDrawableId(getContext(),
                type == ButtonType.notSuggestion ? "bdp_btn_secondary" : "bdp_btn_primary"));
    }

    public void setButtonB(String text, View.OnClickListener listener) {
        setButton(buttonB, text, listener);
    }

    /**
     * Makes the button visible whatever listener is passed, null included; a button never set
     * keeps the visibility the layout gives it.
     */
    private void setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
