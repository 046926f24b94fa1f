/*
 * Runs the game's start-up as on a device and reports what happens, with no asserts. It builds the
 * game activity in a landscape 640×360 dp configuration, grants any permission it asks for, lets
 * the welcome and splash time pass, and then builds each activity the game started, in turn. After
 * each step print() lists the shown views and the engine's recorded calls and messages, and
 * Screen.save writes the screen to PNG twice.
 */
package com.elnenor.stickvar.g.baidu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.umeng.commsdk.srtx.utils.Uandroid;
import com.unity3d.player.UnityPlayer;
import com.welvolin.tools.SdkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Starts the game with Robolectric as the device: mvn test -Dtest=StartGame
 * (surefire's default run skips this class). Prints the screen after each step and what reached
 * the engine, and saves target/start-splash.png and target/start.png. With -Dgift.server=URL -Dgift.key=KEY it points the
 * game's server setting at URL and, as the engine does, claims that gift.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {
	@Test
	public void start() throws Exception {
		// The qualifiers are set before the activity is built, so its layout uses them.
		RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
		Application app = RuntimeEnvironment.getApplication();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		Activity game = Robolectric.buildActivity(shootAndroid.class).setup().get();
		print("started", game);

		// Only the last permission request is answered: its permissions are granted in the shadow
		// application, and the activity is told they were granted.
		ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
		if (asked != null) {
			System.out.println("== permission asked: " + String.join(", ", asked.requestedPermissions) + " (granted)");
			shadowOf(app).grantPermissions(asked.requestedPermissions);
			game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		}

		main.idleFor(Duration.ofMillis(WelcomeLayer.ShowMillis));
		Thread.sleep(500); // the splash timer runs on its own thread
		main.idle();
		print("welcome layer over", game);
		Screen.save("target/start-splash.png");

		Intent next;
		// Activities started while another is being built join the queue, so the loop runs until
		// none are left.
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			// An intent without a component is meant for the system; it is printed and skipped.
			if (next.getComponent() == null) {
				System.out.println("== asked the system for " + next);
				continue;
			}
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Robolectric.buildActivity(cls, next).setup();
			main.idle();
			print(cls.getSimpleName() + " started", game);
		}

		String server = System.getProperty("gift.server");
		if (server != null) {
			Uandroid.setDBValue(game, Uandroid.SERV_URL_KEY, server);
			SdkManager.ClaimChannelGift(System.getProperty("gift.key", ""));
			// Polls up to 50 × 100 ms = 5 s for the claim's answer, as giftState in the tests
			// does.
			for (int i = 0; i < 50 && SdkManager.GetChannelGiftState() == 0; i++)
				Thread.sleep(100);
			System.out.println("== gift " + System.getProperty("gift.key") + " from " + server + ": GetChannelGiftState() = " + SdkManager.GetChannelGiftState());
		}

		Screen.save("target/start.png");
		System.out.println("== saved target/start-splash.png, target/start.png");
	}

	private static void print(String step, Activity game) {
		System.out.println("== " + step + ": " + Screen.windows().size() + " window(s)");
		for (String v : Screen.views())
			System.out.println("   " + v);
		System.out.println("   engine calls: " + UnityPlayer.Calls);
		System.out.println("   engine messages: " + UnityPlayer.Messages);
	}
}
