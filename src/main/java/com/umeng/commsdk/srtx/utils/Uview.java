package com.umeng.commsdk.srtx.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.widget.RelativeLayout;

public class Uview {
	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getViewpix(Activity activity, int dp) {
		return Math.round(dp * activity.getResources().getDisplayMetrics().density);
	}

	/**
	 * Rect of a place {hAnchor, vAnchor, x, y, width}: anchor 0 puts the start edge at x (or y), 1
	 * the centre, 2 the end edge; the height is width/ratio. mode 1 keeps the rect on the screen's
	 * positive side.
	 */
	public static Rect GetViewRect(int[] para, int mode, float ratio) {
		int w = para[4];
		// Height from width: 640 at ratio 6.4 gives 100.
		int h = Math.round(w / ratio);
		// With hAnchor 1, x 540 and width 640, left is 220.
		int left = para[0] == 0 ? para[2] : (para[0] == 1 ? para[2] - w / 2 : para[2] - w);
		// Any anchor other than 0 or 1 counts as 2, the end edge.
		int top = para[1] == 0 ? para[3] : (para[1] == 1 ? para[3] - h / 2 : para[3] - h);
		if (mode == 1) {
			// Only the top-left corner is clamped. The rect keeps its size, so it may still run
			// past the right or bottom edge.
			left = Math.max(0, left);
			top = Math.max(0, top);
		}
		return new Rect(left, top, left + w, top + h);
	}

	/** Explicit size in px, placed by margins (the parent may be a FrameLayout). */
	public static RelativeLayout.LayoutParams RectToLayoutParas(Rect rect) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rect.width(), rect.height());
		// Right and bottom margins stay 0; the size comes from the rect.
		lp.setMargins(rect.left, rect.top, 0, 0);
		return lp;
	}

	/** At least autosize high; with isleft the row moves to the start edge, margin px in. */
	public static RelativeLayout.LayoutParams GetLeftAlignParams(int autosize, RelativeLayout.LayoutParams rlpara, boolean isleft, int margin) {
		// Changes rlpara in place and returns it; only raises the height, never lowers it.
		if (rlpara.height < autosize)
			rlpara.height = autosize;
		if (isleft)
			rlpara.leftMargin = margin;
		return rlpara;
	}
}
