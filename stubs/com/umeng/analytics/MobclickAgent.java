// Stand-in for Umeng analytics, which can't be had here: it logs what it is given and keeps the
// entries where a run can read them.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
	public enum PageMode { LEGACY_MANUAL }

	/** What was reported, in order ("onResume", "remain {login=100000}", ...). */
	public static final List<String> Events = Collections.synchronizedList(new ArrayList<String>());

	static void log(String entry) {
		Log.i("Umeng", entry);
		Events.add(entry);
	}

	public static void setPageCollectionMode(PageMode mode) { log("pageMode " + mode); }
	public static void onResume(Context context) { log("onResume"); }
	public static void onPause(Context context) { log("onPause"); }

	public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
		log(eventId + " " + map);
	}
}
