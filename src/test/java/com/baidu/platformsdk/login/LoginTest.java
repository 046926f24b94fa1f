/*
 * Robolectric tests that drive the SDK's login flow the way a game would: a game activity calls
 * init and login, the container activity is built from the intent the SDK starts, and the dialog
 * it shows is inspected through ShadowDialog. The login callback stores its result code in a
 * field, where 0 means success and -1002 means a cancel or failure. The main looper is advanced by
 * hand, so timed steps such as the 600 ms guest delay and the 3 s auto login are checked just
 * before and just after they fire. Static LoginUtils switches pick which dialog appears and are
 * reset after each test. Accounts go through UserAccount storage and shared preferences, and
 * NetworkApi.setAccountState sets the account state that the server side reports.
 */
package com.baidu.platformsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.platform.storage.LocalPrefs;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.LoginManager;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.common.AppInfo;
import com.baidu.platformsdk.login.account.LoginSession;
import com.baidu.platformsdk.login.account.UserAccount;
import com.baidu.platformsdk.network.NetworkApi;
import com.elnenor.stickvar.g.baidu.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Shared by every helper; shadowOf(app) records the activities the SDK starts, so
     * getNextStartedActivity can hand the next intent to Robolectric.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Last code passed to the login callback; null means the callback has not fired yet, which
     * several tests assert to prove that nothing answered.
     */
    private Integer code;
    /**
     * Container activity built by the latest openHost; tests check isFinishing on it after a
     * success or a cancel.
     */
    private BDContainerActivity host;

    @After
    public void tearDown() {
        // These switches are static, so a test that turns one off would otherwise leak its dialog
        // choice into the tests after it.
        LoginUtils.nativeLoginEnabled = true;
        LoginUtils.thirdPartyLoginEnabled = true;
    }

    /** The game's start: init, then login; returns the login dialog the SDK shows. */
    private Dialog login(BDGameSDKSetting.SDKMode mode) {
        // A fresh game activity on each call lets a test log in more than once, as the third-party
        // and logout tests do.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BDGameSDKSetting setting = new BDGameSDKSetting();
        setting.setMode(mode);
        // The init callback is ignored; only the login callback feeds the code field.
        BDGameSDK.init(game, setting, (c, m, d) -> { });
        // Each answer overwrites code, so a test that logs in again resets code to null before it
        // asserts on a later answer.
        BDGameSDK.login((c, m, d) -> code = c);
        return openHost();
    }

    private Dialog openHost() {
        // Consumes the intent the SDK just started; the network test relies on the same call
        // returning null when nothing was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        host = Robolectric.buildActivity(BDContainerActivity.class, intent).setup().get();
        // Runs the tasks the host posted during setup, so the login dialog is already shown when
        // getLatestDialog reads it.
        idle(0);
        return ShadowDialog.getLatestDialog();
    }

    private static void idle(long ms) {
        // idleFor moves the paused main looper's clock forward and runs only the tasks due in that
        // window; for example idle(500) then idle(100) crosses a 600 ms delay exactly on the
        // second call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static View view(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    private static void click(Dialog dialog, int id) {
        // performClick returns false when the view has no click listener, so a button that does
        // nothing fails here instead of letting the test pass silently.
        assertTrue(view(dialog, id).performClick());
        idle(0);
    }

    private void smsLogin(Dialog dialog, String phone, String checkCode) {
        ((EditText) view(dialog, R.id.phone)).setText(phone);
        // The code must be requested before the login click, matching the order the SMS view
        // expects.
        click(dialog, R.id.sapi_sms_send);
        ((EditText) view(dialog, R.id.check_code)).setText(checkCode);
        click(dialog, R.id.sapi_sms_login);
    }

    private void webLogin(Dialog dialog, int button, String account, String password) {
        click(dialog, button);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Checks that the button opened the web login activity before that activity is built from
        // the intent.
        assertEquals(SapiWebActivityNew.class.getName(), intent.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(SapiWebActivityNew.class, intent).setup().get();
        ViewGroup form = (ViewGroup) web.findViewById(android.R.id.content);
        // The form is found by position: fields 0 and 1 are the account and password and child 3
        // is the submit button, so any change to the layout order breaks this helper.
        ViewGroup fields = (ViewGroup) form.getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText(account);
        ((EditText) fields.getChildAt(1)).setText(password);
        fields.getChildAt(3).performClick();
        idle(0);
    }

    /**
     * Saves an account with a login session straight to storage, as an earlier login would have.
     * The names come from the uid, so "1001" gives "name1001" and "shown1001", which the
     * auto-login and ban tests read back.
     */
    private void storeAccount(String uid, boolean guest) {
        UserAccount account = new UserAccount();
        account.setUserId(uid);
        account.setUserName("name" + uid);
        account.setDisplayName("shown" + uid);
        account.setGuest(guest);
        LoginSession session = new LoginSession();
        session.setAccountId(uid);
        session.setAutoLoginSign("sign" + uid);
        account.setLoginSession(session);
        account.save(app);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    // Login dialog

    @Test
    public void smsLoginWithWellFormedPhoneAndCodeLogsIn() {
        Dialog dialog = login(BDGameSDKSetting.SDKMode.WEAK_LINE);
        // In WEAK_LINE mode with nothing stored, the first dialog is the SMS login view.
        assertNotNull(view(dialog, R.id.sms_login_view));
        smsLogin(dialog, "13800138000", "123456");
        assertEquals(Integer.valueOf(0), code);
        assertTrue(BDGameSDK.isLogined());
        UserAccount stored = UserAccount.load(app);
        assertEquals("13800138000", stored.getUserName());
        assertFalse(stored.isGuest());
        assertFalse(dialog.isShowing());
        assertTrue(host.isFinishing());

        // The account as a parcel
        AccountInfo info = AccountInfo.fromAccount(stored);
        // Parcel round trip: it writes, rewinds to position 0 so CREATOR reads from the start,
        // then writes the copy again and compares the raw bytes, so a field that is dropped or
        // reordered shows up as a difference.
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        byte[] written = parcel.marshall();
        parcel.setDataPosition(0);
        AccountInfo read = AccountInfo.CREATOR.createFromParcel(parcel);
        assertTrue(read.isSuccess());
        Parcel again = Parcel.obtain();
        read.writeToParcel(again, 0);
        assertEquals(new String(written), new String(again.marshall()));
    }

    @Test
    public void smsLoginWithMalformedCodeShowsFailureAndCancels() {
        Dialog dialog = login(BDGameSDKSetting.SDKMode.WEAK_LINE);
        // Taken before the send click so the test can check that sending the code hides the
        // third-party row.
        View thirdRow = view(dialog, R.id.third_login_view);
        ((EditText) view(dialog, R.id.phone)).setText("13800138000");
        click(dialog, R.id.sapi_sms_send);
        assertEquals(View.GONE, thirdRow.getVisibility());
        ((EditText) view(dialog, R.id.check_code)).setText("12a");
        click(dialog, R.id.sapi_sms_login);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(-1002), code);
        assertNull(UserAccount.load(app));
    }

    @Test
    public void baiduWebLoginLogsIn() {
        Dialog dialog = login(BDGameSDKSetting.SDKMode.WEAK_LINE);
        webLogin(dialog, R.id.sapi_login_normal, "gamer01", "secret1");
        assertEquals(Integer.valueOf(0), code);
        assertEquals("gamer01", UserAccount.load(app).getUserName());
    }

    @Test
    public void wechatAndQqWithoutTheAppFailWithMessage() {
        Dialog dialog = login(BDGameSDKSetting.SDKMode.WEAK_LINE);
        click(dialog, R.id.sapi_third_wechat);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(-1002), code);
        // The second login reuses the stale code value, so only the toast is checked for the
        // second button.
        dialog = login(BDGameSDKSetting.SDKMode.WEAK_LINE);
        click(dialog, R.id.sapi_third_qq);
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weakLineGuestIsLocalAndLogsInAfter600ms() {
        Dialog dialog = login(BDGameSDKSetting.SDKMode.WEAK_LINE);
        click(dialog, R.id.sapi_third_guest);
        // The local guest answers after 600 ms: nothing at 500 ms, success at 600 ms.
        idle(500);
        assertNull(code);
        idle(100);
        assertEquals(Integer.valueOf(0), code);
        UserAccount guest = UserAccount.load(app);
        assertTrue(guest.isGuest());
        // A local guest gets a 32-character generated id, and the nativeGuest flag in
        // bdp_local_prefs marks it as created on the device.
        assertEquals(32, guest.getUserId().length());
        assertTrue(app.getSharedPreferences("bdp_local_prefs", Context.MODE_PRIVATE).getBoolean("nativeGuest", false));
        assertTrue(BDGameSDK.getLoginUser(app).isGuest());
    }

    @Test
    public void onlineGuestLogsInThroughServerAndSavesItsReply() {
        Dialog dialog = login(BDGameSDKSetting.SDKMode.ONLINE);
        // no stored account and no SIM: the one-key check falls back to the login dialog
        assertNotNull(view(dialog, R.id.sapi_third_guest));
        click(dialog, R.id.sapi_third_guest);
        // In ONLINE mode the guest click answers at once, because the reply comes from the server
        // and not from a timer.
        assertEquals(Integer.valueOf(0), code);
        UserAccount guest = UserAccount.load(app);
        assertTrue(guest.isGuest());
        // The server reply sets the user name to "guest_" plus the id, sets the session account id
        // to the user id and gives an 8-character display name, and nativeGuest stays false.
        assertEquals("guest_" + guest.getUserId(), guest.getUserName());
        assertEquals(guest.getUserId(), guest.getLoginSession().getAccountId());
        assertEquals(8, guest.getDisplayName().length());
        assertFalse(app.getSharedPreferences("bdp_local_prefs", Context.MODE_PRIVATE).getBoolean("nativeGuest", true));
    }

    @Test
    public void changeAccountShowsCloseWithoutGuestAndCloseCancels() {
        login(BDGameSDKSetting.SDKMode.WEAK_LINE);
        // changeAccount after a finished login starts the host again, which openHost then builds.
        BDGameSDK.changeAccount();
        Dialog dialog = openHost();
        // When changing account the guest button is hidden and the close button answers -1002.
        assertEquals(View.GONE, view(dialog, R.id.sapi_third_guest).getVisibility());
        click(dialog, R.id.close);
        assertEquals(Integer.valueOf(-1002), code);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backClosesTheLoginAsCancel() {
        Dialog dialog = login(BDGameSDKSetting.SDKMode.WEAK_LINE);
        // Back on the login dialog counts as a cancel and finishes the host.
        dialog.onBackPressed();
        idle(0);
        assertEquals(Integer.valueOf(-1002), code);
        assertTrue(host.isFinishing());
    }

    @Test
    public void withoutNetworkTheDialogStaysAndShowsTheError() {
        Dialog dialog = login(BDGameSDKSetting.SDKMode.WEAK_LINE);
        // The network is removed after the dialog is up, so the click sees it missing: a toast
        // appears, no web activity starts, no code is sent and the dialog stays.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(dialog, R.id.sapi_login_normal);
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(code);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void serverVerifyAndBanAnswersShowTheirDialogs() {
        Dialog dialog = login(BDGameSDKSetting.SDKMode.WEAK_LINE);
        // The first login creates the account so its uid is known before the server state for that
        // uid is set.
        webLogin(dialog, R.id.sapi_login_normal, "gamer95", "secret1");
        String uid = UserAccount.load(app).getUserId();
        NetworkApi.setAccountState(uid, 95);
        BDGameSDK.changeAccount();
        dialog = openHost();
        // Cleared so the assertNull at the end proves that neither the verify nor the ban attempt
        // answered the caller.
        code = null;
        webLogin(dialog, R.id.sapi_login_normal, "gamer95", "secret1");
        assertEquals("账号存在风险，请验证后登录", text(ShadowDialog.getLatestDialog(), R.id.bdp_confirm_content));
        assertTrue(dialog.isShowing());

        // 80030 produces the ban dialog; with native login off, the select-account dialog's
        // btnLogin opens the web login.
        NetworkApi.setAccountState(uid, 80030);
        LoginUtils.nativeLoginEnabled = false;
        BDGameSDK.changeAccount();
        dialog = openHost();
        webLogin(dialog, R.id.btnLogin, "gamer95", "secret1");
        assertEquals("账号gamer95已被封禁", text(ShadowDialog.getLatestDialog(), R.id.bdp_confirm_content));
        assertTrue(dialog.isShowing());
        assertNull(code);
        // setAccountState is static and tearDown does not reset it, so the state is set back to 0
        // here.
        NetworkApi.setAccountState(uid, 0);
    }

    // Select-account dialog

    @Test
    public void selectAccountBaiduLoginLogsIn() {
        // With native login off, login shows the select-account dialog instead of the SMS dialog.
        LoginUtils.nativeLoginEnabled = false;
        Dialog dialog = login(BDGameSDKSetting.SDKMode.WEAK_LINE);
        webLogin(dialog, R.id.btnLogin, "gamer02", "secret2");
        assertEquals(Integer.valueOf(0), code);
        assertEquals("gamer02", UserAccount.load(app).getUserName());
    }

    @Test
    public void selectAccountWeakLineGuestLogsIn() {
        LoginUtils.nativeLoginEnabled = false;
        Dialog dialog = login(BDGameSDKSetting.SDKMode.WEAK_LINE);
        click(dialog, R.id.btnGuestLogin);
        // The guest button in this dialog uses the same 600 ms delay as the login dialog's guest
        // button.
        idle(600);
        assertEquals(Integer.valueOf(0), code);
        assertTrue(UserAccount.load(app).isGuest());
    }

    @Test
    public void selectAccountInChangeAccountModeCancelsAndHidesThirdParty() {
        LoginUtils.nativeLoginEnabled = false;
        // With both switches off in change-account mode, the third-party buttons are hidden and
        // the guest button turns into a cancel that answers -1002.
        LoginUtils.thirdPartyLoginEnabled = false;
        login(BDGameSDKSetting.SDKMode.WEAK_LINE);
        BDGameSDK.changeAccount();
        Dialog dialog = openHost();
        assertEquals(View.GONE, view(dialog, R.id.btnOtherLoginWx).getVisibility());
        assertEquals(View.GONE, view(dialog, R.id.btnOtherLoginQQ).getVisibility());
        assertEquals(View.VISIBLE, view(dialog, R.id.btnLogin).getVisibility());
        assertEquals("取消", text(dialog, R.id.btnGuestLoginTxt));
        click(dialog, R.id.btnGuestLogin);
        assertEquals(Integer.valueOf(-1002), code);
    }

    // Auto login

    @Test
    public void storedBaiduAccountLogsInAutomatically() {
        storeAccount("1001", false);
        Dialog dialog = login(BDGameSDKSetting.SDKMode.ONLINE);
        // A stored account starts the auto-login dialog, which shows the display name and the
        // account type.
        assertEquals("shown1001", text(dialog, R.id.txt_account));
        assertEquals("百度账号", text(dialog, R.id.txt_login_type));
        // Auto login finishes at 3000 ms: nothing at 2900 ms, success at 3000 ms.
        idle(2900);
        assertNull(code);
        idle(100);
        assertEquals(Integer.valueOf(0), code);
        assertEquals("1001", AppInfo.getInstance().getAccount().getUserId());
        assertSame(BDPlatformUser.UserType.Baidu, BDGameSDK.getLoginUser(app).getUserType());
    }

    @Test
    public void weakLineStoredGuestLogsInWithoutChangeAccount() {
        storeAccount("1002", true);
        Dialog dialog = login(BDGameSDKSetting.SDKMode.WEAK_LINE);
        assertEquals("游客账号", text(dialog, R.id.txt_login_type));
        // A stored guest in WEAK_LINE mode hides the change-account button, so the auto login can
        // only run to the end.
        assertEquals(View.GONE, view(dialog, R.id.btn_change_account).getVisibility());
        idle(3000);
        assertEquals(Integer.valueOf(0), code);
    }

    @Test
    public void changeAccountStopsAutoLoginAndOpensLoginDialog() {
        storeAccount("1003", false);
        Dialog auto = login(BDGameSDKSetting.SDKMode.ONLINE);
        // Changing account closes the auto-login dialog and opens the login dialog with its close
        // button visible.
        click(auto, R.id.btn_change_account);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(auto.isShowing());
        assertEquals(View.VISIBLE, view(dialog, R.id.close).getVisibility());
        // 5000 ms is well past the 3 s auto-login delay, so a null code proves the timer was
        // stopped.
        idle(5000);
        assertNull(code);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void backDuringAutoLoginCancelsItForGood() {
        // Clears any account left in the AppInfo singleton so the final assertNull reflects only
        // this test's back press.
        AppInfo.getInstance().updateAccount(app, null);
        storeAccount("1008", false);
        Dialog auto = login(BDGameSDKSetting.SDKMode.ONLINE);
        idle(1000);
        // Back at 1000 ms cancels, and 5000 more ms passes the auto-login time without the login
        // coming back.
        auto.onBackPressed();
        idle(5000);
        assertEquals(Integer.valueOf(-1002), code);
        assertNull(AppInfo.getInstance().getAccount());
    }

    @Test
    public void oneKeyLoginAnsweredInTimeIsNotOverriddenByTheTimeout() {
        // The phone-state permission and a line number make one-key login available in ONLINE
        // mode.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13912345678");
        Dialog oneKey = login(BDGameSDKSetting.SDKMode.ONLINE);
        // The number is masked to its first three and last four digits, so "13912345678" shows as
        // "139****5678".
        assertEquals("139****5678", text(oneKey, R.id.bdp_one_key_phone));
        idle(2500);
        // After 2500 ms the one-key dialog is still the latest one, so its timeout has not
        // replaced it with the login dialog.
        assertSame(oneKey, ShadowDialog.getLatestDialog());
        click(oneKey, R.id.bdp_one_key_login);
        assertEquals(Integer.valueOf(0), code);
        assertEquals("13912345678", UserAccount.load(app).getUserName());
    }

    @Test
    public void oneKeyUnavailableFallsBackOnlyOnce() {
        Dialog dialog = login(BDGameSDKSetting.SDKMode.ONLINE);
        assertNotNull(view(dialog, R.id.sms_login_view));
        // Counts the dialogs shown so far; the same count after 2500 ms shows that the fallback
        // did not open the login dialog a second time.
        int shown = ShadowDialog.getShownDialogs().size();
        idle(2500);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void bannedOrUnverifiedStoredAccountShowsItsDialog() {
        storeAccount("1004", false);
        NetworkApi.setAccountState("1004", 80030);
        login(BDGameSDKSetting.SDKMode.ONLINE);
        // 4000 ms lets the 3 s auto login finish, and its ban answer shows a confirm dialog
        // instead of logging in.
        idle(4000);
        Dialog banned = ShadowDialog.getLatestDialog();
        assertEquals("账号name1004已被封禁", text(banned, R.id.bdp_confirm_content));
        // Button a on the ban dialog leads to the SMS login dialog.
        click(banned, R.id.bdp_confirm_button_a);
        assertNotNull(view(ShadowDialog.getLatestDialog(), R.id.sms_login_view));

        storeAccount("1005", false);
        NetworkApi.setAccountState("1005", 95);
        login(BDGameSDKSetting.SDKMode.ONLINE);
        idle(4000);
        Dialog verify = ShadowDialog.getLatestDialog();
        assertEquals("账号存在风险，请验证后登录", text(verify, R.id.bdp_confirm_content));
        // On the verify dialog it is button b that leads to the SMS login, and the caller still
        // has no code.
        click(verify, R.id.bdp_confirm_button_b);
        idle(0);
        assertNotNull(view(ShadowDialog.getLatestDialog(), R.id.sms_login_view));
        assertNull(code);
    }

    @Test
    public void failedAutoLoginShowsMessageAndFallsBack() {
        storeAccount("1006", false);
        Dialog auto = login(BDGameSDKSetting.SDKMode.ONLINE);
        // The network is removed after the auto-login dialog appears, so the failure comes when
        // the timed login runs.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        idle(4000);
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        assertFalse(auto.isShowing());
        assertNotNull(view(ShadowDialog.getLatestDialog(), R.id.sms_login_view));
    }

    // Local guest account

    @Test
    public void initGuestReusesTheStoredAccount() {
        storeAccount("2001", false);
        // initGuest keeps a stored account instead of creating a local guest, so the stored id
        // stays, AppInfo gets it and nativeGuest is not set.
        LoginWaitHelper.initGuest(app);
        assertEquals("2001", UserAccount.load(app).getUserId());
        assertEquals("2001", AppInfo.getInstance().getAccount().getUserId());
        assertFalse(LocalPrefs.getInstance(app).getBoolean("nativeGuest"));
    }

    @Test
    public void logoutMakesTheNextLoginShowTheDialog() {
        // The guest login stores an account, so the next login shows the auto-login dialog with
        // its txt_account.
        click(login(BDGameSDKSetting.SDKMode.WEAK_LINE), R.id.sapi_third_guest);
        idle(600);
        assertNotNull(view(login(BDGameSDKSetting.SDKMode.WEAK_LINE), R.id.txt_account));
        // After logout the stored account no longer applies, and login shows the dialog with the
        // guest button again.
        LoginManager.getInstance().logout(app);
        assertNotNull(view(login(BDGameSDKSetting.SDKMode.WEAK_LINE), R.id.sapi_third_guest));
    }
}
