/*
 * Builds and drives the login dialog. create picks between this dialog and SelectAccountController
 * by the static nativeLoginEnabled flag. createView inflates the layout and stores the widgets,
 * and onViewReady then wires the buttons and starts the embedded SMS login view, so createView
 * must run first. SMS results call onCallback2 directly, and the web and third-party logins are
 * handed this instance as their listener. A successful passport login is then exchanged for a game
 * login through NetworkApi.loginWithBduss, while guest login bypasses onCallback2 and calls
 * notifyResult itself.
 */
package com.baidu.platformsdk.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.mobstat.StatService;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.login.verify.VerifyHelper;
import com.baidu.platformsdk.login.verify.VerifyCallback;
import com.baidu.platformsdk.network.NetworkApi;
import com.baidu.platformsdk.network.PrepareLoginCallback;
import com.baidu.platformsdk.stat.StatEvent;
import com.baidu.platformsdk.stat.StatReporter;
import com.baidu.platformsdk.controller.ActivityContext;
import com.baidu.platformsdk.controller.BaseDialog2;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.DisplayUtils;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.StatisticsLogger;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SmsViewLoginCallback;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.sapi2.views.SmsLoginView;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Login dialog offering the SMS view, web login, the WeChat and QQ logins and guest
 * login. It is also its own LoginResultListener, so every login path ends in onCallback2.
 */
public class LoginUtils extends BaseDialog2 implements LoginResultListener {

    /**
     * When false, back presses are swallowed and the close button is hidden or ignored. It is
     * public so callers can lock the dialog, and onCallback2 sets it back to true after a failed
     * login.
     */
    public boolean cancelable = true;
    private ImageView baiduLoginButton;
    private ImageView wechatButton;
    private ImageView qqButton;
    private ImageView guestButton;
    private ImageView closeButton;
    /**
     * Set to this in createView and null before that, so onCallback2 and loginWithSession depend
     * on the view having been created.
     */
    private LoginUtils controller;
    private SmsLoginView smsLoginView;
    private View thirdLoginView;

    /**
     * Decides whether the guest button is shown or replaced by the close button in onViewReady.
     */
    boolean allowGuest;

    /**
     * Read by create to decide which dialog class to build.
     */
    public static boolean nativeLoginEnabled = true;

    // 是否开启本地登录
    public static boolean isNativeLoginEnabled(){
        return nativeLoginEnabled;
    }

    // 是否开启第三方（微信、QQ）登录
    public static boolean thirdPartyLoginEnabled = true;

    public static boolean isThirdPartyLoginEnabled(){
        return thirdPartyLoginEnabled;
    }

    /**
     * allowGuest must be non-null, because equals is called on it. Only "0" disables guest login;
     * "1", "" or any other value enables it.
     */
    public LoginUtils(ActivityContext activityContext , String allowGuest) {
        super(activityContext);
        if(allowGuest.equals("0")){
            this.allowGuest = false;
        }else{
            this.allowGuest = true;
        }
    }

    /**
     * Picks the dialog type from the static flag. Both branches receive the same allowGuest
     * string.
     */
    public static BaseDialog2 create(ActivityContext activityContext ,String allowGuest){
        if(isNativeLoginEnabled()){
            return new LoginUtils(activityContext,allowGuest);
        }else{
            return new SelectAccountController(activityContext,allowGuest);
        }
    }

    @Override
    public void onCallback2(int authCode, String authMsg, Object extra) {
        Logger.info("LoginBaiduController", "login onCallback" + authCode + "  " + authMsg + "  " + extra);

        // 登录成功，百度账号登录，获取skey，调起登录成功
        if (authCode == 0) {
            StatisticsLogger.getInstance(controller.getActivity()).logEvent("login_success");
            loginWithSession();
        } else {
            Logger.error("BaiduPlatformSDK", "pass login fail");
            if (authMsg == null) {
                authMsg = controller.getActivity().getString(ResourceUtils.getStringId(controller.getActivity() , "bdp_error_fail_login"));
            }
            ToastUtils.showMessage(controller.getContext(), authMsg);
        }

        // Failures reach the game as -1002, the same code the close button sends. For example, an
        // SMS failure arrives here as -1001 and leaves as -1002. Resetting cancelable lets back
        // and close work again.
        if (authCode != 0) {
            // 登录失败，重置登录返回为用户取消登录
            cancelable = true;
            controller.notifyResult(-1002, controller.getActivity().getString(ResourceUtils.getStringId(controller.getActivity() , "bdp_passport_login_cancel")), null);
            return;
        }
    }

    /**
     * Needs a current passport session, since its fields are read without a null check. Loading is
     * shown before the request and hidden in its callback. Code 0 reports success, code 95 opens
     * VerifyHelper, and any other code only shows a toast, leaving the dialog open without
     * notifying the game.
     */
    private void loginWithSession() {
        controller.showLoading(ResourceUtils.getStringId(controller.getContext(), "bdp_dialog_loading_login"));
        SapiAccount session = SapiAccountManager.getInstance().getSession();
        String bduss = session.bduss; // pt skey
        String userName = session.username;
        String uid = session.uid; // userid
        NetworkApi.loginWithBduss(controller.getContext(), userName, bduss, uid, new ICallback<Object>() {
            @Override
            public void onCallback(int code, String msg, Object data) {
                StatReporter.report(controller.getContext(), StatEvent.create(204).setSuccess(code == 0));

                controller.hideLoading();
                if (code == 0) {
                    Context context = controller.getContext();
                    controller.notifyResult(0, context.getString(ResourceUtils.getStringId(context, "bdp_passport_login")), null);
                } else if (code == 95){
                    VerifyHelper.show(controller.getActivity(), msg, new VerifyCallback() {
                        @Override
                        public void onCallback() {

                        }

                    });
                } else {
                    ToastUtils.showMessage(controller.getContext(), msg);
                }
            }
        });

        // Runs right after the request is started, not after it completes, so the uid is set even
        // if the game login later fails.
        StatService.setUserId(controller.getContext(), session.uid);
    }

    @Override
    protected View createView(final Activity activity) {
        // Must come first: every later callback reaches the dialog through controller.
        controller = this;
        // Inflated with a null root, so the layout's root parameters are not applied against a
        // parent here.
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_view_select_account_login_new"), null);
        baiduLoginButton = view.findViewById(ResourceUtils.getViewId(activity, "sapi_login_normal"));

        wechatButton = view.findViewById(ResourceUtils.getViewId(activity, "sapi_third_wechat"));
        qqButton = view.findViewById(ResourceUtils.getViewId(activity, "sapi_third_qq"));
        guestButton = view.findViewById(ResourceUtils.getViewId(activity, "sapi_third_guest"));
        closeButton = view.findViewById(ResourceUtils.getViewId(activity, "close"));
        thirdLoginView = view.findViewById(ResourceUtils.getViewId(activity, "third_login_view"));
        // Any of these ids missing from the layout gives a null field. closeButton is used on the
        // next lines, and the others are used in onViewReady.
        smsLoginView = view.findViewById(ResourceUtils.getViewId(activity, "sms_login_view"));
        // Hidden by default; onViewReady makes it visible only when allowGuest is false.
        closeButton.setVisibility(View.GONE);
        // Logged each time the view is created, not only the first time.
        StatisticsLogger.getInstance(getActivity()).logEvent("start_login");
        return view;
    }

    @Override
    protected void onViewReady(final Activity activity, View view) {
        // One listener serves three buttons and tells them apart by the identity of the clicked
        // view. Every click first runs prepareLogin with a loading message showing, and the chosen
        // login starts only if that succeeds.
        View.OnClickListener thirdPartyLoginClick = new View.OnClickListener() {
            public void onClick(final View clickedView) {
                PrepareLoginCallback callback = new PrepareLoginCallback(getContext()) {
                    @Override
                    protected void onSuccess(Context context) {
                        if (clickedView == baiduLoginButton) {
                            StatisticsLogger.getInstance(context).logEvent("login_baidu_click");
                            SapiWebActivityNew.startHorizontalScreenLogin(activity, 4, controller);
                        } else if (clickedView == wechatButton) {
                            new ThirdPartyLogin(controller, controller).loginWithWechat(1);
                        } else if (clickedView == qqButton) {
                            new ThirdPartyLogin(controller, controller).loginWithQQ(1);
                        }

                        // The launched login reports later through onCallback2, so loading is
                        // hidden as soon as it has started.
                        controller.hideLoading();
                    }

                    @Override
                    protected void onFailure(Context context, int code, String msg) {
                        ToastUtils.showMessage(context, msg);
                        controller.hideLoading();
                    }
                };

                controller.showLoadingMessage(null);
                NetworkApi.prepareLogin(getContext(), callback);
            }
        };

        baiduLoginButton.setOnClickListener(thirdPartyLoginClick);
        wechatButton.setOnClickListener(thirdPartyLoginClick);
        qqButton.setOnClickListener(thirdPartyLoginClick);

        // In WEAK_LINE mode the guest account is created locally and success is reported without
        // any network call. Otherwise the server's guest login is used.
        guestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 单机游戏：本地账号登录
                if (BDGameSDK.getSetting() != null && BDGameSDK.getSetting().getMode() == BDGameSDKSetting.SDKMode.WEAK_LINE) {
                    LoginWaitHelper.initGuest(getContext());
                    // The success report is posted to the main looper 600 ms after initGuest has
                    // saved the local account.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyResult(0, getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_passport_login")), null);
                        }
                    }, 600);
                } else {  // 网络游戏：游客登录
                    // Loading stays up until the server answers. On failure only a toast is shown,
                    // so the user can try another way.
                    showLoading(ResourceUtils.getStringId(getContext(), "bdp_dialog_loading_login"));
                    NetworkApi.loginAsGuest(getContext(), new ICallback<Object>() {

                        @Override
                        public void onCallback(int code, String msg, Object data) {
                            hideLoading();
                            Context context = getContext();
                            if (code == 0) {
                                StatisticsLogger.getInstance(getActivity()).logEvent("guest_set");
                                notifyResult(0, context.getString(ResourceUtils.getStringId(context, "bdp_passport_login")), null);
                            } else {
                                ToastUtils.showMessage(getContext(), msg);
                            }
                        }
                    });
                }
            }
        });

        // Without guest login the user needs another way out, so the close button replaces the
        // guest button and sends the same -1002 cancel as a failed login.
        if (!allowGuest) {
            guestButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!cancelable) {
                        return;
                    }
                    StatisticsLogger.getInstance(controller.getContext()).logEvent("login_cancle");

                    controller.notifyResult(-1002, controller.getActivity().getString(ResourceUtils.getStringId(controller.getActivity() , "bdp_passport_login_cancel")), null);
                }
            });
            // Visibility reflects cancelable only at this moment, which is why the click handler
            // checks the flag again.
            if (!cancelable) {
                closeButton.setVisibility(View.GONE);
            }
        }

        // Runs last because it needs smsLoginView, which createView looked up.
        setupSmsLogin();
    }

    //收起键盘
    public void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    protected void onResumeChanged(boolean shown, Bundle bundle) {
        if (shown) {
            // refreshView runs only when the dialog is actually shown.
            refreshView();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (cancelable) {
            smsLoginView.close();
            return super.onBackPressed();
        }

        return true;
    }

    //免密登录
    public void setupSmsLogin() {
        // Layouts without the SMS view skip both the field setup and the SMS login start.
        if (smsLoginView == null) {
            return;
        }

        final EditText phoneView = smsLoginView.findViewById(ResourceUtils.getViewId(getContext(), "phone"));
        if (phoneView != null) {
            // IME_FLAG_NO_EXTRACT_UI stops the keyboard from covering the screen with a
            // full-screen edit box in landscape.
            phoneView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            phoneView.setText("");


            phoneView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each edit that leaves 11 or more characters hides the keyboard. Typing the
                    // 11th digit hides it, and later edits at that length hide it again.
                    int length = phoneView.getText().length();
                    if (length >= 11) {
                        hideKeyboard(phoneView);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }

            });

            // Only looked up when the phone field exists. The cast below assumes its parent is a
            // FrameLayout, and any other parent throws ClassCastException.
            EditText checkCode = smsLoginView.findViewById(ResourceUtils.getViewId(getContext(), "check_code"));

            checkCode.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            FrameLayout.LayoutParams CheckCodeLayoutParams = (FrameLayout.LayoutParams) checkCode.getLayoutParams();
            CheckCodeLayoutParams.width = LayoutParams.MATCH_PARENT;
            // m14 is the value dpToPx returns for 14. The left margin is four times it and the
            // right margin eight times; a value of 28 gives 112 and 224.
            int m14 = DisplayUtils.dpToPx(getContext(), 14.0f);

            CheckCodeLayoutParams.setMargins(m14 * 4, 0, m14 * 8, 0);
            checkCode.setLayoutParams(CheckCodeLayoutParams);


            if (checkCode != null) {
                checkCode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            }
        }

        // The config becomes {"sms_login":"native"}, URL-encoded as UTF-8 to
        // %7B%22sms_login%22%3A%22native%22%7D. If encoding throws, null is passed to
        // startSmsViewLogin.
        JSONObject remoteConfig = new JSONObject();
        String remoteConfigStr = null;
        try {
            remoteConfig.put("sms_login", "native");
            remoteConfigStr = URLEncoder.encode(remoteConfig.toString(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // onSuccess and onFailure cast the SapiResult to WebAuthResult and forward it to
        // handleSuccess or handleFailure. These log the result and call onCallback2 with 0 or with
        // -1001 and the result message.
        PassportSDK.getInstance().startSmsViewLogin(new SmsViewLoginCallback() {
            public void handleSuccess(WebAuthResult result) {
                Logger.info("LoginBaiduController", "login onSuccess()" + String.format("登录成功（%d:%s）", result.getResultCode(), result.getResultMsg()) + "account type" + result.accountType + "登录方式" + result.getLoginType());
                StatisticsLogger.getInstance(getContext()).logEvent("login_baidu_native_success");
                onCallback2(0, "", null);

            }

            public void handleFailure(WebAuthResult result) {
                Logger.info("LoginBaiduController", "login onFailed()" + String.format("登录失败（%d:%s）", result.getResultCode(), result.getResultMsg()));
                StatisticsLogger.getInstance(getContext()).logEvent("login_baidu_native_fail");
                onCallback2(-1001, result.getResultMsg(), null);
            }

            @Override
            public void onFailure(SapiResult result) {
                handleFailure((WebAuthResult) result);
            }

            @Override
            public void onSuccess(SapiResult result) {
                handleSuccess((WebAuthResult) result);
            }

            @Override
            public void onNeedBack(WebAuthResult result) {
                StatisticsLogger.getInstance(getContext()).logEvent("login_baidu_native_jump");

                final ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.setContent("为了您的帐号安全，请走验证流程登录");
                dialog.setButtonB("去登陆", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SapiWebActivityNew.startHorizontalScreenLogin(getActivity(), 4, controller);

                        if(phoneView != null){
                            phoneView.setText("");
                        }
                        if (!getActivity().isFinishing()) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    }
                });
                dialog.setButtonA("取消", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!getActivity().isFinishing()) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                    }
                                }

                            }
                        },
                        ConfirmDialog.ButtonType.notSuggestion);
                // show and dismiss are skipped for a finishing activity, and their exceptions are
                // swallowed so a window error cannot crash the login.
                if (!getActivity().isFinishing()) {
                    try {
                        dialog.show();
                    } catch (Exception e) {
                    }

                }
            }

            @Override
            public void onCheckCodeViewShow() {
                // The third-party row is hidden while the check-code entry is visible and comes
                // back when it is hidden.
                thirdLoginView.setVisibility(View.GONE);
            }

            @Override
            public void onCheckCodeViewHide() {
                thirdLoginView.setVisibility(View.VISIBLE);
            }
        }, remoteConfigStr);
    }
}
