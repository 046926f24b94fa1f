/*
 * Shows the login-method chooser: a web passport login, two third-party logins, and a guest
 * button. The three login buttons first run prepareLogin under a loading indicator and launch the
 * chosen flow only when it succeeds. Those flows report back through onCallback2, which on success
 * passes the current session's credentials to loginWithBduss and notifies the result. The guest
 * button either logs in as a guest or, when guest login is disallowed, becomes a cancel button
 * reporting -1002. cancelable gates that cancel button and the back key.
 */
package com.baidu.platformsdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.mobstat.StatService;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.network.NetworkApi;
import com.baidu.platformsdk.network.PrepareLoginCallback;
import com.baidu.platformsdk.stat.StatEvent;
import com.baidu.platformsdk.stat.StatReporter;
import com.baidu.platformsdk.controller.ActivityContext;
import com.baidu.platformsdk.controller.BaseDialog2;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.login.verify.VerifyCallback;
import com.baidu.platformsdk.login.verify.VerifyHelper;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.StatisticsLogger;
import com.baidu.platformsdk.utils.StringResources;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

public class SelectAccountController extends BaseDialog2 implements LoginResultListener{

	private TextView titleText;
	private LinearLayout baiduLoginButton;
	private LinearLayout wxLoginButton;
	private LinearLayout qqLoginButton;
	private LinearLayout guestLoginButton;
	private TextView guestLoginText;

	/**
	 * Points to this instance and is set in createView; the callbacks use it, so they rely on
	 * createView having run.
	 */
	private SelectAccountController controller;
	boolean allowGuest;
	/**
	 * When false, the cancel button shows no text and ignores clicks, and the back key is
	 * consumed. The text is set once in onViewReady, so the flag has to be set before then.
	 */
	public boolean cancelable = true;

	/**
	 * A value of "0" disables guest login; any other string allows it. A null argument throws.
	 */
	public SelectAccountController(ActivityContext activityContext, String allow_guest) {
		super(activityContext);
		allowGuest = !allow_guest.equals("0");
	}

	/**
	 * Static, so it can be called without an instance. Unlike the auto-login version, neither
	 * button falls back to another screen; the second one only opens the support page.
	 */
	public static void showForbiddenDialog(final Context context, String userName) {
		final ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setContent(StringResources.formatString(context,"bdp_account_forbidden",userName));
		dialog.setButtonA(StringResources.getString(context, "bdp_account_forbidden_cancle"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setButtonB(StringResources.getString(context, "bdp_account_forbidden_connect"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse("https://support.example/contact");
				intent.setData(content_url);
				context.startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected View createView(Activity activity) {
		controller = this;
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater
				.inflate(ResourceUtils.getLayoutId(activity,"bdp_view_select_account_login"), null);
		titleText = view.findViewById(ResourceUtils.getViewId(activity,"txtTitle"));
		baiduLoginButton = (LinearLayout) view
				.findViewById(ResourceUtils.getViewId(activity,"btnLogin"));
		wxLoginButton = (LinearLayout) view
				.findViewById(ResourceUtils.getViewId(activity,"btnOtherLoginWx"));
		qqLoginButton = (LinearLayout) view
				.findViewById(ResourceUtils.getViewId(activity,"btnOtherLoginQQ"));
		guestLoginButton = (LinearLayout) view
				.findViewById(ResourceUtils.getViewId(activity,"btnGuestLogin"));
		guestLoginText = view.findViewById(ResourceUtils.getViewId(activity,"btnGuestLoginTxt"));
		StatisticsLogger.getInstance(getActivity()).logEvent("start_login");
		return view;
	}

	/**
	 * Reads username, bduss and uid from the current session, so a successful login has to have
	 * stored one. Each reply is reported as stat event 204 with its success flag and hides the
	 * loading indicator before the code is routed.
	 */
	private void loginWithSession() {
		controller.showLoading(ResourceUtils.getStringId(controller.getContext(),"bdp_dialog_loading_login"));
		SapiAccount account = SapiAccountManager.getInstance().getSession();
		final String username = account.username;
		final String  bduss = account.bduss;
		final String uid = account.uid;

		final ICallback<Object> callback = new ICallback<Object>() {
			@Override
			public void onCallback(int errorCode, String errorMsg, Object result) {
				StatReporter.report(controller.getContext(), StatEvent.create(204).setSuccess(errorCode == 0));
				controller.hideLoading();
				if (errorCode == 0) {
					Context context = controller.getContext();
					controller.notifyResult(0,context.getString(ResourceUtils.getStringId(context,"bdp_passport_login")), null);
				} else if (errorCode == 95) {
					// Code 95 opens verification; its callback does nothing, so the chooser stays
					// open afterwards.
					VerifyHelper.show(controller.getActivity(), errorMsg,
							new VerifyCallback() {
								@Override
								public void onCallback() {
								}
							});
				}
				else if(errorCode == 80030) {
					showForbiddenDialog(controller.getActivity(),username);
				} else {
					ToastUtils.showMessage(controller.getContext(), errorMsg);
				}
			}
		};
		NetworkApi.loginWithBduss(controller.getContext(), username, bduss, uid, callback);
		// The stat user id is set as soon as the request starts, without waiting for its reply.
		StatService.setUserId(controller.getContext(), account.uid);
	}

	@Override
	public void onCallback2(int errorCode, String message, Object result) {
		Logger.debug("LoginBaiduController", "login onCallback" + errorCode + "  " + message + "  "
				+ result);
		if (errorCode == 0) {
			StatisticsLogger.getInstance(controller.getActivity()).logEvent("login_success");
			loginWithSession();
		} else {
			Logger.error("BaiduPlatformSDK", "pass login fail");
			String errorMessage = message;
			if (errorMessage == null) {
				errorMessage = controller.getActivity().getString(
						ResourceUtils.getStringId(controller.getActivity(),"bdp_error_fail_login"));
			}
			ToastUtils.showMessage(controller.getContext(), errorMessage);
		}
	}

	@Override
	protected void onViewReady(final Activity activity, View view) {
		// One listener serves all three buttons; inside the prepare callback it picks the flow by
		// comparing the captured view with each button.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				PrepareLoginCallback callback = new PrepareLoginCallback(
						getContext()) {
					@Override
					protected void onSuccess(Context context) {
						if (v == baiduLoginButton) {
							StatisticsLogger.getInstance(context).logEvent("login_baidu_click");
							SapiWebActivityNew.startHorizontalScreenLogin(activity, 4,controller);
						} else if (v == wxLoginButton) {
							new ThirdPartyLogin(controller,controller).loginWithWechat(1);
						} else if (v == qqLoginButton) {
							new ThirdPartyLogin(controller,controller).loginWithQQ(1);
						}
						// The loading indicator is hidden only after the chosen flow has been
						// launched; on failure the prepare error message is shown instead.
						controller.hideLoading();
					}
					@Override
					protected void onFailure(Context context, int errorCode, String errorMessage) {
						ToastUtils.showMessage(context, errorMessage);
						controller.hideLoading();
					}
				};
				controller.showLoadingMessage(null);
				NetworkApi.prepareLogin(getContext(), callback);
			}
		};
		baiduLoginButton.setOnClickListener(listener);
		wxLoginButton.setOnClickListener(listener);
		qqLoginButton.setOnClickListener(listener);
		if (!LoginUtils.isThirdPartyLoginEnabled()) {
			qqLoginButton.setVisibility(View.GONE);
			wxLoginButton.setVisibility(View.GONE);
		}

		guestLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StatisticsLogger.getInstance(getActivity()).logEvent("start_login_guest");
				// A null setting counts as not weak-line. In weak-line mode the guest is set up
				// locally and success is reported after 600 ms, with no network call.
				if (BDGameSDK.getSetting() != null && BDGameSDK.getSetting().getMode() == BDGameSDKSetting.SDKMode.WEAK_LINE) {
					LoginWaitHelper.initGuest(getContext());
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							notifyResult(0,getContext().getString(ResourceUtils.getStringId(getContext(),"bdp_passport_login")), null);
							StatisticsLogger.getInstance(getActivity()).logEvent("guest_set");
						}
					}, 600);
				} else {
					// Network guest login: success notifies code 0, and any failure shows the
					// server message.
					controller.showLoading(ResourceUtils.getStringId(controller.getContext(),"bdp_dialog_loading_login"));
					ICallback<Object> callback = new ICallback<Object>() {
						@Override
						public void onCallback(int errorCode, String errorMsg, Object result) {
							controller.hideLoading();
							Context context = getContext();
							if (errorCode == 0) {
								StatisticsLogger.getInstance(getActivity()).logEvent("guest_set");
								notifyResult(0,context.getString(ResourceUtils.getStringId(context,"bdp_passport_login")), null);
							} else {
								ToastUtils.showMessage(getContext(), errorMsg);
							}
						}
					};
					NetworkApi.loginAsGuest(getContext(), callback);
				}
			}
		});
		// When guest login is not allowed, the guest button becomes a cancel button that reports
		// -1002. This replaces the guest listener set above.
		if (!allowGuest) {
			// Replaces the guest listener set above, so a click here reports cancellation (-1002)
			// instead of logging in.
			guestLoginText.setText("取消");
			guestLoginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!cancelable) return;
					StatisticsLogger.getInstance(controller.getContext()).logEvent("login_cancle");
					controller.notifyResult(-1002, controller.getActivity().getString(ResourceUtils.getStringId(controller.getActivity(),"bdp_passport_login_cancel")), null);
				}
			});
			// cancelable is read only here, so changing it later does not restore or clear the
			// text.
			if (!cancelable) {
				guestLoginText.setText("");
			}
		}
	}

	@Override
	protected void onResumeChanged(boolean resumed, Bundle state) {
		if (resumed) {
			refreshView();
		}
	}

	@Override
	public boolean onBackPressed() {
		if (cancelable) return super.onBackPressed();
		return true;
	}
}
