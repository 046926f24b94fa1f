// Stand-in for Umeng's set-up (analytics), which can't be had here: it logs what it is given.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
	public static final int DEVICE_TYPE_PHONE = 1;

	public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
		Log.i("Umeng", "init " + appkey + " " + channel);
	}

	public static void setProcessEvent(boolean enable) {
		Log.i("Umeng", "processEvent " + enable);
	}
}
