// Stand-in for the Baidu passport SDK (com.baidu.sapi2): holds the passport session on this device.
// A login with a name and a secret makes a session whose uid and bduss are derived from them.
// One-key login (by the SIM's number) is offered only when the device reports a ready SIM.
package com.baidu.sapi2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.baidu.sapi2.callback.OneKeyLoginCallback;
import com.baidu.sapi2.result.OneKeyLoginResult;

import java.util.UUID;

public class SapiAccountManager {

    private static final SapiAccountManager INSTANCE = new SapiAccountManager();

    private Context context;
    private SapiAccount session;
    private String oneKeySign;
    private String oneKeyPhone;

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public SapiAccount getSession() {
        return session;
    }

    /** Signs in; the caller has checked the name and secret. */
    public SapiAccount login(String name, String secret) {
        SapiAccount account = new SapiAccount();
        account.uid = Long.toString(Math.abs((long) name.hashCode()) + 100000L);
        account.username = name;
        account.bduss = Integer.toHexString((name + ":" + secret).hashCode()) + Integer.toHexString(name.hashCode());
        session = account;
        return account;
    }

    public void getOneKeyLoginIsAvailable(final OneKeyLoginCallback callback) {
        final OneKeyLoginResult result = new OneKeyLoginResult();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phone = null;
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            try {
                phone = tm.getLine1Number();
            } catch (SecurityException e) {
                phone = null;
            }
        }
        if (phone != null && phone.length() >= 7) {
            oneKeyPhone = phone;
            oneKeySign = UUID.randomUUID().toString();
            result.enable = true;
            result.sign = oneKeySign;
            result.encryptPhoneNum = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
            result.setResult(0, "available");
        } else {
            result.setResult(-1, "no SIM number");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result.enable) {
                    callback.available(result);
                } else {
                    callback.unAvailable(result);
                }
            }
        });
    }

    /** Signs in with the SIM's number; null unless the sign is the one last offered. */
    public SapiAccount oneKeyLogin(String sign) {
        if (sign == null || !sign.equals(oneKeySign)) {
            return null;
        }
        oneKeySign = null;
        return login(oneKeyPhone, sign);
    }
}
