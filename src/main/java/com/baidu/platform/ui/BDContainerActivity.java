package com.baidu.platform.ui;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.platformsdk.LoginManager;
import com.baidu.platformsdk.controller.ActivityContext;
import com.baidu.platformsdk.controller.BaseDialog2;
import com.baidu.platformsdk.realname.RealNameAuthPresenter;
import com.baidu.platformsdk.utils.StringResources;

/**
 * The SDK's one container activity. The int extra "function_code" says what it hosts:
 * FUNCTION_LOGIN (1, with int extra "login_mode") the login dialogs.
 */
public class BDContainerActivity extends Activity implements ActivityContext {

    public static final int FUNCTION_LOGIN = 1;

    private int functionCode;
    private BaseDialog2 current;
    private RealNameAuthPresenter realNameCheck;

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
    public void setLoginResult(int code, final String msg, Object extra) {
        current = null;
        // A successful login passes the real-name check first; it ends by coming back here.
        if (code == 0 && realNameCheck == null) {
            realNameCheck = new RealNameAuthPresenter(this, new RealNameAuthPresenter.AuthCallback() {
                @Override
                public void finishAuth(boolean keepLogin, int resultCode, String resultMsg) {
                    if (current != null) {
                        current.dismiss();
                    }
                    if (!keepLogin) {
                        LoginManager.getInstance().logout(BDContainerActivity.this);
                    }
                    setLoginResult(keepLogin ? 0 : -1001, keepLogin ? msg : resultMsg, null);
                }
            });
            realNameCheck.start();
            return;
        }
        LoginManager.getInstance().onLoginResult(code, msg);
        finish();
    }

    @Override
    public void close() {
        if (current != null) {
            current.dismiss();
            current = null;
        }
        cancelLogin();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (current != null) {
            current.dismiss();
        }
        cancelLogin();
        super.onDestroy();
    }

    /** A login host that closes without a result reports a cancel. */
    private void cancelLogin() {
        if (functionCode == FUNCTION_LOGIN) {
            LoginManager.getInstance().onLoginResult(-1002, StringResources.getString(this, "bdp_passport_login_cancel"));
        }
    }
}
