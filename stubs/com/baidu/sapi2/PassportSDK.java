// Stand-in for the Baidu passport SDK (com.baidu.sapi2): starts the SMS login of the SmsLoginView
// on screen (the last one inflated).
package com.baidu.sapi2;

import com.baidu.sapi2.callback.SmsViewLoginCallback;
import com.baidu.sapi2.views.SmsLoginView;

public class PassportSDK {

    private static final PassportSDK INSTANCE = new PassportSDK();

    public static PassportSDK getInstance() {
        return INSTANCE;
    }

    public void startSmsViewLogin(SmsViewLoginCallback callback, String remoteConfig) {
        SmsLoginView view = SmsLoginView.current;
        if (view != null) {
            view.setCallback(callback);
        }
    }
}
