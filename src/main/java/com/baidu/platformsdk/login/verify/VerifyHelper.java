package com.baidu.platformsdk.login.verify;

import android.app.Activity;
import android.view.View;

import com.baidu.platformsdk.utils.StringResources;
import com.baidu.platformsdk.widget.ConfirmDialog;

/**
 * Server code 95: the account must be verified before it may log in. Shows the server's message;
 * "verify" dismisses and calls the callback, "cancel" only dismisses.
 */
public class VerifyHelper {

    /**
     * The dialog must be final so both button listeners can dismiss it.
     */
    public static void show(Activity activity, String msg, final VerifyCallback callback) {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setContent(msg);
        dialog.setButtonA(StringResources.getString(activity, "bdp_account_forbidden_cancle"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, ConfirmDialog.ButtonType.notSuggestion);
        dialog.setButtonB(StringResources.getString(activity, "bdp_account_verify"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so the callback can open new UI
                // over the host.
                dialog.dismiss();
                callback.onCallback();
            }
        });
        dialog.show();
    }
}
