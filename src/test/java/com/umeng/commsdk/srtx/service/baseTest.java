/*
 * Robolectric tests of the base service's static helpers and its banner and ad display, run
 * against a live Activity. Each test starts with appdata pointed at that activity, HaveAuthored
 * true and SupportFsMode 4. tearDown puts back the three appdata fields the tests change, because
 * appdata holds static state that outlives a single test. One CBLisenter records each callback's
 * name in ends, so a test can check how many outcomes there were and in what order by comparing
 * one string. Banner tests idle the main looper after showing or clicking, so work posted to the
 * main thread runs before anything is asserted.
 */
package com.umeng.commsdk.srtx.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.commsdk.srtx.datas.appdata;
import com.umeng.commsdk.srtx.inter.CBLisenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class baseTest {
	/**
	 * JUnit creates a new test instance for each test, so this list starts empty every time.
	 */
	private final List<String> ends = new ArrayList<>();
	private final CBLisenter listener = new CBLisenter() {
		@Override public void onComplete() { ends.add("complete"); }
		@Override public void onError() { ends.add("error"); }
		@Override public void onUnComplete() { ends.add("uncomplete"); }
	};
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		appdata.SetContext(activity);
		appdata.HaveAuthored = true;
		appdata.SupportFsMode = 4;
	}

	/**
	 * setUp never sets these fields, so without this reset a later test would inherit the check
	 * period, the banner rates or the bill type.
	 */
	@After
	public void tearDown() {
		appdata.IsInCheckdate = false;
		appdata.RateOfNativeBanner = "";
		appdata.UserFsBilltype = 0;
	}

	@Test
	public void payCodeTypeByFirstLetter() {
		// The test expects these results: a code starting with f gives 1, Z gives 0, g gives 2 and
		// an empty code gives -1.
		assertEquals(1, base.GetFsPaycodeType("f99920"));
		assertEquals(0, base.GetFsPaycodeType("Z1"));
		assertEquals(2, base.GetFsPaycodeType("gem1"));
		assertEquals(-1, base.GetFsPaycodeType(""));
	}

	@Test
	public void excludedSlotsFollowCheckPeriodHitRateAndRates() {
		appdata.IsInCheckdate = true;
		// The expected lists are three-digit slot ids joined by '#'. During the check period, a
		// second argument of 2 gives no exclusions at all.
		assertEquals("043#143#243#040#140#240#042#142#242", base.GetExcludeShowidxlist(3, 0));
		assertEquals("", base.GetExcludeShowidxlist(3, 2));
		assertEquals("041#141#241#000#100#200", base.GetExcludeShowidxlist(1, 0));
		appdata.IsInCheckdate = false;
		assertEquals("040#140#041#141#043#143#243", base.GetExcludeShowidxlist(3, 401));
		appdata.RateOfNativeBanner = "0102020202";
		// The expected string starts with '#', and the test compares the whole value, leading
		// separator included.
		assertEquals("#040#140#240", base.GetExcludeShowidxlist(3, 0));
	}

	/**
	 * A negative group id means no banner was shown, so this returns null. Otherwise it takes the
	 * content view's last child as the banner just added.
	 */
	private ViewGroup noAdBanner(String billcode) {
		int gid = base.ShowNFsBanner(appdata.getSerialID(), activity, 2, 0, billcode, listener);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		return gid < 0 ? null : (ViewGroup) content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void noAdBannerTakesTwoGroupsAndDropsVideoOnlyAndTipOnlyCodes() {
		// Bill codes are '#'-separated groups with '|'-separated fields. The test expects four
		// children: the texts of the first two groups at index 1 and 2, and a button at index 3.
		// The third group is not shown.
		ViewGroup banner = noAdBanner("z001|0|0|免费领|0#gem1|0|2|购买|0#z003|0|0|第三组|0");
		assertEquals(4, banner.getChildCount());
		assertEquals("免费领", ((TextView) banner.getChildAt(1)).getText().toString());
		assertEquals("购买", ((TextView) banner.getChildAt(2)).getText().toString());
		((Button) banner.getChildAt(3)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[complete]", ends.toString());
		assertEquals(4, banner.getChildCount()); // a purchase code leaves the banner up

		// A code offering only a video and a code that is only a tip both show nothing, and each
		// reports one error.
		assertEquals(null, noAdBanner("f001|0|1|看视频|0"));
		assertEquals(null, noAdBanner("-1|0|0|只是提示|0"));
		assertEquals("[complete, error, error]", ends.toString());
	}

	/**
	 * java.util.Timer names its threads "Timer-" plus a number by default. Comparing against the
	 * threads that existed before means only timers started by this test are counted.
	 */
	private static boolean closeTimerRuns(Set<Thread> before) {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Timer-") && !before.contains(t))
				return true;
		return false;
	}

	@Test
	public void noAdBannerWithOnlyAPurchaseCodeClosesItselfAndItsTimerEnds() throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ViewGroup banner = noAdBanner("gem1|0|2|购买|0");
		// This polls at most 50 times, 20 ms apart (about one second), idling the looper so posted
		// removals run. It stops early once the banner is empty and no new timer is left.
		for (int i = 0; i < 50 && (banner.getChildCount() > 0 || closeTimerRuns(before)); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, banner.getChildCount());
		assertFalse(closeTimerRuns(before));
	}

	@Test
	public void billedUserSeesOnlyAdsWithARewardCode() {
		appdata.UserFsBilltype = 2;
		// With bill type 2, even a reward code is refused. With bill type 1, an empty code is
		// refused and a reward code succeeds. Only the two refusals have reported an error by the
		// time of the final assertion.
		assertEquals(-1, base.ShowView(-1, false, appdata.getSerialID(), 7, 2, 1, null, -1, "z001|0|0|奖励|0", -1, listener, -1, -1, 0));
		appdata.UserFsBilltype = 1;
		assertEquals(-1, base.ShowView(-1, false, appdata.getSerialID(), 7, 2, 1, null, -1, "", -1, listener, -1, -1, 0));
		assertTrue(base.ShowView(-1, false, appdata.getSerialID(), 7, 2, 1, null, -1, "z001|0|0|奖励|0", -1, listener, -1, -1, 0) > 0);
		assertEquals("[error, error]", ends.toString());
	}
}
