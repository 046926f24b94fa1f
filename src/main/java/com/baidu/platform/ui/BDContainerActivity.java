package com.baidu.platform.ui;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.platformsdk.LoginManager;
import com.baidu.platformsdk.controller.ActivityContext;
import com.baidu.platformsdk.controller.BaseDialog2;
import com.baidu.platformsdk.utils.StringResources;

/**
 * The SDK's one container activity. The int extra "function_code" says what it hosts:
 * FUNCTION_LOGIN (1, with int extra "login_mode") the login dialogs.
 */
public class BDContainerActivity extends Activity implements ActivityContext {

    public static final int FUNCTION_LOGIN = 1;

    private int functionCode;
    private BaseDialog2 current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        functionCode = getIntent().getIntExtra("function_code", 0);
        if (functionCode == FUNCTION_LOGIN) {
            LoginManager.getInstance().showLogin(this, getIntent().getIntExtra("login_mode", LoginManager.MODE_LOGIN));
        } else {
            finish();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void show(BaseDialog2 dialog, Bundle args) {
        current = dialog;
        dialog.attach(args);
    }

    @Override
    public void setLoginResult(int code, String msg, Object extra) {
        current = null;
        LoginManager.getInstance().onLoginResult(code, msg);
        finish();
    }

    @Override
    public void close() {
        if (current != null) {
            current.dismiss();
            current = null;
        }
        finish();
    }

    /** A login host that closes without a result reports a cancel. */
    @Override
    protected void onDestroy() {
        if (current != null) {
            current.dismiss();
        }
        if (functionCode == FUNCTION_LOGIN) {
            LoginManager.getInstance().onLoginResult(-1002, StringResources.getString(this, "bdp_passport_login_cancel"));
        }
        super.onDestroy();
    }
}
