/*
 * Runs the automatic-login dialog. It shows a saved account, waits, and then either logs that
 * account in over the network or accepts it straight from the stored session; when that fails it
 * moves to one-key login and then to the account-login screen. loginWithAccount and
 * tryAutoLoginFromSession each post a three-second step that is guarded by the shared finished
 * flag. The change-account button and onDestroy also set that flag, so the step does nothing once
 * the user has left. startOneKeyLogin races the one-key availability answer against a two-second
 * timeout, using the answered and cancelled flags.
 */
package com.baidu.platformsdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.network.PrepareLoginCallback;
import com.baidu.platformsdk.network.LoginTask;
import com.baidu.platformsdk.network.NetworkApi;
import com.baidu.platformsdk.controller.ActivityContext;
import com.baidu.platformsdk.controller.BaseDialog2;
import com.baidu.platformsdk.common.AppInfo;
import com.baidu.platformsdk.common.RealNameConfig;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.login.account.UserAccount;
import com.baidu.platformsdk.login.verify.VerifyCallback;
import com.baidu.platformsdk.login.verify.VerifyHelper;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.StatisticsLogger;
import com.baidu.platformsdk.utils.StringResources;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.widget.OneKeyLoginDialog;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.OneKeyLoginCallback;
import com.baidu.sapi2.result.OneKeyLoginResult;

public class LoginAutoController extends BaseDialog2 {

	private TextView loginTypeText;
	private TextView accountText;
	private TextView loggingInText;
	private TextView loggingDotsText;
	private View changeAccountButton;
	private LoginTask loginTask;
	private LinearLayout accountLayout;
	private Context hostContext;

	boolean finished = false;
	private LoginTask autoLoginTask;

	public boolean weakLineMode = false;

	/**
	 * Builds the next controller from the real-name config and switches to it. When the config is
	 * null or empty, nothing happens and this dialog stays up. The change-account buttons set the
	 * config to "0" first, so that path always has a string to pass.
	 */
	void fallbackToAccountLogin() {
		String realNameConfig = RealNameConfig.getInstance().getConfig();
		if (!TextUtils.isEmpty(realNameConfig)) {
			switchController(LoginUtils.create(getActivityContext(), realNameConfig), null);
		}
	}

	/**
	 * Cancels whichever tasks are set so that a late network reply is not acted on; nulling them
	 * makes a second call do nothing.
	 */
	private void releaseTasks() {
		if (autoLoginTask != null) {
			autoLoginTask.cancel();
			autoLoginTask = null;
		}
		if (loginTask != null) {
			loginTask.cancel();
			loginTask = null;
		}
	}

	/**
	 * Set by the two-second timeout; while it is true, a late available or unAvailable answer
	 * returns early, so the fallback does not run twice. checkOneKeyAvailable resets it on each
	 * check.
	 */
	Boolean cancelled = false;

	/** Set once available or unAvailable has run, so that the timeout then does nothing. */
	boolean answered = false;

	/**
	 * In weak-line mode there is no network step: a guest is set up locally and success (code 0)
	 * is reported after 600 ms. Otherwise prepareLogin runs, and the availability check follows
	 * whether prepare succeeds or fails, so a prepare failure does not stall the flow.
	 */
	void startOneKeyLogin() {
		if (weakLineMode) {
			Context context = getContext();
			LoginWaitHelper.initGuest(context);
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					notifyResult(0,getContext().getString(ResourceUtils.getStringId(getContext(),"bdp_passport_login")), null);
				}
			}, 600);
		} else {
			NetworkApi.prepareLogin(hostContext, new PrepareLoginCallback(hostContext) {
				@Override
				protected void onSuccess(Context context) {
					checkOneKeyAvailable();
				}

				@Override
				protected void onFailure(Context context, int errorCode, String errorMessage) {
					checkOneKeyAvailable();
				}
			});
		}
	}

	private View autoLoginBody;

	/**
	 * The two flags make the answer and the timeout exclude each other, because whichever runs
	 * first sets its flag and the other then returns. Example: a reply at 1.5 s sets answered, so
	 * the 2 s timer returns; a reply at 2.5 s finds cancelled set and is dropped.
	 */
	private void checkOneKeyAvailable() {
		cancelled = false;
		answered = false;
		StatisticsLogger.getInstance(getActivity()).logEvent("one_key_login_availble_check");

		SapiAccountManager.getInstance().getOneKeyLoginIsAvailable(new OneKeyLoginCallback() {
			@Override
			public void available(final OneKeyLoginResult result) {
				if (cancelled) return;
				answered = true;
				if (!result.enable) {
					// 不可用
					unAvailable(result);
					return;
				}
				// 可用
				StatisticsLogger.getInstance(getActivity()).logEventDetail("one_key_login_avail_check_suc", result.getResultCode() + "_" + result.getResultMsg());
				// Posted to the main looper so that the dialog and view changes run on the main
				// thread, whatever thread delivered the answer.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						final String sign = result.sign;
						final OneKeyLoginDialog dialog = new OneKeyLoginDialog(getActivity(),sign, LoginAutoController.this);
						dialog.setButtonA(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								StatisticsLogger.getInstance(getActivity()).logEvent("one_key_login_other_clik");
								fallbackToAccountLogin();
								dialog.dismiss();
							}
						});
						dialog.setText(result.encryptPhoneNum);
						// The auto-login body is hidden so that only the one-key dialog shows;
						// that dialog's other-account button falls back to account login.
						autoLoginBody.setVisibility(View.GONE);
						dialog.show();
					}
				});
			}

			@Override
			public void unAvailable(final OneKeyLoginResult result) {
				if (cancelled) return;
				answered = true;
				StatisticsLogger.getInstance(getActivity()).logEventDetail("one_key_login_avail_check_fail", result.getResultCode() + "_" + result.getResultMsg());
				Logger.debug("LoginAutoViewController", result.getResultCode()+ "  " + result.getResultMsg());
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						fallbackToAccountLogin();
					}
				});
			}
		});
		// Give up on one-key login after two seconds unless an answer has come
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (answered) return;
				cancelled = true;
				StatisticsLogger.getInstance(getActivity()).logEventDetail("one_key_login_avail_check_fail", "timeout!");
				Logger.debug("LoginAutoViewController", "timeout!");
				fallbackToAccountLogin();
			}
		},2 * 1000L);
	}


	/**
	 * A background thread cycles "", ".", "..", "..." every 200 ms and posts each string to the
	 * main thread. Example: i=5 gives 5%4=1, which is ".". It stops once finished is set or after
	 * 100 steps, about 20 seconds. Each call starts a new thread.
	 */
	private void startLoadingDots() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String[] dotStrings = {"", ".", "..", "..."};
					for (int i = 0; i < 100; i++) {
						if (finished) return;
						final String dots = dotStrings[i%dotStrings.length];
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								loggingDotsText.setText(dots);
							}
						});
						Thread.sleep(200);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public LoginAutoController(ActivityContext activityContext) {
		super(activityContext);
	}

	@Override
	protected View createView(Activity activity) {
		// Kept for prepareLogin in startOneKeyLogin, so createView has to run before the
		// non-weak-line path.
		this.hostContext = activity;
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_login_auto"), null);
		accountLayout = view.findViewById(ResourceUtils.getViewId(activity, "lin_account"));
		loginTypeText = view.findViewById(ResourceUtils.getViewId(activity, "txt_login_type"));
		accountText = view.findViewById(ResourceUtils.getViewId(activity, "txt_account"));
		loggingInText = view.findViewById(ResourceUtils.getViewId(activity, "txt_now_logining"));
		loggingDotsText = view.findViewById(ResourceUtils.getViewId(getActivity(), "txt_now_logining_point"));
		changeAccountButton = view.findViewById(ResourceUtils.getViewId(activity, "btn_change_account"));
		autoLoginBody = view.findViewById(ResourceUtils.getViewId(activity, "auto_login_body"));
		return view;
	}

	@Override
	protected void onViewReady(Activity activity, View view) {
	}

	/**
	 * Both buttons end in fallbackToAccountLogin; the second one first opens the support page with
	 * an ACTION_VIEW intent.
	 */
	public void showAccountForbidden(final Context context, String userName) {
		final ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setContent(StringResources.formatString(context,"bdp_account_forbidden",userName));
		dialog.setButtonA(StringResources.getString(context, "bdp_account_forbidden_cancle"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				fallbackToAccountLogin();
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
				fallbackToAccountLogin();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Shows the account with its type label and loading dots. After three seconds it runs either
	 * the guest auto-login or the token auto-login, and the reply goes through DelayedCallback.
	 * Pressing change-account within those three seconds sets finished, so the request is never
	 * sent.
	 */
	public void loginWithAccount(final UserAccount account) {
		final DelayedCallback callback = new DelayedCallback() {
			@Override
			protected void onResult(final int errorCode, final String message, final Object result) {
				// On success a result is sent only for account type 0; a guest of another type is
				// logged and given a stat user id, but gets no result here.
				if (errorCode == 0) {
					StatisticsLogger.getInstance(getActivity()).logEvent("autologin_success");
					if (account.getUserInfo().getAccountType() == 0) {
						StatisticsLogger.getInstance(getActivity()).logEvent("autologin_baidu_success");
					}
					if (account.isGuest()) {
						StatisticsLogger.getInstance(getActivity()).logEvent("autologin_guest_success");
						StatService.setUserId(getActivity(), account.getUserInfo().getUid());
					}
					if (account.getUserInfo().getAccountType() == 0) {
						LoginAutoController.this.notifyResult(errorCode, message, null);
					}
				} else if (errorCode == 95) {
					// Code 95 opens verification; once it completes, one-key login starts instead
					// of retrying the saved account.
					VerifyHelper.show(getActivity(), message, new VerifyCallback() {
						@Override
						public void onCallback() {
							startOneKeyLogin();
						}
					});
				} else if (errorCode == 80030) {
					showAccountForbidden(getActivity(), account.getUserName());
				} else {
					// Any other code restarts one-key login and shows a toast: the server message,
					// or a stock failure text when the message is empty.
					startOneKeyLogin();
					if(TextUtils.isEmpty(message)){
						ToastUtils.showMessageRes(getContext(),ResourceUtils.getStringId(getContext(),"bdp_account_autologin_fail"));
					}else{
						ToastUtils.showMessage(getContext(), message);
					}
				}
			}
		};
		showLoggingInState();
		accountText.setText(account.getDisplayName());
		// The guest check runs after the type-0 check, so the guest label wins when both hold; a
		// value of 0 leaves the layout's default text.
		int loginTypeTextId = 0;
		if (account.getUserInfo().getAccountType() == 0) {
			loginTypeTextId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_baidu");
			StatisticsLogger.getInstance(getActivity()).logEvent("autologin_baidu");
		}
		if (account.isGuest()) {
			loginTypeTextId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_guest");
			StatisticsLogger.getInstance(getActivity()).logEvent("autologin_guest");
		}
		if (loginTypeTextId != 0) {
			loginTypeText.setText(loginTypeTextId);
		}
		// Reset before the step is posted, so a finished flag left over from an earlier run does
		// not suppress this one.
		finished = false;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// Check-and-set makes the delayed login run at most once, and not at all after
				// change-account or onDestroy.
				if (finished)return;
				finished = true;
				if (account.isGuest()) {
					loginTask = NetworkApi.autoLoginGuest(getContext(), null, account.getUserInfo(), new ICallback<Object>() {
						@Override
						public void onCallback(int errorCode, String errorMsg, Object info) {
							callback.postResult(errorCode, errorMsg, info);
						}
					});
				} else {
					loginTask = NetworkApi.autoLogin(getContext(), account.getLoginToken(), account.getUserInfo(), new ICallback<Object>() {
						@Override
						public void onCallback(int errorCode, String errorMsg, Object info) {
							callback.postResult(errorCode, errorMsg, info);
						}
					});
				}
			}
		}, 3*1000);
		// Setting the config to "0" gives fallbackToAccountLogin a non-empty config; setting
		// finished stops both the pending login and the dots.
		changeAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RealNameConfig.getInstance().setConfig("0");
				fallbackToAccountLogin();
				finished = true;
			}
		});
		startLoadingDots();
	}

	// Delivers a result no earlier than one second after this callback was created
	abstract class DelayedCallback {

		/**
		 * Taken when the callback is created, which is before the three-second wait, so that wait
		 * already counts toward the one-second minimum.
		 */
		private long startTime = SystemClock.elapsedRealtime();

		protected abstract void onResult(int code, String message, Object data);

		public void postResult(final int code, final String message, final Object data) {

			// Example: a reply 300 ms after creation waits 700 ms more; a reply after 1.4 s gives
			// -400, so onResult runs at once on the calling thread. new Handler() binds to the
			// calling thread's looper, so a positive delay needs a looper thread.
			long delayTime = 1000 - (SystemClock.elapsedRealtime() - startTime);
			if (delayTime > 0) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onResult(code, message, data);
					}
				}, delayTime);
			} else {
				onResult(code, message, data);
			}
		}

	}

	/**
	 * The account row is made INVISIBLE, so it keeps its space, while the change-account button is
	 * removed.
	 */
	public void showNowLoadingState() {
		autoLoginBody.setVisibility(View.VISIBLE);
		changeAccountButton.setVisibility(View.GONE);
		accountLayout.setVisibility(View.INVISIBLE);
		loggingInText.setText(ResourceUtils.getStringId(getContext(), "bdp_account_autologin_now_loading"));
	}

	/**
	 * Returns false and changes nothing when no account is saved. Otherwise it shows the account
	 * and, after three seconds, accepts it with no network call: success is logged, and a type-0
	 * account is saved to AppInfo and notified with code 0. In weak-line mode the change-account
	 * button is hidden and no dots run.
	 */
	public boolean tryAutoLoginFromSession() {
		final UserAccount account = UserAccount.load(getActivity());
		if (account != null) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if (finished)return;
					finished = true;
					StatisticsLogger.getInstance(getActivity()).logEvent("autologin_success");
					if (account.getUserInfo().getAccountType() == 0) {
						StatisticsLogger.getInstance(getActivity()).logEvent("autologin_baidu_success");
					}
					if (account.isGuest()) {
						StatisticsLogger.getInstance(getActivity()).logEvent("autologin_guest_success");
						StatService.setUserId(getActivity(), account.getUserInfo().getUid());
					}
					if (account.getUserInfo().getAccountType() == 0) {
						AppInfo.getInstance().saveAccount(getActivity(),account);
						LoginAutoController.this.notifyResult(0,"",null);
					}
				}
			}, 3 * 1000);
			showLoggingInState();
			accountText.setText(account.getDisplayName());
			int loginTypeTextId = 0;
			// Every non-guest account gets the type-0 label here, unlike in loginWithAccount.
			if (account.isGuest()) {
				loginTypeTextId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_guest");
				StatisticsLogger.getInstance(getActivity()).logEvent("autologin_guest");
			} else {
				loginTypeTextId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_baidu");
				StatisticsLogger.getInstance(getActivity()).logEvent("autologin_baidu");
			}
			if (loginTypeTextId != 0) {
				loginTypeText.setText(loginTypeTextId);
			}
			finished = false;
			if (!weakLineMode) {
				changeAccountButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RealNameConfig.getInstance().setConfig("0");
						fallbackToAccountLogin();
						finished = true;
					}
				});
				startLoadingDots();
			} else {
				changeAccountButton.setVisibility(View.GONE);
			}
			return true;
		}
		return false;
	}

	/**
	 * Unlike showNowLoadingState, the account row and the change-account button are both visible.
	 */
	public void showLoggingInState() {
		autoLoginBody.setVisibility(View.VISIBLE);
		changeAccountButton.setVisibility(View.VISIBLE);
		accountLayout.setVisibility(View.VISIBLE);
		loggingInText.setText(ResourceUtils.getStringId(getContext(), "bdp_account_autologin_now_logining"));
	}

	/**
	 * Cancels pending tasks and stops the delayed logins, so that neither touches a destroyed dialog.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finished = true;
		releaseTasks();
	}

	/**
	 * Public entry point, which starts with one-key login.
	 */
	public void startLogin() {
		startOneKeyLogin();
	}
}
