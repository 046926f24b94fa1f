/*
 * Tests the game activity and the static SdkManager entry points the engine calls. Results are
 * read from the recording lists on UnityPlayer (Calls and Messages) and MobclickAgent (Events),
 * and from the views found on screen through Screen. Each test starts from a fresh game activity.
 * Activities the game starts, such as the SDK container or the points panel, are built by host()
 * from their intents, and main-looper idling makes posted UI work run. Static state in SdkManager
 * and appdata outlives a test, so start() and reset() put back the parts the tests change.
 */
package com.elnenor.stickvar.g.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platformsdk.request.PayRequests;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commsdk.srtx.datas.appdata;
import com.umeng.commsdk.srtx.utils.GiftServer;
import com.umeng.commsdk.srtx.utils.Uandroid;
import com.unity3d.player.UnityPlayer;
import com.welvolin.tools.SdkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** The game's jobs from its own start: the launcher, or SdkManager called as the engine calls it. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowLooper main = shadowOf(Looper.getMainLooper());
	private ActivityController<shootAndroid> controller;
	private shootAndroid game;

	@Before
	public void start() {
		// The recording lists are static, so they are emptied before each test.
		UnityPlayer.Calls.clear();
		UnityPlayer.Messages.clear();
		MobclickAgent.Events.clear();
		// A recent inner-ad show can hide the next one (see appdataTest.showRules), so the time of
		// the last one is zeroed.
		appdata.InnerPreShowTime = 0;
		// setup() runs create, start and resume, which the engine call list records as start and
		// resume.
		controller = Robolectric.buildActivity(shootAndroid.class).setup();
		game = controller.get();
	}

	@After
	public void reset() {
		// Puts back the static SdkManager values the tests change, so later tests start from the
		// same state.
		SdkManager.IsAdult = true;
		SdkManager.NeedReportFlag = 0;
		SdkManager.ServerGiftState = 0;
		SdkManager.languageid = 1;
	}

	private Activity host(Class<? extends Activity> cls) {
		// Drains the started intents in order until one names cls; any before it are consumed and
		// lost, and null is returned when none matches.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				Activity a = Robolectric.buildActivity(cls, i).setup().get();
				main.idle();
				return a;
			}
		return null;
	}

	private void click(String text) {
		// A text that is not on screen makes withText return null and the click throw, which fails
		// the test.
		Screen.withText(text).performClick();
		main.idle();
	}

	private boolean sent(String msg) {
		// Messages to the engine are recorded as "FsPrefab." followed by the message.
		return UnityPlayer.Messages.contains("FsPrefab." + msg);
	}

	@Test
	public void startShowsWelcomeThenSplashChannelAndLogin() throws Exception {
		String welcome = game.getString(R.string.ameng_welcome);
		assertNotNull(Screen.withText(welcome));
		// Fake time covers the welcome layer; the real sleep gives the splash timer's own thread
		// time to post, and the last idle runs what it posted.
		main.idleFor(Duration.ofMillis(WelcomeLayer.ShowMillis));
		Thread.sleep(500);
		main.idle();
		assertNull(Screen.withText(welcome));
		assertTrue(game.findViewById(R.id.ameng_loadingwait_icon).isShown());
		assertEquals("baidu", appdata.getchannelid());
		assertNotNull(appdata.GetBannerPara(11));
		// The SDK's container activity was started for login, and its dialog is showing.
		assertNotNull(host(BDContainerActivity.class));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void lifecycleAndKeysReachEngineAndBackAsksBeforeQuitting() {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		controller.pause();
		// KEYCODE_A is 29 and ACTION_DOWN is 0, so the key event reaches the engine as "key 29 0",
		// between resume and pause.
		assertEquals("[start, resume, key 29 0, pause]", UnityPlayer.Calls.toString());
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.ameng_exit_tip), shadowOf(confirm).getMessage().toString());
		assertFalse(game.isFinishing());
		// The game finishes and kills its process only after the positive button of the exit
		// prompt.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		main.idle();
		assertTrue(game.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void splashOverRemovesSplashAndSpinner() {
		// SplashOver removes the spinner and leaves the root group with one child.
		SdkManager.SplashOver();
		main.idle();
		assertNull(game.findViewById(R.id.ameng_loadingwait_icon));
		assertEquals(1, game.rootvg.getChildCount()); // the welcome layer only

		SdkManager.languageid = 2; // the welcome layer goes on the content view, the splash stays on the engine
		shootAndroid other = Robolectric.buildActivity(shootAndroid.class).setup().get();
		// Called again after a second game activity is built, SplashOver clears that activity's
		// spinner too.
		SdkManager.SplashOver();
		main.idle();
		assertNull(other.findViewById(R.id.ameng_loadingwait_icon));
	}

	@Test
	public void adsShowAndAnswerTheEngine() {
		// Each ShowAdv returns a group id. The callback reads "DoFsCallBack", then the first
		// argument, the group id, a key and a result, where watching gives 1 and closing gives -1.
		int video = SdkManager.ShowAdv(1, 2, 1, -1, "", 0, -1, -1, 0);
		main.idle();
		click("观看");
		assertTrue(sent("DoFsCallBack 1#" + video + "##1"));

		int inner = SdkManager.ShowAdv(2, 1, 1, -1, "", 0, -1, -1, 0);
		main.idle();
		click("关闭");
		assertTrue(sent("DoFsCallBack 2#" + inner + "##-1"));

		// A banner stays open until CloseAdv; FsgroupHaveOver turns true only then, and the close
		// is also reported as -1.
		int banner = SdkManager.ShowAdv(3, 3, 0, 11, "", 0, -1, -1, 0);
		main.idle();
		assertNotNull(Screen.withText("点击"));
		assertFalse(SdkManager.FsgroupHaveOver(banner));
		SdkManager.CloseAdv(banner, 3);
		main.idle();
		assertNull(Screen.withText("点击"));
		assertTrue(SdkManager.FsgroupHaveOver(banner));
		assertTrue(sent("DoFsCallBack 3#" + banner + "##-1"));

		// The inner ad above counts as a recent show, so the interval rule would otherwise hide
		// this one.
		appdata.InnerPreShowTime = 0;
		int linked = SdkManager.ShowAdv(6, 1, 1, -1, "", 0, 2, -1, 0);
		main.idle();
		click("点击");
		assertNotNull(Screen.withText("观看")); // the linked video follows the inner ad
		assertFalse(SdkManager.FsgroupHaveOver(linked));
		click("观看");
		assertTrue(SdkManager.FsgroupHaveOver(linked));
	}

	@Test
	public void checkPeriodShowsNothingAndNoAdSupportShowsRewardBanner() {
		appdata.IsInCheckdate = true;
		// During the check period, ShowAdv returns -1 and shows nothing.
		assertEquals(-1, SdkManager.ShowAdv(4, 2, 1, -1, "", 0, -1, -1, 0));
		main.idle();
		assertNull(Screen.withText("观看"));

		appdata.IsInCheckdate = false;
		appdata.SupportFsMode = 0;
		// With SupportFsMode 0 the key string is used: its fourth field becomes the banner's text,
		// and its first field, z001, comes back in the callback.
		int gid = SdkManager.ShowAdv(5, 3, 0, 11, "z001|0|0|领取宝石|0", 0, -1, -1, 0);
		main.idle();
		ViewGroup banner = (ViewGroup) Screen.withText("领取宝石").getParent();
		// Clicking the banner's second child reports 1 with the key, and the banner's views are
		// removed.
		banner.getChildAt(1).performClick();
		main.idle();
		assertTrue(sent("DoFsCallBack 5#" + gid + "#z001#1"));
		assertEquals(0, banner.getChildCount());
	}

	@Test
	public void fsFreePanelEarnsPointsAndKeepsCooldown() {
		SdkManager.AddFsFreePackage();
		Activity free = host(FsFreeActivity.class);
		// The panel starts at 0 of 30 points; the third button is worth 1 point.
		assertEquals("只要30积分,已积0积分", ((TextView) free.findViewById(R.id.ameng_fsfree_tips)).getText().toString());
		assertEquals("2积分", ((TextView) free.findViewById(R.id.ameng_fsfree_score1)).getText().toString());
		assertEquals("1积分", ((TextView) free.findViewById(R.id.ameng_fsfree_score3)).getText().toString());
		// The third button closes the panel and shows an ad; clicking the ad earns the point, so
		// the reopened panel counts 1.
		free.findViewById(R.id.ameng_fsfree_btn3).performClick();
		main.idle();
		assertTrue(free.isFinishing());
		click("点击");

		Activity again = host(FsFreeActivity.class);
		assertEquals("只要30积分,已积1积分", ((TextView) again.findViewById(R.id.ameng_fsfree_tips)).getText().toString());
		again.findViewById(R.id.ameng_fsfree_btn3).performClick();
		// A second press soon after is refused with a wait toast, and the panel stays open.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请等待 6"));
		assertFalse(again.isFinishing());
	}

	@Test
	public void purchasePaysThroughBaiduAndRepairDeliversLaterPayment() throws Exception {
		SdkManager.SplashOver(); // as the engine does; its timer is gone before the clock moves on
		// Drops the intents from start-up, so host() finds the pay activity.
		shadowOf(app).clearNextStartedActivities();
		SdkManager.ShowPurchase(1, "1", -1, "");
		main.idle();
		Activity pay = host(BDContainerActivity.class);
		// Sixty seconds pass before backing out of the pay dialog; the unpaid order is reported
		// with a last field of 0 and kept in the stored payorders JSON.
		main.idleFor(Duration.ofSeconds(60));
		ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getViewId(pay, "btn_back")).performClick();
		main.idle();
		assertTrue(sent("SavePurchaseData 12#1#0"));

		// The stored JSON is keyed by order, so its one key is the order id.
		String order = new JSONObject(Uandroid.getDBValue(game, "payorders")).keys().next();
		// While the order is still unpaid, repair sends nothing; once its status is 1, repair
		// sends the last field as 1 and empties the stored orders.
		SdkManager.RepairPurchase();
		main.idle();
		assertFalse(sent("SavePurchaseData 12#1#1"));
		PayRequests.setOrderStatus(order, 1, "已到账");
		SdkManager.RepairPurchase();
		main.idle();
		assertTrue(sent("SavePurchaseData 12#1#1"));
		assertEquals("{}", Uandroid.getDBValue(game, "payorders"));
	}

	@Test
	public void minorsGetSpendingAndPlayTimeNotices() throws Exception {
		// A minor in the check period gets a notice instead of payment: no activity starts, and
		// the engine hears nothing while the notice is up.
		SdkManager.IsAdult = false;
		appdata.IsInCheckdate = true;
		shadowOf(app).clearNextStartedActivities();
		SdkManager.ShowPurchase(1, "3", -1, "");
		main.idle();
		assertTrue(Screen.withText("知道了").isShown());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(UnityPlayer.Messages.isEmpty());
		click("知道了");
		assertNull(Screen.withText("知道了"));

		// With four login days and a session begun four hours ago, the loop waits up to 70 × 500
		// ms = 35 s for the rest notice, whose button ends the game.
		appdata.LoginNums = 4; // the limit holds on every day of play, not only the first three
		appdata.LoginTimeMillis = System.currentTimeMillis() - 4 * 3600 * 1000L;
		for (int i = 0; i < 70 && Screen.withText("休息") == null; i++) {
			Thread.sleep(500);
			main.idle();
		}
		click("休息");
		assertTrue(game.isFinishing());
	}

	@Test
	public void channelGiftStateFollowsTheServer() throws Exception {
		// A local server answers each key with its text, and the game's server URL is pointed at
		// it.
		GiftServer server = new GiftServer(0, Map.of("vip", "5", "busy", "稍后再试"));
		try {
			Uandroid.setDBValue(game, Uandroid.SERV_URL_KEY, server.getUrl());
			SdkManager.ClaimChannelGift("vip");
			// The claim is answered on another thread, so the state is still 0 right after the
			// call, and giftState polls for it.
			assertEquals(0, SdkManager.GetChannelGiftState());
			// A numeric answer becomes the state, here 5; an unknown key or a non-numeric answer
			// gives -1.
			assertEquals(5, giftState());
			SdkManager.ClaimChannelGift("unknown");
			assertEquals(-1, giftState());
			SdkManager.ClaimChannelGift("busy");
			assertEquals(-1, giftState());
		} finally {
			server.stop();
		}
	}

	/**
	 * Polls every 100 ms, up to 50 times (5 s), while the state is 0, then returns whatever it is.
	 */
	private static int giftState() throws InterruptedException {
		for (int i = 0; i < 50 && SdkManager.GetChannelGiftState() == 0; i++)
			Thread.sleep(100);
		return SdkManager.GetChannelGiftState();
	}

	@Test
	public void reportsReachAnalyticsOnlyWhenOn() {
		// Counting from the list's current size keeps events recorded during setup out of the
		// check.
		int before = MobclickAgent.Events.size();
		// With NeedReportFlag at 0 this report records nothing; once the flag is 1, the battle and
		// position reports each record one event.
		SdkManager.ReportFsPosState("6", 0, false, 0);
		SdkManager.NeedReportFlag = 1;
		SdkManager.ReportBattleState(0, 0, 1, 0, 0);
		SdkManager.ReportFsPosState("5", 0, false, 0);
		assertEquals("[remain {login=100000}, adstate {5=100000}]", MobclickAgent.Events.subList(before, MobclickAgent.Events.size()).toString());
	}

	@Test
	public void engineQueriesAnswerFromState() {
		assertEquals("baidu#0#0#0#1#0#0#1##0#0", SdkManager.GetChannelState());
		assertEquals(198, SdkManager.GetPayprice("3"));
		assertEquals("一桶宝石", SdkManager.GetPayname("3"));
		// Turning a pay code into its hw form and back gives the same code.
		assertEquals("3", SdkManager.GetPaycodeFromHwPaycode(SdkManager.GetHwPaycode("3")));

		int banner = SdkManager.ShowAdv(3, 3, 0, 11, "", 0, -1, -1, 0);
		int[] place = appdata.GetBannerPara(11);
		// half is the standard banner width divided by 6.3 and by 2, rounded up; the icon centre's
		// y is the place's fourth value minus it.
		int half = (int) Math.ceil(appdata.GetStandBannerWidth() / 6.3f / 2f);
		// For these arguments, the centre's x is 50.
		int[] center = SdkManager.GetIconCenterVect2(banner, 100, 50);
		assertEquals(50, center[0]);
		assertEquals(place[3] - half, center[1]); // anchored by its bottom edge
		assertEquals(0.5f, SdkManager.GetBannerScaleForStand(15), 0.01f);

		assertEquals(0, SdkManager.GetUserGrade());
		// This battle report lifts the user grade from 0 to 1.
		SdkManager.ReportBattleState(-1, 2, 1, 1, 0);
		assertEquals(1, SdkManager.GetUserGrade());
		SdkManager.SetUserFsState(2, 1, 1, 0);
		assertTrue(SdkManager.GetUserFsStateStr().startsWith("2#1#1#0#"));
		// Put back to zeros so the state does not carry into other tests.
		SdkManager.SetUserFsState(0, 0, 0, 0);
		// RecordData returns 1, and the saved value is read back from slot 0.
		assertEquals(1, SdkManager.RecordData("lv9"));
		assertEquals("lv9", SdkManager.GetSaveConf(0));
		assertFalse(SdkManager.GameIsExpire());
		assertFalse(SdkManager.IsDemoTest());
	}
}
