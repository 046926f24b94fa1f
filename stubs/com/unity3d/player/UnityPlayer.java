// Stand-in for the Unity engine's player view. The engine and the game's scenes can't be had here:
// this is a plain black FrameLayout that records the lifecycle calls and input events it is given,
// and logs and keeps the messages the Java side sends to the engine's objects.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	/** Lifecycle calls and input events, in order ("resume", "key 4 0", ...). */
	public static final List<String> Calls = Collections.synchronizedList(new ArrayList<String>());
	/** Messages to the engine: "object.method arg". */
	public static final List<String> Messages = Collections.synchronizedList(new ArrayList<String>());

	public UnityPlayer(Context context) {
		super(context);
		setBackgroundColor(0xFF000000);
		setFocusable(true);
	}

	public void start() { Calls.add("start"); }
	public void stop() { Calls.add("stop"); }
	public void pause() { Calls.add("pause"); }
	public void resume() { Calls.add("resume"); }
	public void destroy() { Calls.add("destroy"); }
	public void lowMemory() { Calls.add("lowMemory"); }
	public void configurationChanged(Configuration config) { Calls.add("configurationChanged " + config.orientation); }
	public void windowFocusChanged(boolean hasFocus) { Calls.add("windowFocusChanged " + hasFocus); }

	public boolean injectEvent(InputEvent event) {
		if (event instanceof KeyEvent)
			Calls.add("key " + ((KeyEvent) event).getKeyCode() + " " + ((KeyEvent) event).getAction());
		else
			Calls.add("motion " + ((MotionEvent) event).getAction());
		// Always true here, even for events no scene would use; Unity's player hands each event to
		// the engine instead.
		return true;
	}

	public static void UnitySendMessage(String gameObject, String method, String arg) {
		String msg = gameObject + "." + method + " " + arg;
		Log.i("Unity", msg);
		Messages.add(msg);
	}
}
