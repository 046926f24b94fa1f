/*
 * Tests appdata's static helpers: today's scores, login days, serial ids, banner places and the
 * show rules. setUp binds appdata to a fresh activity through SetContext, which loads the saved
 * scores from preferences, as the reload checks show. tearDown puts back the static flags that the
 * rules test sets.
 */
package com.umeng.commsdk.srtx.datas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class appdataTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		appdata.SetContext(activity);
	}

	@After
	public void tearDown() {
		appdata.IsInCheckdate = false;
		appdata.IsInCtrlProvice = false;
		appdata.CFsNeedIcon = false;
		appdata.InnerPreShowTime = 0;
	}

	@Test
	public void scoresOfTodayAddUpAndPersist() {
		// Scores under the same key add up: 2+2 for showtype_1 and 1 for showtype_3 give 5; the
		// showid_ entry is saved but left out of the total.
		appdata.SaveFsStatusOfToday("showtype_1", 2);
		appdata.SaveFsStatusOfToday("showtype_1", 2);
		appdata.SaveFsStatusOfToday("showtype_3", 1);
		appdata.SaveFsStatusOfToday("showid_999", 1);
		assertEquals(5, appdata.GetFsTotalScore());
		assertEquals(appdata.FsScoreOfNoShow - 5, appdata.GetDiffScoreOfNoShow());
		// Binding a new activity reloads the scores from preferences, and the total is still 5.
		appdata.SetContext(Robolectric.buildActivity(Activity.class).setup().get());
		assertEquals(5, appdata.GetFsTotalScore());
	}

	@Test
	public void scoresOfAnotherDayDoNotCount() {
		// Saved scores dated another day are dropped on load, so the 25 counts as 0 and a new
		// score starts from nothing.
		activity.getSharedPreferences("ameng_appdata", Context.MODE_PRIVATE).edit()
				.putString("fsstatus", "{\"date\":20200101,\"showtype_2\":25}").commit();
		appdata.SetContext(activity);
		assertEquals(0, appdata.GetFsTotalScore());
		appdata.SaveFsStatusOfToday("showtype_2", 5);
		assertEquals(5, appdata.GetFsTotalScore());
	}

	@Test
	public void loginDaysCountOncePerDay() {
		int first = appdata.LoginNums;
		// A second SetContext on the same day does not count another login day, and the login time
		// is about now.
		appdata.SetContext(activity);
		assertEquals(first, appdata.LoginNums);
		assertTrue(System.currentTimeMillis() - appdata.LoginTimeMillis < 60000);
	}

	@Test
	public void serialIdsAreUniqueAcrossThreads() throws Exception {
		final Set<Integer> ids = Collections.synchronizedSet(new HashSet<Integer>());
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			// Four threads take 1000 ids each; all 4000 must differ, and none may be negative.
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 1000; i++)
					ids.add(appdata.getSerialID());
			});
			threads[t].start();
		}
		for (Thread t : threads)
			t.join();
		assertEquals(4000, ids.size());
		assertTrue(Collections.min(ids) >= 0);
	}

	@Test
	public void bannerPlacesHaveForcedAndBottomAndZoomFromTheOriginal() {
		assertNotNull(appdata.GetBannerPara(5));
		assertNotNull(appdata.GetBannerPara(2));
		// Place -1 has no parameters.
		assertNull(appdata.GetBannerPara(-1));
		appdata.Interface_AddBannerPara(11, new int[] {0, 2, 0, 400, 600});
		// Size changes are taken from the first stored values, not compounded: applying 0.5 twice
		// to 600 still gives 300, where compounding would give 150.
		appdata.ModifyBannerSize(11, 0.5f);
		appdata.ModifyBannerSize(11, 0.5f);
		assertArrayEquals(new int[] {0, 2, 0, 400, 300}, appdata.GetBannerPara(11));
		// An unknown place is ignored without throwing.
		appdata.ModifyBannerSize(-1, 1f);
	}

	@Test
	public void showRules() {
		// With the last inner show just now, the call with these arguments is hidden. Setting the
		// fourth argument true, passing 3 as the second, or a last show 30 s back each lets it
		// through.
		appdata.InnerPreShowTime = System.currentTimeMillis();
		assertTrue(appdata.FsNeedHideForInterval(1, 1, -1, false, 0));
		assertFalse(appdata.FsNeedHideForInterval(1, 1, -1, true, 0));
		assertFalse(appdata.FsNeedHideForInterval(1, 3, -1, false, 0));
		appdata.InnerPreShowTime = System.currentTimeMillis() - 30000;
		assertFalse(appdata.FsNeedHideForInterval(1, 1, -1, false, 0));

		// An icon is hidden with a last argument of 12 but not 10, and CFsNeedIcon overrides that.
		assertTrue(appdata.FsNeedHideIcon(3, -1, 12));
		assertFalse(appdata.FsNeedHideIcon(3, -1, 10));
		appdata.CFsNeedIcon = true;
		assertFalse(appdata.FsNeedHideIcon(3, -1, 12));

		appdata.IsInCheckdate = true;
		// The check date alone hides nothing; with IsInCtrlProvice also on, the call hides.
		assertFalse(appdata.FsNeedHideForChecktime(0));
		appdata.IsInCtrlProvice = true;
		assertTrue(appdata.FsNeedHideForChecktime(0));

		// Counts as no reward only with an empty key, a false flag and a last argument of 2;
		// changing any one of these makes it false.
		assertTrue(appdata.IsFsOfNoReward(1, "", 0, false, 2));
		assertFalse(appdata.IsFsOfNoReward(1, "z001", 0, false, 2));
		assertFalse(appdata.IsFsOfNoReward(1, "", 0, true, 2));
		assertFalse(appdata.IsFsOfNoReward(1, "", 0, false, 0));

		assertEquals(1, appdata.GetBannerType(3, 301));
		assertEquals(2, appdata.GetBannerType(3, 12));
		assertEquals(0, appdata.GetBannerType(1, 301));
	}
}
