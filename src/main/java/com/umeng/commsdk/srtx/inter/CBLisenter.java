package com.umeng.commsdk.srtx.inter;

/** End of one ad show: watched or clicked through, closed before the end, or not shown. */
public interface CBLisenter {
	/**
	 * Implementations must handle all three; NullCBLisenter ignores them.
	 */
	void onComplete();
	void onError();
	void onUnComplete();
}
