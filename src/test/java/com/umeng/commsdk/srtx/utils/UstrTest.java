/*
 * Robolectric tests that feed fixed inputs to the Ustr helpers for integer parsing, emptiness
 * checks, digit extraction and JSON lookup, and to Udate's day difference. Each test compares the
 * results with literal expected values.
 */
package com.umeng.commsdk.srtx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UstrTest {
	@Test
	public void strToIntParsesDecimalsElseDefault() {
		// "040" gives 40, so a leading zero is read as decimal. Non-numeric text, null and an
		// empty string all give the default.
		assertEquals(40, Ustr.StrToInt("040", -1));
		assertEquals(-3, Ustr.StrToInt("-3", 0));
		assertEquals(-1, Ustr.StrToInt("mid_1", -1));
		assertEquals(7, Ustr.StrToInt(null, 7));
		assertEquals(7, Ustr.StrToInt("", 7));
	}

	@Test
	public void isEmptyOnlyForNullAndBlank() {
		assertTrue(Ustr.IsEmpty(null));
		assertTrue(Ustr.IsEmpty(""));
		assertFalse(Ustr.IsEmpty("-1"));
	}

	@Test
	public void getNumCountsDigitsFromTheUnits() {
		// Digits are counted from the units: in 301, position 1 is 1, position 2 is 0 and position
		// 3 is 3. Position 3 of 12 is 0 because 12 has no hundreds digit.
		assertEquals(1, Ustr.GetNum(301, 3, 1));
		assertEquals(0, Ustr.GetNum(301, 3, 2));
		assertEquals(3, Ustr.GetNum(301, 3, 3));
		assertEquals(0, Ustr.GetNum(12, 3, 3));
	}

	@Test
	public void getJsonValueGivesDefaultForNullObjectMissingKeyOrBadNumber() throws Exception {
		assertEquals(-1, Ustr.GetJsonValue(null, "childid", -1, 0));
		JSONObject obj = new JSONObject("{\"n\":\"12\",\"s\":\"x\",\"i\":5}");
		// A missing key gives the default. The string "12" is parsed as a number, while "x" gives
		// the default when read as a number. A last argument of 1 reads the value as a string.
		assertEquals(0, Ustr.GetJsonValue(obj, "resume", 0, 0));
		assertEquals(12, Ustr.GetJsonValue(obj, "n", 0, 0));
		assertEquals(5, Ustr.GetJsonValue(obj, "i", 0, 0));
		assertEquals(-1, Ustr.GetJsonValue(obj, "s", -1, 0));
		assertEquals("x", Ustr.GetJsonValue(obj, "s", "", 1));
		assertEquals("", Ustr.GetJsonValue(obj, "rewardcode", "", 1));
	}

	@Test
	public void betweenTimeOfDDIsPositiveOncePastAndZeroForNoDate() {
		// Dates are yyyyMMdd integers. Today gives 0, a past date gives a positive count, a future
		// date a negative one, and 0 gives 0.
		assertEquals(0, Udate.BetweenTimeOfDD(Udate.Todayno()));
		assertTrue(Udate.BetweenTimeOfDD(20210522) > 1000);
		assertTrue(Udate.BetweenTimeOfDD(29991231) < 0);
		assertEquals(0, Udate.BetweenTimeOfDD(0));
	}
}
