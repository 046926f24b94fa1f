// Stand-in for the Baidu passport's web login page: a plain form (account, password) that signs in
// through the passport stand-in and answers the LoginResultListener (0, or -1002 when left with
// back). An account of 4 or more characters and a password of 6 or more sign in.
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.login.LoginResultListener;
import com.baidu.sapi2.SapiAccountManager;

public class SapiWebActivityNew extends Activity {

    private static LoginResultListener listener;

    public static void startHorizontalScreenLogin(Activity activity, int loginType, LoginResultListener resultListener) {
        listener = resultListener;
        activity.startActivity(new Intent(activity, SapiWebActivityNew.class).putExtra("login_type", loginType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText account = new EditText(this);
        account.setHint("手机号/用户名/邮箱");
        final EditText password = new EditText(this);
        password.setHint("密码");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final TextView error = new TextView(this);
        Button login = new Button(this);
        login.setText("登录");
        form.addView(account);
        form.addView(password);
        form.addView(error);
        form.addView(login);
        setContentView(form);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = account.getText().toString().trim();
                String secret = password.getText().toString();
                if (name.length() < 4 || secret.length() < 6) {
                    error.setText("帐号或密码错误");
                    return;
                }
                SapiAccountManager.getInstance().login(name, secret);
                answer(0, "");
            }
        });
    }

    @Override
    public void onBackPressed() {
        answer(-1002, "用户取消登录");
    }

    private void answer(int code, String msg) {
        LoginResultListener l = listener;
        listener = null;
        finish();
        if (l != null) {
            l.onCallback2(code, msg, null);
        }
    }
}
