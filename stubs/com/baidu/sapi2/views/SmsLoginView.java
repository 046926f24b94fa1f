// Stand-in for the Baidu passport SDK (com.baidu.sapi2): the SMS login view. A phone number
// (11 digits starting with 1) opens the check-code entry; a 6-digit code signs in through
// SapiAccountManager and answers onSuccess, anything else answers onFailure.
package com.baidu.sapi2.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SmsViewLoginCallback;
import com.baidu.sapi2.shell.result.WebAuthResult;

public class SmsLoginView extends FrameLayout {

    /** The view PassportSDK.startSmsViewLogin talks to. */
    public static SmsLoginView current;

    private final EditText phone;
    private final EditText checkCode;
    private final FrameLayout codeRow;
    private SmsViewLoginCallback callback;

    public SmsLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        current = this;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column);

        LinearLayout phoneRow = new LinearLayout(context);
        phone = new EditText(context);
        phone.setId(id(context, "phone"));
        phone.setHint("手机号");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneRow.addView(phone, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("获取验证码");
        send.setId(id(context, "sapi_sms_send"));
        phoneRow.addView(send);
        column.addView(phoneRow);

        codeRow = new FrameLayout(context);
        checkCode = new EditText(context);
        checkCode.setId(id(context, "check_code"));
        checkCode.setHint("验证码");
        checkCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeRow.addView(checkCode, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Button login = new Button(context);
        login.setText("登录");
        login.setId(id(context, "sapi_sms_login"));
        codeRow.addView(login, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
        codeRow.setVisibility(GONE);
        column.addView(codeRow);

        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!phone.getText().toString().matches("1\\d{10}")) {
                    phone.setError("请输入正确的手机号");
                    return;
                }
                codeRow.setVisibility(VISIBLE);
                if (callback != null) {
                    callback.onCheckCodeViewShow();
                }
            }
        });
        login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WebAuthResult result = new WebAuthResult();
                if (checkCode.getText().toString().matches("\\d{6}")) {
                    SapiAccountManager.getInstance().login(phone.getText().toString(), checkCode.getText().toString());
                    result.setResult(0, "登录成功");
                    callback.onSuccess(result);
                } else {
                    result.setResult(-2, "验证码错误");
                    callback.onFailure(result);
                }
            }
        });
    }

    private static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public void setCallback(SmsViewLoginCallback callback) {
        this.callback = callback;
    }

    /** Closes the check-code entry. */
    public void close() {
        checkCode.setText("");
        if (codeRow.getVisibility() == VISIBLE) {
            codeRow.setVisibility(GONE);
            if (callback != null) {
                callback.onCheckCodeViewHide();
            }
        }
    }
}
