package com.umeng.commsdk.srtx.datas;

import java.util.HashMap;

/** Last end event of each ad slot, and the counts of completed and closed shows. */
public class basedata {
	public static HashMap<Integer, Integer> ShowidxState = new HashMap<Integer, Integer>();

	public static synchronized void SaveShowidxState(int showidx, int fsevent) {
		ShowidxState.put(showidx, fsevent);
		if (FsEvent.IsSuccEvent(fsevent))
			appdata.FsSuccTimes++;
		else if (FsEvent.IsCloseEvent(fsevent))
			appdata.FsCloseTimes++;
	}
}
