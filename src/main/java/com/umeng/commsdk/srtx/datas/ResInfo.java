package com.umeng.commsdk.srtx.datas;

import com.elnenor.stickvar.g.baidu.R;

/** Resources of the ad layer by number. */
public class ResInfo {
	public static int GetFsFreeMain() {
		return R.layout.ameng_fsfree_layout;
	}

	/** 0 close, 1 score line, 10/20/30 points of buttons 11/21/31; 0 for other keys. */
	public static int GetFsFreeKeyid(int key) {
		// Rows pair by tens: n0 is the points text and n1 the button of row n, for n from 1 to 3.
		switch (key) {
			case 0: return R.id.ameng_fsfree_close;
			case 1: return R.id.ameng_fsfree_tips;
			case 10: return R.id.ameng_fsfree_score1;
			case 20: return R.id.ameng_fsfree_score2;
			case 30: return R.id.ameng_fsfree_score3;
			case 11: return R.id.ameng_fsfree_btn1;
			case 21: return R.id.ameng_fsfree_btn2;
			case 31: return R.id.ameng_fsfree_btn3;
			// 0 is never a generated resource id, so it marks an unknown key.
			default: return 0;
		}
	}

	/** 1705 tip background; 1801, 1802, 1803 reward buttons of pay-code type 0, 1, 2. */
	public static int GetFslaylayoutRid(int key) {
		switch (key) {
			case 1705: return R.drawable.ameng_fslay_1705;
			case 1801: return R.drawable.ameng_fslay_1801;
			case 1802: return R.drawable.ameng_fslay_1802;
			case 1803: return R.drawable.ameng_fslay_1803;
			// Unknown keys give 0, which names no drawable.
			default: return 0;
		}
	}

	public static int GetNofsBannerLayout() {
		return R.layout.ameng_nofsbanner_layout;
	}
}
