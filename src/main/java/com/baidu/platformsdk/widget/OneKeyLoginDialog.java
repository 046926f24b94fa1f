/*
 * A dialog that can't be cancelled; it shows a phone number, and its constructor wires the login
 * button. A click runs the passport's oneKeyLogin with the given sign, and a null session only
 * shows a failure toast. Otherwise the owner shows loading while NetworkApi.loginWithBduss sends
 * the session's username, bduss and uid. Code 0 dismisses this dialog and hands the owner result
 * 0. Any other code toasts the server's message and leaves the dialog open for another try.
 */
package com.baidu.platformsdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.controller.BaseDialog2;
import com.baidu.platformsdk.network.NetworkApi;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.StringResources;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

/**
 * Offers login with this device's phone number. The login button signs in through the passport
 * with the one-key sign, then logs in to the platform and ends the owner dialog with the result.
 * Button A is "other login methods".
 */
public class OneKeyLoginDialog extends Dialog {

    private final TextView phoneView;
    private final Button otherButton;

    public OneKeyLoginDialog(Activity activity, final String sign, final BaseDialog2 owner) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(ResourceUtils.getLayoutId(activity, "bdp_dialog_one_key_login"));
        phoneView = findViewById(ResourceUtils.getViewId(activity, "bdp_one_key_phone"));
        otherButton = findViewById(ResourceUtils.getViewId(activity, "bdp_one_key_other"));
        findViewById(ResourceUtils.getViewId(activity, "bdp_one_key_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // oneKeyLogin hands back its session directly, so the passport step finishes
                // inside the click before any network call starts.
                SapiAccount session = SapiAccountManager.getInstance().oneKeyLogin(sign);
                if (session == null) {
                    ToastUtils.showMessage(getContext(), StringResources.getString(getContext(), "bdp_error_fail_login"));
                    return;
                }
                owner.showLoading(ResourceUtils.getStringId(getContext(), "bdp_dialog_loading_login"));
                NetworkApi.loginWithBduss(getContext(), session.username, session.bduss, session.uid, new ICallback<Object>() {
                    @Override
                    public void onCallback(int code, String msg, Object data) {
                        // Loading is hidden before either branch, so it does not stay up after a
                        // failed platform login.
                        owner.hideLoading();
                        if (code == 0) {
                            dismiss();
                            owner.notifyResult(0, StringResources.getString(getContext(), "bdp_passport_login"), null);
                        } else {
                            ToastUtils.showMessage(getContext(), msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only sets the listener; the other-login button's text and visibility come from the layout.
     */
    public void setButtonA(View.OnClickListener listener) {
        otherButton.setOnClickListener(listener);
    }

    /**
     * Shows the string as given; the number is not formatted or masked here.
     */
    public void setText(String encryptPhoneNum) {
        phoneView.setText(encryptPhoneNum);
    }
}
