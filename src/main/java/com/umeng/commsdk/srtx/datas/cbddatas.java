package com.umeng.commsdk.srtx.datas;

import com.umeng.commsdk.srtx.inter.CBLisenter;

public class cbddatas {
	/** Listener for shows whose end nobody waits for. */
	public static final CBLisenter NullCBLisenter = new CBLisenter() {
		// Every callback is empty, so this single instance can be shared by all such shows.
		@Override public void onComplete() {}
		@Override public void onError() {}
		@Override public void onUnComplete() {}
	};
}
