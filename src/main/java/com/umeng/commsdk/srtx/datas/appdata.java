package com.umeng.commsdk.srtx.datas;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.umeng.commsdk.srtx.utils.Udate;
import com.umeng.commsdk.srtx.utils.Ustr;
import com.umeng.commsdk.srtx.utils.Uview;
import com.welvolin.tools.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Settings and state of the ad and "no-ads points" layer; the persisted part lives in the main Activity's preferences. */
public class appdata {
	private static final String TAG = "appdata";
	/**
	 * Null until SetContext. The methods that touch preferences check it first and otherwise keep
	 * to memory or defaults.
	 */
	private static Activity MainActivity = null;
	/**
	 * Starts at 0, so the first getSerialID is 1; AtomicInteger keeps ids distinct across threads.
	 */
	private static final AtomicInteger SerialID = new AtomicInteger(0);
	/**
	 * Both maps are only touched inside synchronized methods, under the class lock.
	 */
	private static final HashMap<Integer, int[]> BannerParaMap = new HashMap<Integer, int[]>();
	/**
	 * Width as last given to Interface_AddBannerPara. ModifyBannerSize scales from it, so repeated
	 * calls do not compound: 640 × 0.5 twice stays 320.
	 */
	private static final HashMap<Integer, Integer> BannerSrcWidthMap = new HashMap<Integer, Integer>();
	/**
	 * Loaded lazily from "fsstatus"; SetContext clears it so the next read reloads.
	 */
	private static JSONObject StatusOfToday = null;

	// channel, game and ad settings (SdkManager.InitGloblParaBeforeInitFsSdk fills most of them)
	public static String Channelid = "";
	public static String PayChannelid = "";
	public static String BusChannelid = "";
	public static String ChannelPackageCode = "";
	public static String ChannelOfNativePriorVideo = "";
	public static String[] NouseTFsChannel = {"", ""};
	public static String CtrlProviceList = "";
	public static String RepeatedThirdFsList = "";
	public static String GameCode = "";
	public static String GameShortname = "";
	public static String GameDesc = "";
	public static String[] Fskey = new String[4];
	public static int SupportFsMode = 0;
	public static int SupportFsMode_Src = 0;
	public static int SupportPayMode = 0;
	public static int StrongCheckType = 0;
	public static int CanMidBatttleNum = 0;
	public static int CheckfinishDateno = 0;
	public static boolean IsInCheckdate = false;
	public static boolean IsInCtrlProvice = false;
	public static boolean HaveAuthored = false;
	public static boolean NeedRealtimeServer = false;
	public static boolean CFsHaveNative = false;
	public static boolean CFsNeedIcon = false;
	public static int BannerTurnmodeTopBgid = 0;
	public static float BannerTurnmodeTopYScale = 1f;
	/** Two-digit show rates of the five native slots; any other length means no exclusion. */
	public static String RateOfNativeBanner = "";
	public static String RateOfNativeInner = "";
	/** {301 shows, 401 shows} at most; balancing is on while the second is above 0. */
	public static int[] HiteRateBalaceMaxShowNum = {0, 0};
	/** Ad slot codes per show index: 0 splash, 1 interstitial, 2 video, 3 banner, 4 native banner, 5 icon. */
	@SuppressWarnings("unchecked")
	public static List<String>[] FsShowidxOrder = new List[] {
			Arrays.asList("000"), Arrays.asList("000", "040"), Arrays.asList("020"),
			Arrays.asList("030", "040"), Arrays.asList("041"), Arrays.asList("042")};
	/** Points one finished ad earns, by score type (the link type, else the show type). */
	private static final int[] ScoreOfShowtype = {0, 2, 5, 1};
	/**
	 * Once today's points reach this, CheckUserFsFreetype raises the user to free type 1.
	 */
	public static int FsScoreOfNoShow = 30;
	private static final long InnerIntervalMillis = 30000;
	/**
	 * Counted from LoginTimeMillis, which is class-load time until SetContext resets it.
	 */
	private static final long IconDelayMillis = 60000;

	// state
	public static long LoginTimeMillis = System.currentTimeMillis();
	public static int LoginNums = 0;
	public static int TotalGameSeconds = 0;
	public static int HaveFinishedLevelNum = 0;
	/**
	 * 0 means no interstitial yet, so the first one is never held back by the interval.
	 */
	public static long InnerPreShowTime = 0;
	public static int CurMainActivityGroupserialid = -1;
	public static int Mid_Succ_Showtype = -1;
	public static int FsSuccTimes = 0;
	public static int FsCloseTimes = 0;
	public static int UserFsBilltype = 0;
	public static int UserAmusetype = 0;
	public static int UserFsFreetype = 0;
	public static int UserConsumetype = 0;

	/** Starts the session: keeps the Activity, counts login days, loads what was saved. */
	public static void SetContext(Activity activity) {
		// Must be set first, because prefs() reads through it.
		MainActivity = activity;
		LoginTimeMillis = System.currentTimeMillis();
		SharedPreferences sp = prefs();
		int today = Udate.Todayno();
		LoginNums = sp.getInt("loginnums", 0);
		// Counts a login day at most once per calendar day; a second start on the same day keeps
		// LoginNums as loaded.
		if (sp.getInt("logindate", 0) != today) {
			LoginNums++;
			sp.edit().putInt("logindate", today).putInt("loginnums", LoginNums).apply();
		}
		TotalGameSeconds = sp.getInt("gameseconds", 0);
		HaveFinishedLevelNum = sp.getInt("levelnum", 0);
		StatusOfToday = null;
		int w = Uview.getScreenWidth(activity), h = Uview.getScreenHeight(activity);
		// Default places: 5 is centred at the top and 2 is centred on the bottom edge, both at the
		// standard width. On a 1080 px wide screen both have x = 540.
		Interface_AddBannerPara(5, new int[] {1, 0, w / 2, 0, GetStandBannerWidth()});
		Interface_AddBannerPara(2, new int[] {1, 2, w / 2, h, GetStandBannerWidth()});
	}

	public static Activity getmainActivity() {
		return MainActivity;
	}

	public static String getchannelid() {
		// Null reads as empty.
		return Channelid == null ? "" : Channelid;
	}

	public static int getSerialID() {
		return SerialID.incrementAndGet();
	}

	private static SharedPreferences prefs() {
		return MainActivity.getSharedPreferences("ameng_appdata", Context.MODE_PRIVATE);
	}

	public static void ShowLog(int level, String msg, boolean flag) {
		// Levels 8 and up are logged as DEBUG, lower ones as WARN.
		Log.println(level >= 8 ? Log.DEBUG : Log.WARN, TAG, msg);
	}

	public static boolean IsSupportFs() {
		return SupportFsMode > 0;
	}

	public static int GetFsSupportType() {
		return IsSupportFs() ? SupportFsMode : 0;
	}

	/** A 320 dp banner, no wider than the screen. */
	public static int GetStandBannerWidth() {
		// Without an Activity there is no density, so 640 px is the fallback.
		if (MainActivity == null)
			return 640;
		// 320 dp at density 3.0 is 960 px, cut to 720 on a 720 px wide screen.
		return Math.min(Uview.getViewpix(MainActivity, 320), Uview.getScreenWidth(MainActivity));
	}

	public static synchronized void Interface_AddBannerPara(int placeid, int[] para) {
		// Stored as a copy, so later changes to the caller's array do not move the place; para
		// needs at least 5 entries.
		BannerParaMap.put(placeid, para.clone());
		BannerSrcWidthMap.put(placeid, para[4]);
	}

	public static synchronized int[] GetBannerPara(int placeid) {
		// Returns the stored array itself, so a caller's change to it changes the place. Null for
		// an unknown place.
		return BannerParaMap.get(placeid);
	}

	/** Width of the place as first given times zoomrate; unknown places are left alone. */
	public static synchronized void ModifyBannerSize(int placeid, float zoomrate) {
		int[] para = BannerParaMap.get(placeid);
		if (para != null)
			para[4] = Math.round(BannerSrcWidthMap.get(placeid) * zoomrate);
	}

	/** 0 normal banner, 1 native banner, 2 icon, from the units digit of bannermode; 0 for other show types. */
	public static int GetBannerType(int showtype, int bannermode) {
		// Show types below 3 are never banners.
		if (showtype < 3)
			return 0;
		// Units digit of bannermode: 301 gives 1, 402 gives 2, and 303 gives 3, which falls to 0.
		int d = Ustr.GetNum(bannermode, 3, 1);
		return d <= 2 ? d : 0;
	}

	public static int GetHitRateNativeIdx(int bannermode) {
		// Only 301 and 401 have a slot in HiteRateBalaceMaxShowNum (index 0 and 1); every other
		// mode gives -1.
		return bannermode == 301 ? 0 : (bannermode == 401 ? 1 : -1);
	}

	public static boolean IsHitRateShowid(int bannermode) {
		// The length check keeps index 1 in range if the array is replaced with a shorter one.
		return HiteRateBalaceMaxShowNum.length > 1 && HiteRateBalaceMaxShowNum[1] > 0 && GetBannerType(3, bannermode) == 1;
	}

	public static boolean CanShowIconOftime() {
		return System.currentTimeMillis() - LoginTimeMillis >= IconDelayMillis;
	}

	/** Link ("mid") ads only after CanMidBatttleNum finished battles. */
	public static boolean CanUseMidFs() {
		// With CanMidBatttleNum at its default 0, link ads are allowed from the start.
		return HaveFinishedLevelNum >= CanMidBatttleNum;
	}

	/** A user who met today's no-ads target is at least free type 1. */
	public static void CheckUserFsFreetype() {
		// Only raises the type; a higher free type is kept.
		if (UserFsFreetype < 1 && GetDiffScoreOfNoShow() <= 0)
			UserFsFreetype = 1;
	}

	/** Types 0 and 1 stay; a higher type gives a random type from 1 to it. */
	public static int GetUserFreetypeOfRandom(int freetype) {
		if (freetype < 2)
			return freetype;
		// Math.random() is below 1, so freetype 3 gives 1, 2 or 3 with equal odds.
		return 1 + (int) (Math.random() * freetype);
	}

	/** A demo build shows no ads. */
	public static boolean FsNeedHideForTest(int showid, int bannermode) {
		return SdkManager.IsDemoTest();
	}

	/** Controlled provinces see no ads during the check period. */
	public static boolean FsNeedHideForChecktime(int bannermode) {
		return IsInCheckdate && IsInCtrlProvice;
	}

	/** Native modes need a native ad. */
	public static boolean FsNeedHideForHitrate(int bannermode) {
		return GetHitRateNativeIdx(bannermode) >= 0 && !CFsHaveNative;
	}

	public static boolean FsNeedHideIcon(int showtype, int linktype, int bannermode) {
		// Hides only icons (units digit 2) on show type 3, and only while CFsNeedIcon is false.
		return showtype == 3 && GetBannerType(3, bannermode) == 2 && !CFsNeedIcon;
	}

	/** Interstitials keep InnerIntervalMillis apart. */
	public static boolean FsNeedHideForInterval(int showid, int showtype, int linktype, boolean isonlycache, int bannermode) {
		// Requests with isonlycache are never held back. The last show time is read here, not
		// updated.
		return showtype == 1 && !isonlycache && System.currentTimeMillis() - InnerPreShowTime < InnerIntervalMillis;
	}

	public static boolean IsCtrlGrade(int grade) {
		return HaveFinishedLevelNum >= grade;
	}

	/** The first digit of a slot code ("040" gives 0); -1 for no slot. */
	public static int GetFsType(int showidx) {
		// Integer division: 40 gives 0, 120 gives 1, 230 gives 2.
		return showidx < 0 ? -1 : showidx / 100;
	}

	/** A shown ad that carries no reward code earns points. */
	public static boolean IsFsOfNoReward(int showid, String rewardcode, int bannermode, boolean isonlycache, int showtype) {
		// A score type worth 0 points (type 0 or out of range) never counts.
		return !isonlycache && Ustr.IsEmpty(rewardcode) && GetAddedScore(showtype) > 0;
	}

	public static int GetAddedScore(int showtype) {
		// Out-of-range types earn 0 instead of throwing: 3 gives 1, 7 gives 0.
		return showtype >= 0 && showtype < ScoreOfShowtype.length ? ScoreOfShowtype[showtype] : 0;
	}

	private static JSONObject StatusOfToday() {
		int today = Udate.Todayno();
		// Loaded once from preferences; unreadable JSON starts empty instead of failing.
		if (StatusOfToday == null) {
			String saved = MainActivity == null ? null : prefs().getString("fsstatus", null);
			try {
				StatusOfToday = saved == null ? new JSONObject() : new JSONObject(saved);
			} catch (JSONException e) {
				StatusOfToday = new JSONObject();
			}
		}
		// A missing date reads as 0, so empty or older data is replaced by a fresh object for
		// today.
		if (StatusOfToday.optInt("date") != today) {
			StatusOfToday = new JSONObject();
			try {
				StatusOfToday.put("date", today);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return StatusOfToday;
	}

	/** Adds n to today's count under key; the counts start again each day. */
	public static synchronized void SaveFsStatusOfToday(String key, int n) {
		JSONObject status = StatusOfToday();
		try {
			// Missing keys count from 0: adding 2 to nothing stores 2.
			status.put(key, status.optInt(key) + n);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Without an Activity, the count lives in memory only.
		if (MainActivity != null)
			prefs().edit().putString("fsstatus", status.toString()).apply();
	}

	/** Today's points over every score type. */
	public static synchronized int GetFsTotalScore() {
		JSONObject status = StatusOfToday();
		int total = 0;
		// Sums the keys showtype_0 to showtype_5 and ignores the rest, date included. Scores of 2,
		// 5 and 1 give 8.
		for (int t = 0; t < 6; t++)
			total += status.optInt("showtype_" + t);
		return total;
	}

	public static int GetDiffScoreOfNoShow() {
		// Zero or negative once today's points reach FsScoreOfNoShow: 30 − 32 = −2.
		return FsScoreOfNoShow - GetFsTotalScore();
	}

	public static synchronized void SaveTotalGameSeconds(int add) {
		TotalGameSeconds += add;
		if (MainActivity != null)
			prefs().edit().putInt("gameseconds", TotalGameSeconds).apply();
	}

	/** Counts one more finished battle (fight games set the count themselves), then saves it. */
	public static synchronized void SaveHaveFinishedLevelnum() {
		// Game codes containing "fight" or "rontLine" are not counted here, only saved.
		if (GameCode.indexOf("fight") < 0 && GameCode.indexOf("rontLine") < 0)
			HaveFinishedLevelNum++;
		if (MainActivity != null)
			prefs().edit().putInt("levelnum", HaveFinishedLevelNum).apply();
	}

	public static void SetUserFsState(int billtype, int amusetype, int freetype, int consumetype) {
		UserFsBilltype = billtype;
		UserAmusetype = amusetype;
		UserFsFreetype = freetype;
		UserConsumetype = consumetype;
	}

	/** Keeps the engine's saved data ("sd"); 1 when stored. */
	public static int RecordData(String value) {
		if (MainActivity == null)
			return 0;
		// commit rather than apply, so the write finishes before returning and its result decides
		// 1 or 0.
		return prefs().edit().putString("base_sd", value).commit() ? 1 : 0;
	}

	public static String GetAppbaseStr(String key, String def) {
		// Keys carry the "base_" prefix, so GetAppbaseStr("sd", ...) reads what RecordData wrote.
		return MainActivity == null ? def : prefs().getString("base_" + key, def);
	}
}
