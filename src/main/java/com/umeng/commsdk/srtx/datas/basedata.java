package com.umeng.commsdk.srtx.datas;

/** Counts the shows that ended completed or closed (appdata.FsSuccTimes, FsCloseTimes). */
public class basedata {
	public static synchronized void SaveShowidxState(int showidx, int fsevent) {
		// Completed is checked before closed; errors and other codes count nowhere.
		if (FsEvent.IsSuccEvent(fsevent))
			appdata.FsSuccTimes++;
		else if (FsEvent.IsCloseEvent(fsevent))
			appdata.FsCloseTimes++;
	}
}
