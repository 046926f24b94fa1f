package com.baidu.platform.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.platform.model.FloatConfig;
import com.baidu.platform.storage.LocalPrefs;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platformsdk.LoginManager;
import com.baidu.platformsdk.login.account.LoginSession;
import com.baidu.platformsdk.login.account.UserAccount;
import com.baidu.platformsdk.resource.ResourceUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Drives the floating ball through BDGameSDK. The shadowed main looper's clock stands in for real
 * time, so every idle(ms) below moves the ball's timers forward.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keys written before login() are what the ball reads when it comes up. A later write only
     * counts once FloatView.config is reloaded or the ball is rebuilt by pause and resume.
     */
    private final LocalPrefs prefs = LocalPrefs.getInstance(app);
    /**
     * Codes from the game's login callback, in arrival order. Index 0 is always the auto login's
     * result.
     */
    private final List<Integer> results = new ArrayList<>();
    private Activity game;

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The game logs in through BDGameSDK.login with the account stored on the device (auto login). */
    private void login(boolean guest) {
        BDGameSDK.onPause(null); // a ball that an earlier test's game left up goes first
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The shake listener needs an accelerometer, and the shake test later fetches this sensor
        // through getDefaultSensor.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        UserAccount account = new UserAccount();
        account.setUserId("u1");
        account.setUserName("player");
        account.setDisplayName("player");
        account.setGuest(guest);
        LoginSession session = new LoginSession();
        session.setLoginType(0);
        account.setLoginSession(session);
        // Saved before the SDK starts, so login takes the stored-account path instead of showing
        // the login dialog.
        account.save(app);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        BDGameSDKSetting setting = new BDGameSDKSetting();
        setting.setMode(BDGameSDKSetting.SDKMode.WEAK_LINE);
        BDGameSDK.init(game, setting, (c, m, d) -> { });
        BDGameSDK.login((c, m, d) -> results.add(c));
        // Robolectric only records the started intent, so the container page has to be built here
        // for the login to run.
        Robolectric.buildActivity(BDContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Covers the 3000 ms the auto login waits before it answers.
        idle(3000);
        assertEquals(0, (int) results.get(0));
    }

    private List<View> windows() {
        List<View> views = new ArrayList<>();
        // Only views still attached count, so a removed ball or strip drops out of every lookup.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (v.isAttachedToWindow()) views.add(v);
        }
        return views;
    }

    private <T extends View> T find(String id) {
        for (View w : windows()) {
            View v = w.findViewById(ResourceUtils.getViewId(app, id));
            // Unchecked cast: asking for the wrong type fails in the caller, not here.
            if (v != null) return (T) v;
        }
        return null;
    }

    /** The ball's window: the one holding a bare ImageView. */
    private ViewGroup ball() {
        for (View w : windows()) {
            // The close strip is also a RelativeLayout around an ImageView. Comparing against
            // bd_iv_icon and requiring no id keeps it out.
            if (w.getClass() == android.widget.RelativeLayout.class && find("bd_iv_icon") != ((ViewGroup) w).getChildAt(0)
                    && ((ViewGroup) w).getChildAt(0) instanceof ImageView && ((ViewGroup) w).getChildAt(0).getId() == View.NO_ID) {
                return (ViewGroup) w;
            }
        }
        return null;
    }

    private View strip() {
        // Throws when the close strip is not attached, so call it only while the ball is up.
        return (View) find("bd_iv_icon").getParent();
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void tap() {
        // Down and up at the same point with no move between them, so the ball sees a tap and not
        // a drag.
        touch(ball(), MotionEvent.ACTION_DOWN, 20, 20);
        touch(ball(), MotionEvent.ACTION_UP, 20, 20);
    }

    private Intent nextPage() {
        // Each call consumes one started intent and returns null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        // Removes the ball so the next test starts without one.
        if (game != null) BDGameSDK.onPause(game);
    }

    @Test
    public void ballSlidesInThenFadesAndCollapses() {
        login(false);
        ImageView icon = (ImageView) ball().getChildAt(0);
        // Right after login the icon is still hidden. It is shown within 800 ms.
        assertEquals(View.INVISIBLE, icon.getVisibility());
        idle(800);
        assertEquals(View.VISIBLE, icon.getVisibility());
        idle(300);
        assertTrue(icon.getDrawable() instanceof AnimationDrawable);
        // 6350 ms after login (800 + 300 + 1000 + 4000 + 250) the idle ball is at half opacity.
        idle(1000 + 4000 + 250);
        assertEquals(0.5f, icon.getAlpha(), 0.01f);
        // 10950 ms after login the ball has collapsed to a 15-wide window.
        idle(4000 + 600);
        assertEquals(15, ball().getLayoutParams().width);
        assertNull(find("tv_float_big_bubble_go")); // no announcement stored: no bubble
    }

    @Test
    public void dragSnapsToEdgeAndDropOnCloseIconRemovesBallUntilShake() {
        login(false);
        idle(1100);
        ViewGroup ball = ball();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) ball.getLayoutParams();
        touch(ball, MotionEvent.ACTION_DOWN, 20, 20);
        // A 180-pixel move (200 - 20) shows the close strip and puts lp.x at 180, so the window
        // follows the finger from x 0.
        touch(ball, MotionEvent.ACTION_MOVE, 200, 150);
        assertEquals(View.VISIBLE, strip().getVisibility());
        assertEquals(180, lp.x);
        touch(ball, MotionEvent.ACTION_UP, 220, 150);
        idle(300);
        assertEquals(View.GONE, strip().getVisibility());
        // On release the ball snaps to the nearer edge, here the right one, so lp.x equals the
        // display width.
        assertEquals(game.getWindowManager().getDefaultDisplay().getWidth(), lp.x);

        int[] at = new int[2];
        View closeIcon = find("bd_iv_icon");
        closeIcon.getLocationOnScreen(at);
        // The close icon's centre in screen coordinates; dropping the ball there removes both it
        // and the strip.
        float x = at[0] + closeIcon.getWidth() / 2f, y = at[1] + closeIcon.getHeight() / 2f;
        touch(ball, MotionEvent.ACTION_DOWN, 20, 20);
        touch(ball, MotionEvent.ACTION_MOVE, x, y);
        touch(ball, MotionEvent.ACTION_UP, x, y);
        assertNull(ball());
        assertNull(find("bd_iv_icon"));

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder() // the device at rest: no shake
                .setSensor(accel).setValues(new float[] {0, 0, SensorManager.GRAVITY_EARTH}).build());
        // Gives a wrongly triggered reappearance time to show before asserting there is none.
        idle(800);
        assertNull(ball());
        // This reading counts as a shake and brings the ball back, visible within 800 ms.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accel).setValues(new float[] {30, 20, 10}).build());
        idle(800);
        assertEquals(View.VISIBLE, ball().getChildAt(0).getVisibility());
    }

    @Test
    public void tapOnFullBallOpensProfilePageAndClosingItSlidesBallIn() {
        prefs.putString("bdp_float_profile_url", "https://games.example/me");
        login(false);
        idle(1100);
        tap();
        Intent page = nextPage();
        assertEquals(10001, page.getIntExtra("function_code", 0));
        assertEquals("https://games.example/me", page.getStringExtra("bdp_operate_url"));
        Activity host = Robolectric.buildActivity(BDContainerActivity.class, page).setup().get();
        WebView web = (WebView) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://games.example/me", shadowOf(web).getLastLoadedUrl());
        View icon = ball().getChildAt(0);
        // Destroying a host for the same page counts as closing it. Within 400 ms the ball is
        // rebuilt with a new icon at x 0.
        Robolectric.buildActivity(BDContainerActivity.class, page).setup().pause().stop().destroy();
        idle(400);
        assertNotSame(icon, ball().getChildAt(0));
        assertEquals(0f, ball().getChildAt(0).getX(), 0.5f);
    }

    @Test
    public void tapAsGuestOpensLoginAndRefreshesBallAfterIt() {
        login(true);
        idle(1100);
        tap();
        Intent loginPage = nextPage();
        assertEquals(BDContainerActivity.FUNCTION_LOGIN, loginPage.getIntExtra("function_code", 0));
        // A guest's tap opens login in change-account mode instead of the profile page.
        assertEquals(LoginManager.MODE_CHANGE_ACCOUNT, loginPage.getIntExtra("login_mode", 0));
        Robolectric.buildActivity(BDContainerActivity.class, loginPage).setup();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceUtils.getViewId(app, "phone"))).setText("13800000000");
        dialog.findViewById(ResourceUtils.getViewId(app, "sapi_sms_send")).performClick();
        ((EditText) dialog.findViewById(ResourceUtils.getViewId(app, "check_code"))).setText("123456");
        dialog.findViewById(ResourceUtils.getViewId(app, "sapi_sms_login")).performClick();
        idle(1500);
        // The first 0 is the auto login; the second is the SMS login started from the ball.
        assertEquals(List.of(0, 0), results);
        tap();
        // After a non-guest login the same tap opens the profile page.
        assertEquals(10001, nextPage().getIntExtra("function_code", 0));
    }

    @Test
    public void tapWhileLoggedOutSendsError2005ToGame() {
        login(false);
        idle(1100);
        LoginManager.getInstance().logout(game); // the session ended while the ball is up
        tap();
        // The tap reports 2005 through the game's login callback and opens nothing.
        assertEquals(List.of(0, 2005), results);
        assertNull(nextPage());
    }

    @Test
    public void tapOnCollapsedBallOnlyExpandsIt() {
        login(false);
        idle(11000);
        assertEquals(15, ball().getLayoutParams().width);
        tap();
        assertNull(nextPage());
        // A collapsed tap only widens the ball from 15 back to 52.
        assertEquals(52, ball().getLayoutParams().width);
    }

    /**
     * Fields a bubble type does not use are stored as null.
     */
    private void announce(String type, String actionType, String url, String pkg) {
        prefs.putString("bdp_actionanno_bubbletype", type);
        prefs.putString("bdp_actionanno_content", "新活动开始了");
        prefs.putString("bdp_actionanno_buttontext", "去看看");
        prefs.putString("bdp_actionanno_actiontype", actionType);
        prefs.putString("bdp_actionanno_url", url);
        prefs.putString("bdp_actionanno_package", pkg);
    }

    @Test
    public void announcedBubbleOpensItsPage() {
        announce("2", "2", "https://games.example/event", null);
        login(false);
        // A type 2 bubble is up as soon as login returns, with no extra wait.
        assertEquals("新活动开始了", ((TextView) find("tv_float_big_bubble_content")).getText().toString());
        TextView go = find("tv_float_big_bubble_go");
        assertEquals("去看看", go.getText().toString());
        go.performClick();
        assertNull(find("tv_float_big_bubble_go"));
        Intent page = nextPage();
        assertEquals(10001, page.getIntExtra("function_code", 0));
        assertEquals("https://games.example/event", page.getStringExtra("bdp_operate_url"));
    }

    @Test
    public void typeOneBubbleShowsAfterDelayAndItsButtonOnlyClosesIt() {
        announce("1", null, null, null);
        login(false);
        // A type 1 bubble is not yet up 3000 ms after login, and is up by 3600 ms.
        idle(3000);
        assertNull(find("tv_float_big_bubble_go"));
        idle(600);
        // This bubble type keeps its close text hidden, so its button is the only way out.
        assertEquals(View.INVISIBLE, find("tv_float_big_bubble_close").getVisibility());
        find("tv_float_big_bubble_go").performClick();
        assertNull(find("tv_float_big_bubble_go"));
        assertNull(nextPage());
    }

    @Test
    public void typeTwoBubbleClosesByCloseTextOrAfterFiveSeconds() {
        announce("2", "2", "https://games.example/event", null);
        login(false);
        find("tv_float_big_bubble_close").performClick();
        assertNull(find("tv_float_big_bubble_go"));
        assertNull(nextPage());
        // Pause and resume rebuild the ball, and with it the stored bubble.
        BDGameSDK.onPause(game);
        BDGameSDK.onResume(game);
        // The bubble closes itself between 4900 and 5100 ms after it appears.
        idle(4900);
        assertNotNull(find("tv_float_big_bubble_go"));
        idle(200);
        assertNull(find("tv_float_big_bubble_go"));
    }

    @Test
    public void bubbleLaunchesAnnouncedAppOrToastsWhenItIsMissing() {
        announce("2", "3", null, app.getPackageName());
        login(false);
        find("tv_float_big_bubble_go").performClick();
        // Action type 3 launches the stored package.
        assertEquals(app.getPackageName(), nextPage().getComponent().getPackageName());
        prefs.putString("bdp_actionanno_package", "com.example.absent");
        BDGameSDK.onPause(game);
        BDGameSDK.onResume(game);
        // Lets the rebuilt ball show its bubble before the click.
        idle(10);
        find("tv_float_big_bubble_go").performClick();
        idle(10);
        // A package that is not installed starts nothing and only shows a toast.
        assertNull(nextPage());
        assertEquals("已添加到下载管理器", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadBroadcastShowsHint() {
        login(false);
        idle(1100);
        // Three unread messages swap the icon to the hint drawable within 400 ms.
        app.sendBroadcast(new Intent("com.baidu.ACTION_MESSAGE_REFRESH").putExtra("unreadCount", 3));
        idle(400);
        ImageView icon = (ImageView) ball().getChildAt(0);
        assertEquals(ResourceUtils.getDrawableId(app, "bd_suspension_window_normal_hint"),
                shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void openProfileOpensMessagePageOnlyWithAMessageUrl() {
        login(false);
        BDGameSDK.onPause(game); // nothing in the SDK calls openProfile(): the test holds its own ball
        // Pause clears FloatView.config, so it has to be loaded again before building a ball by
        // hand.
        FloatView.config = FloatConfig.load(game);
        FloatView ball = new FloatView(game);
        ball.openProfile();
        // With no message URL stored, openProfile starts nothing.
        assertNull(nextPage());
        prefs.putString("bdp_float_message_url", "https://games.example/msg");
        FloatView.config = FloatConfig.load(game);
        ball.openProfile();
        Intent page = nextPage();
        // With a message URL it opens function 10002 and the page loads that URL.
        assertEquals(10002, page.getIntExtra("function_code", 0));
        Activity host = Robolectric.buildActivity(BDContainerActivity.class, page).setup().get();
        WebView web = (WebView) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://games.example/msg", shadowOf(web).getLastLoadedUrl());
        ball.destroy();
    }

    @Test
    public void pauseDestroysBallAndNothingPendingComesBack() {
        announce("1", null, null, null);
        login(false);
        BDGameSDK.onPause(game);
        assertTrue(windows().stream().noneMatch(w -> w.getClass() == android.widget.RelativeLayout.class));
        assertNull(FloatView.config);
        // Neither this broadcast nor 10 s of pending timers may rebuild the ball after pause.
        app.sendBroadcast(new Intent("com.baidu.platform.ACTION_H5_CLOSE"));
        idle(10000);
        assertTrue(windows().stream().noneMatch(w -> w.getClass() == android.widget.RelativeLayout.class));
    }
}
