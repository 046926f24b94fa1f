/*
 * Returns false and starts a relogin with the user's login session when real-name auth is on and
 * the user has no bduss and is not verified. Otherwise it returns true so the caller can carry on.
 */
package com.baidu.platformsdk.realname;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.common.RealNameConfig;
import com.baidu.platformsdk.common.SdkUtils;
import com.baidu.platformsdk.login.SdkCore;
import com.baidu.platformsdk.login.account.UserAccount;

public class RealNameHelper {
    public static boolean handleRealNameAuth(Context context, UserAccount loginUser) {
        if (RealNameConfig.getInstance().isRealNameAuthOpen()
                && loginUser != null
                && TextUtils.isEmpty(loginUser.getBduss())
                && !loginUser.isVerified()) {
            SdkCore.getInstance().relogin(context, loginUser.getLoginSession(), SdkUtils.createCallback());
            return false;
        }
        return true;
    }
}
