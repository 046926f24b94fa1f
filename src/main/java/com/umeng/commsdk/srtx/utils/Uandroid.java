/*
 * Helpers built on an Activity: a private string store, network checks and a blocking GET to a
 * configurable server. Each helper returns false, null or "" instead of throwing when it gets or
 * finds no Activity. QueryServ reads its base address from the store under SERV_URL_KEY and falls
 * back to the app string ameng_serv_url.
 */
package com.umeng.commsdk.srtx.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.elnenor.stickvar.g.baidu.R;
import com.umeng.commsdk.srtx.datas.appdata;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Uandroid {
	/** Setting that holds the game server's address; unset, the app's ameng_serv_url is used. */
	public static final String SERV_URL_KEY = "servurl";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("ameng_db", Context.MODE_PRIVATE);
	}

	public static String getDBValue(Activity activity, String key) {
		return activity == null ? null : prefs(activity).getString(key, null);
	}

	public static boolean setDBValue(Activity activity, String key, String value) {
		// commit writes synchronously and reports success, so the caller learns whether the value
		// was actually stored.
		return activity != null && prefs(activity).edit().putString(key, value).commit();
	}

	public static boolean IsConnected() {
		Activity activity = appdata.getmainActivity();
		if (activity == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean ForceConnectedWifi() {
		Activity activity = appdata.getmainActivity();
		if (activity == null)
			return false;
		WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// True only when Wi-Fi was off and the enable request was accepted; Wi-Fi that is already
		// on gives false.
		return wm != null && !wm.isWifiEnabled() && wm.setWifiEnabled(true);
	}

	/**
	 * Blocking GET of the game server's answer for kind/arg/key; "" when no server is set or it
	 * cannot be reached. Call it off the UI thread.
	 */
	public static String QueryServ(String kind, String arg, String key) {
		Activity activity = appdata.getmainActivity();
		if (activity == null)
			return "";
		String base = getDBValue(activity, SERV_URL_KEY);
		if (Ustr.IsEmpty(base))
			base = activity.getString(R.string.ameng_serv_url);
		if (Ustr.IsEmpty(base))
			return "";
		HttpURLConnection conn = null;
		try {
			String q = "kind=" + URLEncoder.encode(kind, "UTF-8") + "&arg=" + URLEncoder.encode(arg, "UTF-8") + "&key=" + URLEncoder.encode(key, "UTF-8");
			// A base that already contains "?" gets the parameters after "&", otherwise after "?";
			// each value is URL-encoded as UTF-8.
			conn = (HttpURLConnection) new URL(base + (base.indexOf('?') < 0 ? "?" : "&") + q).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// Any status other than 200 gives "", the same as an unreachable server.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[512];
			// read returns -1 at the end of the stream, and the loop also stops on a zero-byte
			// read.
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8").trim();
		} catch (Exception e) {
			return "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
