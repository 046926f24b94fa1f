package com.umeng.commsdk.srtx.service;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.umeng.commsdk.srtx.datas.appdata;
import com.welvolin.tools.SdkManager;

/** Start-up of the ad layer: asks for the phone-state permission, then finishes. */
public class initsdk {
	private static final int PermissionRequestCode = 1001;
	private static final String[] Permissions = {android.Manifest.permission.READ_PHONE_STATE};

	public static void InitFsSdk(Activity activity) {
		// checkSelfPermission needs API 23. With the grant already held, init finishes at once;
		// otherwise it finishes after the answer.
		if (activity.checkSelfPermission(Permissions[0]) != PackageManager.PERMISSION_GRANTED)
			activity.requestPermissions(Permissions, PermissionRequestCode);
		else
			FinishInit();
	}

	/** Goes on after the answer to the request InitFsSdk made; other request codes are not ours. */
	public static void RequestPermissions(Activity activity, int requestcode) {
		// FinishInit runs whether the permission was granted or denied; only the request code is
		// checked.
		if (requestcode == PermissionRequestCode)
			FinishInit();
	}

	/** The ad layer is ready; modes 1 and 5 keep a video cached. */
	private static void FinishInit() {
		SdkManager.SdkInitFinished = true;
		// Other modes finish without starting the video cache.
		if (appdata.SupportFsMode == 1 || appdata.SupportFsMode == 5)
			base.BeginCacheVideo(base.CacheInterval, 5000);
	}
}
