/*
 * Turns a payment's outcome into a result dialog and a result code for the host, polling the
 * server for the order's status first. start() reports a provisional "submitted" result and hands
 * control to StatusPoller, a Handler. The poller queries the order, re-queries with growing delays
 * while the server says it is pending, then calls showResult, which builds the message, shows
 * PayResultDialog and reports the final code. Both classes share the controller's timeout,
 * message, host and loading dialog. A status of fail, cancel or notSupport given at construction
 * wins over whatever the query returns.
 */
package com.baidu.platformsdk.pay.result;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.baidu.platformsdk.CallbackWrapper;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.controller.ActivityContext;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.order.ChannelOrder;
import com.baidu.platformsdk.pay.model.PayInfo;
import com.baidu.platformsdk.pay.protocol.PayQueryResult;
import com.baidu.platformsdk.request.PayRequests;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.StatisticsLogger;
import com.baidu.platformsdk.widget.LoadingDialog;

/**
 * Flow: construct with the status the channel reported, then call start(); showSubmitting() is a
 * separate path that skips polling.
 */
public class PayResultController {
    /**
     * Status reported by the payment channel at construction; showResult lets fail, cancel and
     * notSupport here override the queried status.
     */
    public ResultStatus status;

    private String message;
    private ActivityContext host;
    private StatusPoller poller;
    private long timeoutMillis;
    private LoadingDialog loadingDialog;
    private PayInfo payInfo;
    /**
     * 支付渠道标记
     */
    private PayChannel channel;
    private ChannelOrder channelOrder;
    /**
     * Left at 0 by the shorter constructor, so an AliPay success through it logs the "quick"
     * event.
     */
    private int alipayMode;

    public PayResultController(ChannelOrder channelOrder, ActivityContext host, ResultStatus status,
            PayInfo payInfo, PayChannel channel, int timeout, String message, String orderId) {
        this.host = host;
        this.status = status;
        this.payInfo = payInfo;
        // Seconds are capped at 180 and turned into milliseconds: 60 gives 60000, 300 gives
        // 180000.
        this.timeoutMillis = (timeout <= 180 ? timeout : 180) * 1000;
        this.message = message;
        this.channel = channel;

        // The poller keeps a back reference to this controller and reads its timeout, message,
        // host and loading dialog.
        this.poller = new StatusPoller(this, orderId);
        this.loadingDialog = new LoadingDialog(host.getActivity());
        this.channelOrder = channelOrder;
    }

    public PayResultController(ChannelOrder channelOrder, ActivityContext host, ResultStatus status,
            PayInfo payInfo, PayChannel channel, int timeout, String message, String orderId, int alipayMode) {
        this(channelOrder, host, status, payInfo, channel, timeout, message, orderId);
        this.alipayMode = alipayMode;
    }

    /**
     * Result codes: 0 for success, -3002 for fail, cancel or notSupport, -3003 for submitted or
     * anything else; the same code and final message go to the host after the dialog is shown.
     */
    private void showResult(ResultStatus status, String message, String webPromotion) {
        int result;
        Spannable messageSpan;
        Context context = host.getActivity();
        // A known failure from the channel replaces both the queried status and the queried
        // message, so a late success answer still shows as failed.
        if (this.status == ResultStatus.fail || this.status == ResultStatus.cancel
                || this.status == ResultStatus.notSupport) {
            status = this.status;
            message = this.message;
        }
        switch (status) {
            case success: {
                result = 0;
                // Success statistics are logged here, before the dialog is built.
                reportSuccess();

                if (TextUtils.isEmpty(message)) {
                    message = host.getActivity().getString(ResourceUtils.getStringId(host.getActivity(), "bdp_passport_pay"));
                }

                String money = payInfo.getAmount();

                if (!TextUtils.isEmpty(money)) {
                    String prePay = host.getActivity()
                            .getString(ResourceUtils.getStringId(host.getActivity(),
                                    "bdp_paycenter_pay_result_notify_success_tip"), money);
                    // The tip is formatted with the amount, then ", " and the message are
                    // appended, e.g. tip + ", " + message.
                    prePay += ", " + message;

                    // Only the first occurrence of the amount string is coloured; if formatting
                    // left it out, no span is set.
                    int moneyStart = prePay.indexOf(money);
                    int length = money.length();

                    messageSpan = new SpannableString(prePay);
                    if (moneyStart != -1) {
                        messageSpan.setSpan(
                                new ForegroundColorSpan(context.getResources()
                                        .getColor(ResourceUtils.getColorId(context, "bdp_orange"))),
                                moneyStart, moneyStart + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    messageSpan = new SpannableString(message);
                }
                break;
            }
            case fail:
            case cancel:
            case notSupport: {
                result = -3002;
                if (TextUtils.isEmpty(message)) {
                    message = host.getActivity().getString(ResourceUtils.getStringId(host.getActivity(), "bdp_passport_pay_fail"));
                }
                messageSpan = new SpannableString(message);
                break;
            }
            case submit:
            default: {
                result = -3003;
                if (TextUtils.isEmpty(message)) {
                    message = host.getActivity().getString(ResourceUtils.getStringId(host.getActivity(), "bdp_passport_pay_submit"));
                }
                messageSpan = new SpannableString(message);
                break;
            }
        }

        PayResultDialog dialog = new PayResultDialog(host.getActivity(), status, messageSpan, webPromotion,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        host.close();
                    }
                });

        dialog.show();

        // The order extra is read from the activity's launching intent and passed along with the
        // result.
        PayOrderInfo payParamsBean = host.getActivity().getIntent().getParcelableExtra("order");
        host.setPayResult(result, message, payParamsBean);
    }

    private void reportSubmitted() {
        PayOrderInfo payParamsBean = host.getActivity().getIntent().getParcelableExtra("order");
        String message = this.message;
        if (TextUtils.isEmpty(message)) {
            message = host.getActivity().getString(ResourceUtils.getStringId(host.getActivity(), "bdp_passport_pay_submit"));
        }

        host.setPayResult(-3003, message, payParamsBean);
    }

    /**
     * Logs pay_success plus one event per known channel type, then events for a voucher or Baidu
     * coin on the order; nothing is logged without a channel.
     */
    private void reportSuccess() {
        if (channel == null) {
            return;
        }

        StatisticsLogger.getInstance(host.getActivity()).logEvent("pay_success");
        if ("AliPay".equals(channel.getChannelType())) {
            // Only alipayMode 1 and 0 log an AliPay-specific event; other values log none.
            if (alipayMode == 1) {
                StatisticsLogger.getInstance(host.getActivity()).logEvent("pay_alipayfast_success");
            } else if (alipayMode == 0) {
                StatisticsLogger.getInstance(host.getActivity()).logEvent("pay_alipayquick_success");
            }
        } else if ("WeixinWallet".equals(channel.getChannelType())) {
            StatisticsLogger.getInstance(host.getActivity()).logEvent("pay_wechat_success");
        } else if ("BaiduBeanPay".equals(channel.getChannelType())) {
            StatisticsLogger.getInstance(host.getActivity()).logEvent("pay_baidu_coin_success");
        } else if ("VoucherPay".equals(channel.getChannelType())) {
            StatisticsLogger.getInstance(host.getActivity()).logEvent("pay_voucher_success");
        }

        if (channelOrder != null) {
            if (channelOrder.getVoucher() != null) {
                StatisticsLogger.getInstance(host.getActivity()).logEvent("pay_voucher");
            }

            if (channelOrder.getBaiduCoin() != null) {
                StatisticsLogger.getInstance(host.getActivity()).logEvent("pay_baidu_coin");
            }
        }
    }

    /**
     * Both branches report -3003 first so the host already has a "submitted" result while polling
     * runs; showResult later reports the final code.
     */
    public void start() {
        StatusPoller poller;

        // Known failures still poll briefly before the result is shown
        if (this.timeoutMillis == 0 || status == ResultStatus.fail
                || status == ResultStatus.cancel || status == ResultStatus.notSupport) {
            reportSubmitted();
            // A zero timeout or known failure polls for 3000 ms instead of the configured time.
            timeoutMillis = 3000;
            poller = this.poller;
            // Passing the known status to the poller makes a query that stays pending until the
            // deadline end with that status and this controller's message.
            poller.status = this.status;
        } else {
            reportSubmitted();
            poller = this.poller;
        }

        poller.startPolling();
    }

    /**
     * Shows the submitted dialog and reports -3003 right away, with no query and no loading
     * dialog.
     */
    public void showSubmitting() {
        if (TextUtils.isEmpty(message)) {
            message = host.getActivity().getString(ResourceUtils.getStringId(host.getActivity(), "bdp_passport_pay_submit"));
        }

        new PayResultDialog(host.getActivity(), ResultStatus.submit, new SpannableString(message), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        host.close();
                    }
                }).show();

        PayOrderInfo payParamsBean = host.getActivity().getIntent().getParcelableExtra("order");
        host.setPayResult(-3003, message, payParamsBean);
    }

    /**
     * Runs on the thread whose Looper it was created on; each message (what is always 0) triggers
     * one status query.
     */
    private static class StatusPoller extends Handler {
        public ResultStatus status;

        private PayResultController owner;
        private String orderId;
        private long startTime;
        /**
         * Delay before the next query in ms, doubled after each pending answer and reset to 2000
         * by startPolling.
         */
        private long offset = 2000;

        public StatusPoller(PayResultController owner, String orderId) {
            this.owner = owner;
            this.orderId = orderId;
        }

        private void handleQuery(int resultCode, String resultMessage, PayQueryResult queryResult) {
            ResultStatus status;
            String message;
            String webPromotion = null;

            // A failed request or an empty body ends polling as "submitted" rather than failed,
            // since the outcome is unknown.
            if (resultCode != 0 || queryResult == null) {
                status = ResultStatus.submit;
                message = null;
            } else {
                int queryStatus = queryResult.getStatus();
                if (queryStatus == 0) {
                    // Trace with timeoutMillis 10000 and instant answers: pending at 0 waits 2000;
                    // at 2000 remaining is 8000, wait 4000; at 6000 remaining 4000 is under 8000,
                    // wait 4000; at 10000 remaining is 0 and polling stops.
                    long remainingTime = owner.timeoutMillis - (SystemClock.elapsedRealtime() - this.startTime);
                    Logger.debug(getClass().getSimpleName(), "remainingTime:" + remainingTime);
                    if (remainingTime > 0) {
                        // Query again with a doubling delay, capped by the remaining time
                        long next = offset;
                        if (remainingTime <= offset) {
                            next = remainingTime;
                        }
                        sendEmptyMessageDelayed(0, next);
                        offset *= 2;
                        return;
                    }

                    // Without a known status from start(), a query still pending at the deadline
                    // ends as "submitted", keeping any activity text from the server.
                    if (this.status == null) {
                        status = ResultStatus.submit;
                        message = null;
                        webPromotion = queryResult.getActivityText();
                    } else {
                        status = this.status;
                        message = owner.message;
                    }
                } else if (queryStatus == 1) {
                    status = ResultStatus.success;
                    message = queryResult.getMessage();
                    webPromotion = queryResult.getActivityText();
                } else {
                    // Any query status other than 0 (pending) or 1 (paid) is treated as failed.
                    status = ResultStatus.fail;
                    message = queryResult.getMessage();
                }
            }

            finish(status, message, webPromotion);
        }

        private void finish(ResultStatus status, String message, String webPromotion) {
            owner.showResult(status, message, webPromotion);
            // The loading dialog is hidden only after the result dialog is shown.
            owner.loadingDialog.loadStatusHide();
        }

        public void startPolling() {
            owner.loadingDialog
                    .loadStatusShow(ResourceUtils.getStringId(owner.host.getActivity(), "bdp_dialog_loading_pay_result"));
            // Resetting offset and start time lets start() run the polling cycle again from
            // scratch.
            this.offset = 2000;
            this.startTime = SystemClock.elapsedRealtime();
            sendEmptyMessage(0);
        }

        @Override
        public void handleMessage(Message msg) {
            CallbackWrapper queryCallback = CallbackWrapper.wrap(new ICallback() {
                @Override
                public void onCallback(int resultCode, String message, Object t) {
                    handleQuery(resultCode, message, (PayQueryResult) t);
                }
            });

            // If the request cannot be issued, polling ends at once as "submitted".
            if (!PayRequests.queryPayResult(owner.host.getActivity(), this.orderId, queryCallback)) {
                finish(ResultStatus.submit, null, null);
                return;
            }

            // The callback is registered with the host only once the request has been issued.
            owner.host.addCallback(queryCallback);
        }
    }
}
