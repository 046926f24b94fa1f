/*
 * Connects the game to the Baidu game SDK. InitSdk prepares the ad settings, then initialises
 * Baidu and logs in only after an init code of 0, storing the login outcome in
 * SdkManager.IsloginUser. BeginReward saves each new order as pending under ORDERS_KEY before
 * paying and drops it once Baidu gives a final answer. RepairPurchase later queries every saved
 * order, so a payment whose answer was lost can still be delivered. All methods use the Activity
 * kept by InitSdk, so it must run first.
 */
package com.welvolin.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.pay.protocol.PayQueryResult;
import com.baidu.platformsdk.request.PayRequests;
import com.elnenor.stickvar.g.baidu.R;
import com.umeng.commsdk.srtx.datas.appdata;
import com.umeng.commsdk.srtx.service.initsdk;
import com.umeng.commsdk.srtx.utils.Uandroid;
import com.umeng.commsdk.srtx.utils.Udate;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** The Baidu channel: start-up and login, exit, purchases. */
public class ChannelSdk {
    /** Placeholders: the game's Baidu app id and key are not part of the project. */
    private static final long BAIDU_APPID = 0;
    private static final String BAIDU_APPKEY = "YOUR_BAIDU_APPKEY";
    /** Setting with the orders that have no final answer yet: order id -> pay code. */
    private static final String ORDERS_KEY = "payorders";
    private static Activity mActivity = null;

    public static void InitSdk(Activity activity) {
        mActivity = activity;
        SdkManager.InitGloblParaBeforeInitFsSdk();
        SdkManager.SetChannelImportFsDefConf();
        // BetweenTimeOfDD gives 0 or less while the date is today or still ahead, and 0 for an
        // unparsable date, so such a date also sets the flag.
        appdata.IsInCheckdate = Udate.BetweenTimeOfDD(appdata.CheckfinishDateno) <= 0;
        initsdk.InitFsSdk(activity);

        BDGameSDKSetting setting = new BDGameSDKSetting();
        setting.setAppID(BAIDU_APPID);
        setting.setAppKey(BAIDU_APPKEY);
        setting.setMode(BDGameSDKSetting.SDKMode.ONLINE);
        setting.setOrientation(SdkManager.Island() ? 0 : 1);
        BDGameSDK.init(activity, setting, new ICallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultMsg, Void data) {
                appdata.ShowLog(8, "BDGameSDK.init " + resultCode + " " + resultMsg, false);
                if (resultCode == 0)
                    Login();
            }
        });
    }

    private static void Login() {
        BDGameSDK.login(new ICallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultMsg, Void data) {
                appdata.ShowLog(8, "BDGameSDK.login " + resultCode + " " + resultMsg, false);
                SdkManager.IsloginUser = resultCode == 0;
            }
        });
    }

    /** Asks the player to confirm, then quits. */
    public static void ExitGame() {
        new AlertDialog.Builder(mActivity)
                .setMessage(R.string.ameng_exit_tip)
                .setPositiveButton(R.string.ameng_exit_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ExitDefault();
                    }
                })
                .setNegativeButton(R.string.ameng_exit_cancel, null)
                .show();
    }

    public static void ExitDefault() {
        // finishAffinity closes this task's activities, then the process is killed, so no static
        // state such as appdata carries over.
        mActivity.finishAffinity();
        Process.killProcess(Process.myPid());
    }

    /** Pays for a PaycodeMap entry through Baidu; the engine hears 1 paid, 0 not known yet, -1 failed. */
    public static void BeginReward(final String paycode) {
        // The serial is added to the millisecond time, so two orders created in the same
        // millisecond still get different ids.
        final String orderid = "sw" + System.currentTimeMillis() + "_" + appdata.getSerialID();
        PayOrderInfo order = new PayOrderInfo();
        order.setOrderId(orderid);
        order.setProductName(SdkManager.GetPayname(paycode));
        // The price is multiplied by 100 to give cents, so 6 becomes 600. The long factor keeps
        // the product from overflowing int.
        order.setTotalPriceCent(SdkManager.GetPayprice(paycode) * 100L);
        order.setExtInfo(paycode);
        // Saved as pending before the pay call, so a crash or a lost callback leaves the order for
        // RepairPurchase.
        SetOrder(orderid, paycode);
        BDGameSDK.pay(mActivity, order, new ICallback<PayOrderInfo>() {
            @Override
            public void onCallback(int resultCode, String resultMsg, PayOrderInfo data) {
                appdata.ShowLog(8, "BDGameSDK.pay " + orderid + " " + resultCode + " " + resultMsg, false);
                // -3003 is treated as not final: the engine hears 0, and the order stays saved for
                // RepairPurchase.
                if (resultCode == -3003) {
                    SdkManager.DoRewardCallback_Unity(paycode, 0, true);
                    return;
                }
                // Any other code is final: the order is dropped, 0 is reported as paid (1), and
                // every other code as failed (-1).
                SetOrder(orderid, null);
                SdkManager.DoRewardCallback_Unity(paycode, resultCode == 0 ? 1 : -1, true);
            }
        });
    }

    /** Asks again about the orders left without an answer and delivers those paid since. */
    public static void RepairPurchase() {
        JSONObject orders = GetOrders();
        for (Iterator<String> it = orders.keys(); it.hasNext(); ) {
            final String orderid = it.next();
            final String paycode = orders.optString(orderid);
            PayRequests.queryPayResult(mActivity, orderid, new ICallback<PayQueryResult>() {
                @Override
                public void onCallback(int resultCode, String resultMsg, PayQueryResult data) {
                    // A failed query, missing data or status 0 leaves the order saved for a later
                    // call.
                    if (resultCode != 0 || data == null || data.getStatus() == 0)
                        return;
                    SetOrder(orderid, null);
                    // Status 1 is delivered as paid and any other non-zero status as -1. The order
                    // is dropped first, so it is not queried again.
                    SdkManager.DoRewardCallback_Unity(paycode, data.getStatus() == 1 ? 1 : -1, true);
                }
            });
        }
    }

    private static JSONObject GetOrders() {
        String saved = Uandroid.getDBValue(mActivity, ORDERS_KEY);
        try {
            // A missing or unparsable setting gives an empty map, so the next SetOrder overwrites
            // a corrupt value.
            return saved == null ? new JSONObject() : new JSONObject(saved);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Keeps (paycode) or drops (null) an order. */
    private static synchronized void SetOrder(String orderid, String paycode) {
        // Reads, changes and rewrites the whole stored map; synchronized keeps concurrent pay and
        // query callbacks from overwriting each other's change.
        JSONObject orders = GetOrders();
        if (paycode == null)
            orders.remove(orderid);
        else {
            try {
                orders.put(orderid, paycode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Uandroid.setDBValue(mActivity, ORDERS_KEY, orders.toString());
    }
}
