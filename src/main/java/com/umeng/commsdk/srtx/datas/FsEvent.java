package com.umeng.commsdk.srtx.datas;

/** Codes that end a show: 1 error, 3 closed, 4 completed (the link ad may follow). */
public class FsEvent {
	public static final int ERR = 1;
	public static final int CLOSE = 3;
	public static final int SUCC = 4;

	/**
	 * Each check matches one code only; 2 and any other code match none of them.
	 */
	public static boolean IsCloseEvent(int fsevent) {
		return fsevent == CLOSE;
	}

	public static boolean IsErrEvent(int fsevent) {
		return fsevent == ERR;
	}

	public static boolean IsSuccEvent(int fsevent) {
		return fsevent == SUCC;
	}
}
