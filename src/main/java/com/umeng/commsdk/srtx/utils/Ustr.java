package com.umeng.commsdk.srtx.utils;

import org.json.JSONObject;

public class Ustr {
	public static boolean IsEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** Decimal value of str, or def when it is null, empty or not a number. */
	public static int StrToInt(String str, int def) {
		if (IsEmpty(str))
			return def;
		try {
			// Trimmed first, so " 42 " gives 42; a value past int range gives def.
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Digit pos (1 = units) of value read as an ndigits-digit number. */
	public static int GetNum(int value, int ndigits, int pos) {
		if (pos < 1 || pos > ndigits)
			return 0;
		// The sign is dropped: -301 reads like 301.
		int v = Math.abs(value);
		for (int i = 1; i < pos; i++)
			v /= 10;
		return v % 10;
	}

	/** valuetype 0 gives an Integer, 1 a String; def when obj is null or has no usable value. */
	public static Object GetJsonValue(JSONObject obj, String key, Object def, int valuetype) {
		if (obj == null || key == null || !obj.has(key) || obj.isNull(key))
			return def;
		if (valuetype == 0) {
			Object v = obj.opt(key);
			if (v instanceof Number)
				return ((Number) v).intValue();
			// MIN_VALUE marks a failed parse, so a stored "-2147483648" also comes back as def.
			int n = StrToInt(String.valueOf(v), Integer.MIN_VALUE);
			return n == Integer.MIN_VALUE ? def : n;
		}
		// Non-string values come back as text: 5 gives "5".
		return obj.optString(key, def == null ? null : String.valueOf(def));
	}
}
