package com.baidu.platformsdk.login;

import android.content.pm.PackageManager;

import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.controller.BaseDialog2;
import com.baidu.platformsdk.utils.StringResources;

/**
 * WeChat and QQ login. Without the app on the device the listener gets a failure; with it the
 * passport's login page takes over and answers the listener.
 */
public class ThirdPartyLogin {

    private final BaseDialog2 controller;
    private final LoginResultListener listener;

    public ThirdPartyLogin(BaseDialog2 controller, LoginResultListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    /**
     * loginType is passed unchanged to the passport's login page.
     */
    public void loginWithWechat(int loginType) {
        login("com.tencent.mm", "bdp_third_login_no_wechat", loginType);
    }

    public void loginWithQQ(int loginType) {
        login("com.tencent.mobileqq", "bdp_third_login_no_qq", loginType);
    }

    private void login(String appPackage, String missingMessage, int loginType) {
        try {
            // The flags are 0 because only whether the app is installed matters.
            controller.getActivity().getPackageManager().getPackageInfo(appPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The message comes from the named string resource, so that resource must exist in the
            // app.
            listener.onCallback2(-1001, StringResources.getString(controller.getContext(), missingMessage), null);
            // The return keeps the passport page from opening when the app is missing.
            return;
        }
        SapiWebActivityNew.startHorizontalScreenLogin(controller.getActivity(), loginType, listener);
    }
}
