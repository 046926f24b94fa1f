package com.baidu.platform.ui;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.platformsdk.CallbackWrapper;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.LoginManager;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.controller.ActivityContext;
import com.baidu.platformsdk.controller.BaseDialog2;
import com.baidu.platformsdk.pay.channel.BillingChannel;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.order.ChannelOrder;
import com.baidu.platformsdk.pay.model.PayInfo;
import com.baidu.platformsdk.pay.result.PayResultController;
import com.baidu.platformsdk.utils.StringResources;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's one container activity. The int extra "function_code" says what it hosts:
 * FUNCTION_LOGIN (1, with int extra "login_mode") the login dialogs. With the extra "order" (a
 * PayOrderInfo) it pays for the order and shows the pay result.
 */
public class BDContainerActivity extends Activity implements ActivityContext {

    public static final int FUNCTION_LOGIN = 1;

    private int functionCode;
    private BaseDialog2 current;

    /** Seconds the pay result is polled for. */
    private static final int PAY_QUERY_TIMEOUT = 60;

    /** The pay caller (BDGameSDK.pay) waiting for the next pay host's result. */
    public static ICallback<PayOrderInfo> payCallback;

    private final List<CallbackWrapper> callbacks = new ArrayList<CallbackWrapper>();
    private int payCode = -3003;
    private String payMessage;
    private PayOrderInfo payOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        functionCode = getIntent().getIntExtra("function_code", 0);
        if (functionCode == FUNCTION_LOGIN) {
            LoginManager.getInstance().showLogin(this, getIntent().getIntExtra("login_mode", LoginManager.MODE_LOGIN));
        } else if (getIntent().hasExtra("order")) {
            pay((PayOrderInfo) getIntent().getParcelableExtra("order"));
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
    public void setLoginResult(int code, String msg, Object extra) {
        current = null;
        LoginManager.getInstance().onLoginResult(code, msg);
        finish();
    }

    @Override
    public void close() {
        if (current != null) {
            current.dismiss();
            current = null;
        }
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
        super.onDestroy();
    }

    /** A login host that closes without a result reports a cancel. */
    private void cancelLogin() {
        if (functionCode == FUNCTION_LOGIN) {
            LoginManager.getInstance().onLoginResult(-1002, StringResources.getString(this, "bdp_passport_login_cancel"));
        }
    }
}
