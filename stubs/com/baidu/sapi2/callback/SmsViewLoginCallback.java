// Stand-in for the Baidu passport SDK (com.baidu.sapi2): answers of the SMS login view.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.result.WebAuthResult;

public interface SmsViewLoginCallback {
    void onSuccess(SapiResult result);

    void onFailure(SapiResult result);

    void onNeedBack(WebAuthResult result);

    void onCheckCodeViewShow();

    void onCheckCodeViewHide();
}
