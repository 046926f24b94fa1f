package com.umeng.commsdk.srtx.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Udate {
	/** Today as yyyymmdd. */
	public static int Todayno() {
		// Locale.US keeps ASCII digits whatever the device locale, so parseInt can read the
		// result.
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
	}

	/** Days from the date yyyymmdd to today: positive once it is past, 0 for today or a bad date. */
	public static int BetweenTimeOfDD(int dateno) {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Strict parsing: a month of 13 is refused and gives 0 instead of rolling into the next
		// year.
		df.setLenient(false);
		try {
			long then = df.parse(String.valueOf(dateno)).getTime();
			long today = df.parse(String.valueOf(Todayno())).getTime();
			// Rounded, not truncated, so a 23- or 25-hour day across a clock change still counts
			// as one day.
			return (int) Math.round((today - then) / (double) TimeUnit.DAYS.toMillis(1));
		} catch (ParseException e) {
			return 0;
		}
	}
}
