/*
 * Robolectric tests for what happens after a payment: pay() sends a 6.00 order through
 * BDGameSDK.pay, builds the container host from the started intent, and each callback is stored as
 * {code, message, order id}. PayRequests.setOrderStatus and BillingChannel.setAnswer are static
 * calls made before pay that set the order status query and the channel's answer. Timing is
 * checked by advancing the main looper and reading ShadowLog: StatusPoller logs the remaining time
 * at each poll and StatisticsLogger logs event names. The codes seen are 0 for paid, -3002 for
 * failed and -3003 for submitted.
 */
package com.baidu.platformsdk.pay.result;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.pay.channel.BillingChannel;
import com.baidu.platformsdk.pay.channel.order.ChannelOrder;
import com.baidu.platformsdk.pay.model.PayInfo;
import com.baidu.platformsdk.request.PayRequests;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.widget.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayResultControllerTest {
    /**
     * Every callback is kept, so size checks prove the caller is answered only once.
     */
    private final List<Object[]> results = new ArrayList<Object[]>();
    /**
     * Kept so a test can drive the host through pause, stop and destroy.
     */
    private ActivityController<BDContainerActivity> hostController;
    private BDContainerActivity host;

    /** The game pays 6.00 yuan for the order through BDGameSDK.pay; the started host runs. */
    private void pay(String orderId) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PayOrderInfo order = new PayOrderInfo();
        order.setOrderId(orderId);
        // 600 cents is shown as "6.00" in the success tip.
        order.setTotalPriceCent(600);
        BDGameSDK.pay(game, order, (code, msg, data) -> results.add(new Object[] {code, msg, data.getOrderId()}));
        hostController = Robolectric.buildActivity(BDContainerActivity.class, shadowOf(game).getNextStartedActivity());
        host = hostController.setup().get();
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static PayResultDialog resultDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is a PayResultDialog that is still showing, so assertNull
        // means the result has not appeared yet.
        return dialog instanceof PayResultDialog && dialog.isShowing() ? (PayResultDialog) dialog : null;
    }

    private TextView view(String name) {
        // View ids are looked up by name at runtime through ResourceUtils, with the host as
        // context.
        return resultDialog().findViewById(ResourceUtils.getViewId(host, name));
    }

    /** The dialog's title and tip, then its button closes the host: the caller's code and message. */
    private void assertResult(String title, String tip, int code, String message) {
        assertEquals(title, view("txt_type").getText().toString());
        assertEquals(tip, view("txt_tip").getText().toString());
        // The caller has no answer until the button is clicked; the expected order id comes from
        // the host intent's "order" extra.
        assertTrue(results.isEmpty());
        view("btn_back").performClick();
        assertTrue(host.isFinishing());
        assertArrayEquals(new Object[] {code, message, host.getIntent().<PayOrderInfo>getParcelableExtra("order").getOrderId()},
                results.get(0));
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void unpaidOrderPollsWithDoublingDelaysThenShowsSubmitted() {
        pay("unpaid");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        // The loading dialog is still up at 59 s and gone at 60 s, which bounds the polling window
        // for this order.
        idle(59_000);
        assertNull(resultDialog());
        idle(1_000);
        assertFalse(loading.isShowing());
        // remaining time at each poll: delays of 2, 4, 8, 16 s, then the rest up to the deadline
        List<Long> remaining = new ArrayList<Long>();
        for (String log : logs("StatusPoller")) {
            // Strips the "remainingTime:" prefix to get each poll's remaining milliseconds.
            remaining.add(Long.parseLong(log.substring("remainingTime:".length())));
        }
        assertEquals(6, remaining.size());
        for (int i = 0; i < 4; i++) {
            // 2000L << i gives gaps of 2000, 4000, 8000 and 16000 ms between polls; the sixth poll
            // comes at the deadline with 0 left.
            assertEquals(2000L << i, remaining.get(i) - remaining.get(i + 1));
        }
        assertEquals(0L, (long) remaining.get(5));
        // Back does not close the result dialog or answer the caller.
        resultDialog().onBackPressed();
        assertTrue(resultDialog() != null && results.isEmpty());
        assertResult("订单已提交", "支付结果确认中，请稍后在游戏中查看", -3003, "订单已提交");
    }

    @Test
    public void paidOrderShowsSuccessWithAmountColoured() {
        PayRequests.setOrderStatus("paid", 1, "已到账");
        BillingChannel.setAnswer("paid", "WeixinWallet", 0, null, new ChannelOrder(null, "v1", null));
        pay("paid");
        Spanned tip = (Spanned) view("txt_tip").getText();
        ForegroundColorSpan[] spans = tip.getSpans(0, tip.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // The only ForegroundColorSpan covers exactly the "6.00" amount and has this ARGB colour.
        assertEquals(0xffff6600, spans[0].getForegroundColor());
        assertEquals("6.00", tip.subSequence(tip.getSpanStart(spans[0]), tip.getSpanEnd(spans[0])).toString());
        assertEquals(List.of("pay_success", "pay_wechat_success", "pay_voucher"), logs("StatisticsLogger"));
        assertResult("支付成功", "您已成功支付6.00元, 已到账", 0, "已到账");
    }

    @Test
    public void successEventsFollowTheChannelType() {
        String[][] cases = {{"AliPay", "pay_alipayquick_success"}, {"BaiduBeanPay", "pay_baidu_coin_success"},
            {"VoucherPay", "pay_voucher_success"}, {"Other", null}};
        for (String[] c : cases) {
            ShadowLog.clear();
            PayRequests.setOrderStatus("type" + c[0], 1, null);
            BillingChannel.setAnswer("type" + c[0], c[0], 0, null, new ChannelOrder(null, null, 5L));
            pay("type" + c[0]);
            // The "Other" channel adds no channel-specific event; with the ChannelOrder's third
            // argument set, the last event is pay_baidu_coin instead of the pay_voucher seen in
            // the paid test.
            List<String> expected = c[1] == null ? List.of("pay_success", "pay_baidu_coin")
                    : List.of("pay_success", c[1], "pay_baidu_coin");
            assertEquals(expected, logs("StatisticsLogger"));
        }
    }

    @Test
    public void orderMarkedFailedShowsTheServerMessage() {
        PayRequests.setOrderStatus("failed", 2, "余额不足");
        pay("failed");
        assertResult("支付失败", "余额不足", -3002, "余额不足");
    }

    @Test
    public void channelCancelPollsBrieflyThenShowsTheCallerMessage() {
        BillingChannel.setAnswer("cancelled", "AliPay", 0, "用户取消", new ChannelOrder(ResultStatus.cancel, null, null));
        pay("cancelled");
        // After a cancel the status is polled for 3 s: no result at 2900 ms, then the failure with
        // the channel's message at 3000 ms.
        idle(2_900);
        assertNull(resultDialog());
        idle(100);
        assertResult("支付失败", "用户取消", -3002, "用户取消");
    }

    @Test
    public void callerFailureWinsOverAPaidOrder() {
        PayRequests.setOrderStatus("unsupported", 1, "已到账");
        BillingChannel.setAnswer("unsupported", "AliPay", 0, "不支持", new ChannelOrder(ResultStatus.notSupport, null, null));
        pay("unsupported");
        assertResult("支付失败", "不支持", -3002, "不支持");
        // The channel's failure is reported even though the order is paid, and no statistics event
        // is logged.
        assertTrue(logs("StatisticsLogger").isEmpty());
    }

    @Test
    public void channelWithoutOutcomeShowsSubmittedAtOnce() {
        BillingChannel.setAnswer("noOutcome", "AliPay", 1, "已提交渠道", null);
        pay("noOutcome");
        // A channel answer with no ChannelOrder skips polling, so no loading dialog is ever shown.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog));
        assertResult("订单已提交", "支付结果确认中，请稍后在游戏中查看", -3003, "已提交渠道");
    }

    @Test
    public void queryThatCannotBeSentShowsSubmittedAtOnce() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Going offline before pay means the status query cannot be sent and the submitted result
        // shows at once.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pay("offline");
        assertResult("订单已提交", "支付结果确认中，请稍后在游戏中查看", -3003, "订单已提交");
    }

    @Test
    public void timeoutIsCappedAt180Seconds() {
        BillingChannel.setAnswer("capHost", "AliPay", 1, null, null);
        pay("capHost");
        // The capHost order shows its result without polling, so every StatusPoller log here comes
        // from this controller, started directly with a 300 s timeout.
        new PayResultController(null, host, null, new PayInfo(new PayOrderInfo()), null, 300, null, "cap").start();
        idle(400_000);
        // polls at 0, 2, 6, 14, 30, 62, 126 and 180 s (300 s would add 254 and 300 s)
        List<String> polls = logs("StatusPoller");
        // Eight polls and a last remaining time of 0 show the deadline was cut from 300 s to 180
        // s.
        assertEquals(8, polls.size());
        assertEquals("remainingTime:0", polls.get(7));
    }

    @Test
    public void hostDestroyedMidPollAnswersSubmittedAndDropsLatePolls() {
        pay("destroyed");
        idle(2_000);
        // Destroying the host at 2 s answers -3003 at once; the order then turns paid, but 60 s
        // more shows no dialog and no second callback.
        hostController.pause().stop().destroy();
        assertArrayEquals(new Object[] {-3003, "订单已提交", "destroyed"}, results.get(0));
        PayRequests.setOrderStatus("destroyed", 1, null);
        idle(60_000);
        assertNull(resultDialog());
        assertEquals(1, results.size());
    }
}
