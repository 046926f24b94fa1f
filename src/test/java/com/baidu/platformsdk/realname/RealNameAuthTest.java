/*
 * Drives the real-name check around SDK login under Robolectric. Each test sets the server's
 * real-name config, initialises the SDK, stores an account and logs in, then plays the auth page
 * by calling its JavaScript bridge directly. login() builds the container activity the SDK asked
 * for from the recorded intent, and idle() runs the main looper forward so dialogs, toasts and
 * callbacks settle before the asserts. The login callback's code lands in the shared field code,
 * where null means the game has not been answered yet. setUp and tearDown clear the stored account
 * and switch the config off, because both live outside the test instance.
 */
package com.baidu.platformsdk.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platformsdk.common.AppInfo;
import com.baidu.platformsdk.login.account.LoginSession;
import com.baidu.platformsdk.login.account.UserAccount;
import com.baidu.platformsdk.login.realname.bean.AuthResponse;
import com.baidu.platformsdk.network.NetworkApi;
import com.elnenor.stickvar.g.baidu.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RealNameAuthTest {
    /**
     * Toast text expected when a failed or abandoned check ends in logout.
     */
    private static final String FAIL_TOAST = "实名认证失败，退出登录";

    private Application app;
    /**
     * Last code passed to the login callback; login() sets it to null first, so null means no
     * answer yet.
     */
    private Integer code;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Drops any account a former test left stored, before the SDK is initialised.
        AppInfo.getInstance().updateAccount(app, null);
        // Default for most tests: the check is on, and failing it does not log the user out.
        config(true, false);
    }

    @After
    public void tearDown() {
        // The real-name config is static in NetworkApi, so it is switched off here to keep it from
        // reaching the next test.
        NetworkApi.setRealNameConfig(false, false, false);
    }

    /** The platform server's real-name settings for the app, taken in by the game's init. */
    private void config(boolean authOpen, boolean logoutOnAuthFail) {
        // Only the first and last flags vary between tests; the middle one is always true here.
        NetworkApi.setRealNameConfig(authOpen, true, logoutOnAuthFail);
        init(BDGameSDKSetting.SDKMode.ONLINE);
    }

    private void init(BDGameSDKSetting.SDKMode mode) {
        BDGameSDKSetting setting = new BDGameSDKSetting();
        setting.setMode(mode);
        // A throwaway activity serves as init's context, and the callback ignores init's result;
        // idling afterwards lets any work that init posted run before the test goes on.
        BDGameSDK.init(Robolectric.buildActivity(Activity.class).setup().get(), setting, (c, m, d) -> { });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only bduss and authStatus vary; the tests treat an authStatus of 1 as already verified and 0
     * as not.
     */
    private void store(String bduss, int authStatus) {
        UserAccount account = new UserAccount();
        account.setUserId("10086");
        account.setUserName("tester");
        account.setAccessToken("token-10086");
        account.setBduss(bduss);
        account.setAuthStatus(authStatus);
        LoginSession session = new LoginSession();
        session.setAccountId("10086");
        session.setAutoLoginSign("sign-10086");
        account.setLoginSession(session);
        // Saved, so the SDK's login can find this account.
        account.save(app);
    }

    /** The game logs in through the SDK; the started host runs until the login (and the check) settle. */
    private BDContainerActivity login() {
        code = null;
        BDGameSDK.login((c, m, d) -> code = c);
        // The SDK only asks for the container activity and Robolectric does not start it, so the
        // test builds it from the recorded intent and runs it up to resumed.
        Intent intent = shadowOf(app).getNextStartedActivity();
        BDContainerActivity host = Robolectric.buildActivity(BDContainerActivity.class, intent).setup().get();
        idle();
        return host;
    }

    private static void idle() {
        // Advances the fake clock by six seconds, running every main-looper task due in that span,
        // so delayed dialogs and posted results have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    private static Dialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one, so it only counts while it is showing.
        return d != null && d.isShowing() ? d : null;
    }

    private static WebView page() {
        Dialog d = shown();
        // The auth page is the WebView with id webView in the showing dialog; the result is null
        // when no dialog is up.
        return d == null ? null : (WebView) d.findViewById(R.id.webView);
    }

    /** Plays the auth page's part: its JS calls the bridge. */
    private static void pageResult(String json) {
        ((AuthH5Dialog.JsBridge) shadowOf(page()).getJavascriptInterface("BaiDuMobileGameJsBridge"))
                .onRealNameAuthResult(json);
    }

    private static JSONObject param(WebView page) throws Exception {
        String url = shadowOf(page).getLastLoadedUrl();
        // The page is loaded with a single query parameter, param, after the auth page address.
        assertTrue(url, url.startsWith(NetworkApi.AUTH_PAGE + "?param="));
        // The value is URL-encoded Base64 of UTF-8 JSON, so it is URL-decoded, then Base64-decoded
        // without line wraps, then parsed.
        String encoded = URLDecoder.decode(url.substring(url.indexOf('=') + 1), "UTF-8");
        return new JSONObject(new String(Base64.decode(encoded, Base64.NO_WRAP), "UTF-8"));
    }

    @Test
    public void loginEndsAtOnceWhenRealNameIsOffOrForAGuest() {
        config(false, false);
        store("bduss-1", 0);
        login();
        // With the check off, login answers 0 at once and no page opens.
        assertEquals(Integer.valueOf(0), code);
        assertNull(page());

        // The check is now on, but the user takes the guest button in the login dialog; a guest is
        // answered with 0 and never sees the page.
        NetworkApi.setRealNameConfig(true, true, false);
        app.getSharedPreferences("bdp_local_prefs", 0).edit().clear().commit();
        init(BDGameSDKSetting.SDKMode.WEAK_LINE);
        login();
        shown().findViewById(R.id.sapi_third_guest).performClick();
        idle();
        assertTrue(AppInfo.getInstance().getAccount().isGuest());
        assertEquals(Integer.valueOf(0), code);
        assertNull(page());
    }

    @Test
    public void unverifiedUserIsVerifiedOnThePageAndLoggedIn() throws Exception {
        store("bduss-1", 0);
        login();
        // Login leaves the game unanswered while the page is open; the param carries the user id,
        // the bduss, and from 0 for a check made at login.
        assertNull("the game waits for the check", code);
        JSONObject param = param(page());
        assertEquals("10086", param.getString("bdUid"));
        assertEquals("bduss-1", param.getString("bdUss"));
        assertEquals("0", param.getString("from"));
        // shouldOverrideUrlLoading returning false means the WebView loads the https form of the
        // page itself.
        assertFalse("an https link opens in the page",
                shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), NetworkApi.AUTH_PAGE.replace("http:", "https:")));

        // ResultCode 0 with AuthStatus 1 passes the check: the game gets 0, TipContent is shown as
        // a toast, the account is marked verified and the dialog closes.
        pageResult("{\"ResultCode\":\"0\",\"AuthStatus\":\"1\",\"AuthFlag\":\"0\",\"TipContent\":\"实名认证成功\"}");
        idle();
        assertEquals(Integer.valueOf(0), code);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AppInfo.getInstance().getAccount().isVerified());
        assertNull(page());
    }

    @Test
    public void closingThePageLogsOutOnlyWhenConfiguredTo() {
        config(true, true);
        store("bduss-1", 0);
        login();
        // With logout-on-fail set, the close button shows the failure toast, answers -1001, logs
        // out and deletes the stored account.
        shown().findViewById(R.id.imgClose).performClick();
        idle();
        assertEquals(FAIL_TOAST, ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(-1001), code);
        assertFalse(BDGameSDK.isLogined());
        assertNull(UserAccount.load(app));
        assertNull(page());

        config(true, false);
        // Cleared so the assert below sees no toast at all, rather than the one from the first
        // half.
        ShadowToast.reset();
        store("bduss-1", 0);
        login();
        // Without that setting, backing out of the page lets login finish with 0 and no toast.
        shown().onBackPressed();
        idle();
        assertEquals(Integer.valueOf(0), code);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(page());
    }

    @Test
    public void verifiedUserPassesAndAnOptionalCheckLeftUndoneReportsTwo() throws Exception {
        store("bduss-1", 1);
        BDContainerActivity host = login();
        assertEquals(Integer.valueOf(0), code);
        assertNull(page());

        // Marking the logged-in account unverified again is what makes the presenter open the
        // page; startOptional sends from as 1, where login sent 0.
        AppInfo.getInstance().getAccount().setAuthStatus(0);
        final Object[] result = new Object[3];
        // The three callback values are caught in an array, because a lambda can only write
        // through an effectively final local.
        new RealNameAuthPresenter(host, (keep, c, msg) -> {
            result[0] = keep;
            result[1] = c;
            result[2] = msg;
        }).startOptional();
        idle();
        assertEquals("1", param(page()).getString("from"));
        // AuthStatus 0 with AuthFlag 1 leaves the check undone: the listener gets true for keeping
        // the user, code 2 and the page's Message.
        pageResult("{\"ResultCode\":\"0\",\"AuthStatus\":\"0\",\"AuthFlag\":\"1\",\"Message\":\"未完成实名认证\"}");
        idle();
        assertEquals(true, result[0]);
        assertEquals(2, result[1]);
        assertEquals("未完成实名认证", result[2]);
    }

    @Test
    public void authPageOpensWhenNoUserIsLoggedInAnyMore() {
        store("bduss-1", 1);
        BDContainerActivity host = login();
        // With no account logged in, the dialog loads the bare page address without a param query.
        AppInfo.getInstance().updateAccount(app, null);
        host.show(new AuthH5Dialog(host, NetworkApi.AUTH_PAGE, "token-10086", "1", new AuthH5Dialog.AuthResultListener() {
            @Override public void onCancel() { }
            @Override public void onSuccess(AuthResponse response) { }
        }), null);
        assertEquals(NetworkApi.AUTH_PAGE, shadowOf(page()).getLastLoadedUrl());
    }

    @Test
    public void storedAccountWithoutBdussIsLoggedInAgain() {
        init(BDGameSDKSetting.SDKMode.WEAK_LINE);
        store(null, 0);
        // A stored account with a null bduss and status 0 is not used for automatic login and is
        // deleted, so the guest button has to finish login instead.
        login();
        assertNull("no automatic login", code);
        assertNull(UserAccount.load(app));
        shown().findViewById(R.id.sapi_third_guest).performClick();
        idle();
        assertEquals(Integer.valueOf(0), code);
    }

    @Test
    public void pageResultsCountOnlyWithResultCodeZeroAndFromAnyThread() throws Exception {
        store("bduss-1", 0);
        login();
        // Any ResultCode other than 0 is ignored: the game is not answered and the page stays
        // open.
        pageResult("{\"ResultCode\":\"1\"}");
        idle();
        assertNull(code);
        assertNotNull(page());

        final WebView page = page();
        // Here the bridge is called from a new thread with a passing result.
        Thread bridge = new Thread(() -> ((AuthH5Dialog.JsBridge) shadowOf(page)
                .getJavascriptInterface("BaiDuMobileGameJsBridge"))
                .onRealNameAuthResult("{\"ResultCode\":\"0\",\"AuthStatus\":\"1\",\"AuthFlag\":\"0\"}"));
        bridge.start();
        bridge.join();
        // The result is not acted on in the calling thread; it reaches the game only after the
        // main looper runs.
        assertNull("handed to the main thread", code);
        idle();
        assertEquals(Integer.valueOf(0), code);
    }

    @Test
    public void storedAccountIsKeptWhenItCanPassTheCheck() {
        UserAccount account = new UserAccount();
        account.setBduss("bduss-1");
        // With the check on, a stored account is kept when it has a bduss or is verified; with the
        // check off, one with neither is kept too. The remaining case is the one
        // storedAccountWithoutBdussIsLoggedInAgain sees deleted.
        assertTrue(RealNameHelper.handleRealNameAuth(app, account));
        account.setBduss(null);
        account.setAuthStatus(1);
        assertTrue(RealNameHelper.handleRealNameAuth(app, account));
        account.setAuthStatus(0);
        config(false, false);
        assertTrue(RealNameHelper.handleRealNameAuth(app, account));
    }
}
