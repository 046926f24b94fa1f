// Stand-in for the bridge to the ad networks, none of which can be had here. A show is a plain
// placeholder: a coloured view (a banner at its place, else full screen) with a watch and a close
// control. It writes the group keys the ad layer reads ("fsstate" 3 once over) and ends every show
// through the group's "userlistener": onComplete on watch, onUnComplete on close, onError when it
// cannot show.
package com.umeng.commsdk.srtx.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.commsdk.srtx.datas.FsEvent;
import com.umeng.commsdk.srtx.datas.appdata;
import com.umeng.commsdk.srtx.datas.basedata;
import com.umeng.commsdk.srtx.service.base;
import com.welvolin.tools.ibooster;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class refutils {
	private static final String[] TypeNames = {"开屏", "插屏", "视频", "横幅"};
	private static final int[] TypeColors = {0xFF37474F, 0xFF00695C, 0xFF4A148C, 0xFF5D4037};
	private static final HashMap<Integer, View> Views = new HashMap<Integer, View>();

	public static void ShowView(final int groupserialid, int isvideopre) {
		JSONObject obj = base.GetSerialObj(groupserialid);
		if (obj == null)
			return;
		if (isvideopre == 1) {
			base.VedeioLoadtimeMap.put(obj.optInt("showid") * 100 + 20, System.currentTimeMillis());
			return;
		}
		Object a = obj.opt("activity");
		Activity activity = a instanceof Activity ? (Activity) a : appdata.getmainActivity();
		int showtype = obj.optInt("showtype");
		int[] place = appdata.GetBannerPara(obj.optInt("vplaceid", -1));
		if (activity == null || showtype < 0 || showtype > 3 || (showtype == 3 && place == null)) {
			End(groupserialid, FsEvent.ERR);
			return;
		}
		LinearLayout adview = new LinearLayout(activity);
		adview.setGravity(Gravity.CENTER);
		adview.setBackgroundColor(TypeColors[showtype]);
		JSONObject payinfo = obj.optJSONObject("payinfo");
		TextView label = new TextView(activity);
		label.setTextColor(Color.WHITE);
		label.setText("广告·" + TypeNames[showtype] + " " + (payinfo == null ? "" : payinfo.optString("tipinfo0")));
		adview.addView(label);
		adview.addView(Control(activity, showtype == 2 ? "观看" : "点击", groupserialid, FsEvent.SUCC));
		adview.addView(Control(activity, "关闭", groupserialid, FsEvent.CLOSE));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (showtype == 3) {
			Rect r = Uview.GetViewRect(place, 1, 6.4f);
			lp = new FrameLayout.LayoutParams(r.width(), r.height());
			lp.setMargins(r.left, r.top, 0, 0);
		}
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(adview, lp);
		Views.put(groupserialid, adview);
	}

	private static Button Control(Activity activity, String text, final int groupserialid, final int fsevent) {
		Button btn = new Button(activity);
		btn.setText(text);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				End(groupserialid, fsevent);
			}
		});
		return btn;
	}

	/** Closes a shown group; ids that show nothing (never shown, or over) are ignored. */
	public static void CloseFsView(int groupserialid, int fsevent, boolean docallback) {
		if (!Views.containsKey(groupserialid))
			return;
		if (docallback)
			End(groupserialid, fsevent);
		else
			Remove(groupserialid);
	}

	private static void Remove(int groupserialid) {
		View v = Views.remove(groupserialid);
		if (v != null && v.getParent() != null)
			((ViewGroup) v.getParent()).removeView(v);
		JSONObject obj = base.GetSerialObj(groupserialid);
		try {
			if (obj != null)
				obj.put("fsstate", 3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void End(int groupserialid, int fsevent) {
		Remove(groupserialid);
		basedata.SaveShowidxState(-1, fsevent); // the placeholder is no network's slot
		ibooster.DoEndEventCallback(groupserialid, -1, fsevent);
	}
}
