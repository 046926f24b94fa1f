/*
 * Hosts one SDK task per instance, picked in onCreate from its intent: the login dialogs, a pay
 * flow for the order extra, or a web page for the floating ball. Dialogs talk back through
 * ActivityContext: setLoginResult runs a real-name check after a successful login before reporting
 * to LoginManager, and setPayResult records the outcome. Whether the host ends by close() or
 * onDestroy, it cancels pending callbacks, reports a cancel for an unfinished login and hands the
 * pay result to the static payCallback.
 */
package com.baidu.platform.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.baidu.platformsdk.CallbackWrapper;
import com.baidu.platformsdk.ICallback;
import com.baidu.platform.model.FloatConfig;
import com.baidu.platformsdk.LoginManager;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.controller.ActivityContext;
import com.baidu.platformsdk.controller.BaseDialog2;
import com.baidu.platformsdk.pay.channel.BillingChannel;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.order.ChannelOrder;
import com.baidu.platformsdk.pay.model.PayInfo;
import com.baidu.platformsdk.pay.result.PayResultController;
import com.baidu.platformsdk.realname.RealNameAuthPresenter;
import com.baidu.platformsdk.utils.StringResources;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's one container activity. The int extra "function_code" says what it hosts:
 * FUNCTION_LOGIN (1, with int extra "login_mode") the login dialogs;
 * FUNCTION_PROFILE (10001, with String extra "bdp_operate_url") and FUNCTION_MESSAGE (10002) the floating ball's pages,
 * which tell the ball (ACTION_H5_CLOSE) when they close. With the extra "order" (a PayOrderInfo) it pays for the order
 * and shows the pay result.
 */
public class BDContainerActivity extends Activity implements ActivityContext {

    public static final int FUNCTION_LOGIN = 1;
    public static final int FUNCTION_PROFILE = 10001;
    public static final int FUNCTION_MESSAGE = 10002;

    /**
     * Read once in onCreate; teardown uses it to decide whether to report a login cancel or
     * broadcast a page close.
     */
    private int functionCode;
    private BaseDialog2 current;
    /**
     * Non-null once the real-name check has started, which marks the second pass through
     * setLoginResult.
     */
    private RealNameAuthPresenter realNameCheck;

    /** Seconds the pay result is polled for. */
    private static final int PAY_QUERY_TIMEOUT = 60;

    /** The pay caller (BDGameSDK.pay) waiting for the next pay host's result. */
    public static ICallback<PayOrderInfo> payCallback;

    /**
     * Pending answers, all cancelled when the host ends so late ones are dropped.
     */
    private final List<CallbackWrapper> callbacks = new ArrayList<CallbackWrapper>();
    /**
     * If the host ends before setPayResult is called, the caller gets -3003 with a null message.
     */
    private int payCode = -3003;
    private String payMessage;
    private PayOrderInfo payOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        functionCode = getIntent().getIntExtra("function_code", 0);
        // Login is tested before the order extra, so a login intent never pays; an intent with no
        // known code and no order finishes at once.
        if (functionCode == FUNCTION_LOGIN) {
            LoginManager.getInstance().showLogin(this, getIntent().getIntExtra("login_mode", LoginManager.MODE_LOGIN));
        } else if (getIntent().hasExtra("order")) {
            pay((PayOrderInfo) getIntent().getParcelableExtra("order"));
        } else if (functionCode == FUNCTION_PROFILE || functionCode == FUNCTION_MESSAGE) {
            String url = functionCode == FUNCTION_PROFILE ? getIntent().getStringExtra("bdp_operate_url")
                    : FloatConfig.load(this).getMessageUrl();
            // An empty or missing URL falls back to the profile page, so a message host without a
            // message URL shows the profile.
            if (TextUtils.isEmpty(url)) {
                url = FloatConfig.load(this).getProfileUrl();
            }
            WebView page = new WebView(this);
            setContentView(page);
            page.loadUrl(url);
        } else {
            finish();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void show(BaseDialog2 dialog, Bundle args) {
        current = dialog;
        dialog.attach(args);
    }

    @Override
    public void setLoginResult(int code, final String msg, Object extra) {
        current = null;
        // A successful login passes the real-name check first; it ends by coming back here.
        if (code == 0 && realNameCheck == null) {
            realNameCheck = new RealNameAuthPresenter(this, new RealNameAuthPresenter.AuthCallback() {
                @Override
                public void finishAuth(boolean keepLogin, int resultCode, String resultMsg) {
                    if (current != null) {
                        current.dismiss();
                    }
                    // A rejected user is logged out and the result becomes -1001 with the check's
                    // message instead of the login's.
                    if (!keepLogin) {
                        LoginManager.getInstance().logout(BDContainerActivity.this);
                    }
                    setLoginResult(keepLogin ? 0 : -1001, keepLogin ? msg : resultMsg, null);
                }
            });
            realNameCheck.start();
            return;
        }
        // LoginManager delivers only the first result, so the cancel that onDestroy sends later is
        // dropped.
        LoginManager.getInstance().onLoginResult(code, msg);
        finish();
    }

    @Override
    public void close() {
        if (current != null) {
            current.dismiss();
            current = null;
        }
        // cancelLogin and endPay run again in onDestroy; the first-result rule and the cleared
        // payCallback keep each report single.
        cancelLogin();
        finish();
        endPay();
    }

    /** Hands the order to its pay channel, then shows the result of the channel's answer. */
    private void pay(final PayOrderInfo order) {
        payOrder = order;
        final PayChannel channel = BillingChannel.forOrder(order.getOrderId());
        CallbackWrapper<ChannelOrder> answer = CallbackWrapper.wrap(new ICallback<ChannelOrder>() {
            @Override
            public void onCallback(int code, String msg, ChannelOrder channelOrder) {
                PayResultController controller = new PayResultController(channelOrder, BDContainerActivity.this,
                        channelOrder == null ? null : channelOrder.getStatus(), new PayInfo(order), channel,
                        PAY_QUERY_TIMEOUT, msg, order.getOrderId());
                // A channel success polls the order for up to PAY_QUERY_TIMEOUT seconds; any other
                // answer shows the submitted state.
                if (code == 0) {
                    controller.start();
                } else {
                    controller.showSubmitting();
                }
            }
        });
        addCallback(answer);
        channel.pay(this, order, answer);
    }

    @Override
    public void setPayResult(int code, String msg, PayOrderInfo order) {
        payCode = code;
        payMessage = msg;
        payOrder = order;
    }

    @Override
    public void addCallback(CallbackWrapper callback) {
        callbacks.add(callback);
        // A wrapper added after the host began finishing is cancelled at once, so its answer never
        // reaches an ended activity.
        if (isFinishing() || isDestroyed()) {
            callback.cancel();
        }
    }

    /** Cancels the pending callbacks and hands the pay result to the pay caller, once. */
    private void endPay() {
        for (CallbackWrapper callback : callbacks) {
            callback.cancel();
        }
        ICallback<PayOrderInfo> callback = payCallback;
        // The order test keeps login and page hosts from taking a pending pay callback; clearing
        // the field before the call makes the hand-over happen once.
        if (callback != null && getIntent().hasExtra("order")) {
            payCallback = null;
            callback.onCallback(payCode, payMessage, payOrder);
        }
    }

    @Override
    protected void onDestroy() {
        if (current != null) {
            current.dismiss();
        }
        cancelLogin();
        endPay();
        if (functionCode == FUNCTION_PROFILE || functionCode == FUNCTION_MESSAGE) {
            // Scoped to this app's package, the broadcast tells the floating ball its page is
            // gone.
            sendBroadcast(new Intent("com.baidu.platform.ACTION_H5_CLOSE").setPackage(getPackageName()));
        }
        super.onDestroy();
    }

    /** A login host that closes without a result reports a cancel. */
    private void cancelLogin() {
        if (functionCode == FUNCTION_LOGIN) {
            LoginManager.getInstance().onLoginResult(-1002, StringResources.getString(this, "bdp_passport_login_cancel"));
        }
    }
}
