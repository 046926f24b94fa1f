package com.baidu.platform.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.baidu.platform.model.FloatConfig;
import com.baidu.platformsdk.LoginManager;
import com.baidu.platformsdk.controller.ActivityContext;
import com.baidu.platformsdk.controller.BaseDialog2;
import com.baidu.platformsdk.utils.StringResources;

/**
 * The SDK's one container activity. The int extra "function_code" says what it hosts:
 * FUNCTION_LOGIN (1, with int extra "login_mode") the login dialogs;
 * FUNCTION_PROFILE (10001, with String extra "bdp_operate_url") and FUNCTION_MESSAGE (10002) the floating ball's pages,
 * which tell the ball (ACTION_H5_CLOSE) when they close.
 */
public class BDContainerActivity extends Activity implements ActivityContext {

    public static final int FUNCTION_LOGIN = 1;
    public static final int FUNCTION_PROFILE = 10001;
    public static final int FUNCTION_MESSAGE = 10002;

    private int functionCode;
    private BaseDialog2 current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        functionCode = getIntent().getIntExtra("function_code", 0);
        if (functionCode == FUNCTION_LOGIN) {
            LoginManager.getInstance().showLogin(this, getIntent().getIntExtra("login_mode", LoginManager.MODE_LOGIN));
        } else if (functionCode == FUNCTION_PROFILE || functionCode == FUNCTION_MESSAGE) {
            String url = functionCode == FUNCTION_PROFILE ? getIntent().getStringExtra("bdp_operate_url")
                    : FloatConfig.load(this).getMessageUrl();
            if (TextUtils.isEmpty(url)) {
                url = FloatConfig.load(this).getProfileUrl();
            }
            WebView page = new WebView(this);
            setContentView(page);
            page.loadUrl(url);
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
        cancelLogin();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (current != null) {
            current.dismiss();
        }
        cancelLogin();
        if (functionCode == FUNCTION_PROFILE || functionCode == FUNCTION_MESSAGE) {
            sendBroadcast(new Intent("com.baidu.platform.ACTION_H5_CLOSE").setPackage(getPackageName()));
        }
        super.onDestroy();
    }

    /** A login host that closes without a result reports a cancel. */
    private void cancelLogin() {
        if (functionCode == FUNCTION_LOGIN) {
            LoginManager.getInstance().onLoginResult(-1002, StringResources.getString(this, "bdp_passport_login_cancel"));
        }
    }
}
