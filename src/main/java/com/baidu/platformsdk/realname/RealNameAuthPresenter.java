/*
 * Runs the real-name check for the logged-in user and reports one outcome through AuthCallback.
 * start and startOptional set mustAuth, which picks the query type ("0" mandatory, "1" optional)
 * and how the server's authFlag is read. The server is queried for the status, and when it returns
 * authStatus "0" an AuthH5Dialog is shown. The query result, dialog cancel and dialog success all
 * go to finishAuth, which applies the logout-on-fail setting.
 */
package com.baidu.platformsdk.realname;

import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.network.NetworkApi;
import com.baidu.platformsdk.controller.ActivityContext;
import com.baidu.platformsdk.common.RealNameConfig;
import com.baidu.platformsdk.login.SdkCore;
import com.baidu.platformsdk.login.account.UserAccount;
import com.baidu.platformsdk.login.realname.bean.AuthResponse;
import com.baidu.platformsdk.utils.AuthUtils;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.widget.LoadingDialog;

public class RealNameAuthPresenter {
    public interface AuthCallback {
        void finishAuth(boolean success, int resultCode, String msg);
    }

    private ActivityContext host;
    private AuthCallback callback;
    private LoadingDialog loadingDialog;
    private String authUrl;

    /**
     * True for the mandatory flow; startOptional sets it to false before querying.
     */
    private boolean mustAuth = true;

    public RealNameAuthPresenter(ActivityContext host, AuthCallback callback) {
        this.host = host;
        this.callback = callback;

        loadingDialog = new LoadingDialog(host.getActivity());
    }

    /**
     * Shows the server's tip, then copies the auth status and any timestamp onto the login user. A
     * non-numeric status throws NumberFormatException, which is caught, and the timestamp is then
     * left unset too.
     */
    private void updateUserInfo(AuthResponse response) {

        AuthUtils.showAuthTip(host.getActivity(), response.getTipType(), response.getTipContent());

        try {
            UserAccount loginUser = SdkCore.getInstance().getLoginUser();
            if (loginUser != null) {
                loginUser.setAuthStatus(Integer.parseInt(response.getAuthStatus()));
                if (!TextUtils.isEmpty(response.getTimestamp())) {
                    loginUser.setTimestamp(Long.parseLong(response.getTimestamp()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestAuthStatus(final UserAccount loginUser) {
        // Shown before the request and hidden first thing in the callback, whatever the result.
        loadingDialog.loadStatusShow(null);
        String type = mustAuth ? "0" : "1";
        NetworkApi.queryAuthStatus(host.getActivity(), loginUser.getAccessToken(), type, new ICallback<AuthResponse>() {
            @Override
            public void onCallback(int code, String msg, AuthResponse response) {
                loadingDialog.loadStatusHide();
                if (code == 0 && response != null) {
                    // authStatus "0" means the page must be shown; its URL is kept in authUrl for
                    // showAuthView.
                    if ("0".equals(response.getAuthStatus())) { //发起认证
                        authUrl = response.getAuthUrl();

                        showAuthView(loginUser, response.getMessage());
                    } else {
                        AuthUtils.showAuthTip(host.getActivity(), response.getTipType(), response.getTipContent());

                        // Any other status counts as done when the flow is mandatory or authFlag
                        // is "0". Otherwise the result is code 2 with the server message.
                        if (mustAuth || response.getAuthFlag().equals("0")) {
                            finishAuth(true, 0, null);
                        } else {
                            finishAuth(false, 2, response.getMessage());
                        }
                    }
                } else {
                    // Request failures pass the network code and message through unchanged.
                    finishAuth(false, code, msg);
                }
            }
        });
    }

    private void showAuthView(UserAccount loginUser, String msg) {
        String type = mustAuth ? "0" : "1";
        AuthH5Dialog authH5Dialog = new AuthH5Dialog(host, authUrl, loginUser.getAccessToken(), type,
                new AuthH5Dialog.AuthResultListener() {
                    @Override
                    public void onCancel() {
                        finishAuth(false, 1, null);
                    }

                    @Override
                    public void onSuccess(AuthResponse response) {
                        updateUserInfo(response);
                        // Unlike the query path, which needs authFlag "0", success here only needs
                        // authFlag to differ from "1". For example, "2" succeeds here but gives
                        // code 2 there.
                        if (mustAuth || !response.getAuthFlag().equals("1")) {
                            finishAuth(true, 0, null);
                        } else {
                            finishAuth(false, 2, response.getMessage());
                        }
                    }
                });
        host.show(authH5Dialog, null);
    }

    /**
     * Result codes used are 0 success, 1 cancelled or no user, 2 optional check not passed, or a
     * network code. When logout-on-fail is off, failures are reported as success with their code
     * kept: a cancel becomes (true, 1, null). The toast appears only for a failed mandatory check
     * with logout-on-fail on.
     */
    private void finishAuth(boolean success, int resultCode, String msg) {

        boolean logoutOnAuthFail = RealNameConfig.getInstance().isLogoutOnAuthFail();

        if (!success && logoutOnAuthFail && mustAuth) {
            Toast.makeText(host.getActivity(), "\u5b9e\u540d\u8ba4\u8bc1\u5931\u8d25\uff0c\u9000\u51fa\u767b\u5f55", Toast.LENGTH_LONG).show();
        }

        callback.finishAuth(success || !logoutOnAuthFail, resultCode, msg);
    }

    private void authenticate() {
        if (RealNameConfig.getInstance().isRealNameAuthOpen()) {
            UserAccount loginUser = SdkCore.getInstance().getLoginUser();
            Logger.debug("BaiduPlatformSDK", "LoginUser: " + loginUser);
            if (loginUser != null) {
                requestAuthStatus(loginUser);
            } else {
                // No logged-in user counts as a cancel-style failure, code 1.
                finishAuth(false, 1, null);
            }
        } else {
            Logger.debug("BaiduPlatformSDK", "realNameAuthOpen: " + RealNameConfig.getInstance().isRealNameAuthOpen());
            finishAuth(true, 0, null);
        }
    }

    public void start() {
        UserAccount loginUser = SdkCore.getInstance().getLoginUser();
        // The check is mandatory only when the config requires it and the user is absent or not a
        // guest. Guests skip it and succeed at once, while a null user reaches authenticate and
        // fails with code 1.
        if (RealNameConfig.getInstance().isLoginAuthRequired() && (loginUser == null
                || !loginUser.isGuest())) {
            mustAuth = true;
            authenticate();
        } else {
            finishAuth(true, 0, null);
        }
    }

    public void startOptional() {
        mustAuth = false;
        authenticate();
    }

}
