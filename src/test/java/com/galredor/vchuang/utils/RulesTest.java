/*
 * Pins down the app's small rules by calling the utilities directly: HttpTool.caculateSign over a
 * parameter map, the output form of MD5Util.MD5, SharePreferce defaults, null handling and
 * clearing, and DateUtils.getTime on Unix seconds. No screen is driven.
 */
package com.galredor.vchuang.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galredor.vchuang.AppTestCase;
import com.galredor.vchuang.http.HttpTool;
import com.galredor.vchuang.sharedpreferences.SharePreferce;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** The rules the app's requests and screens rest on: signing, MD5, cache defaults, dates (Des3: FeedJobsTest). */
public class RulesTest extends AppTestCase {

	@Test
	public void requestSignIgnoresParamOrderAndCoversEveryParam() {
		List<String> keys = new ArrayList<String>();
		Collections.addAll(keys, "appid", "username", "password", "money", "timeline");
		Map<String, String> a = new LinkedHashMap<String, String>(), b = new LinkedHashMap<String, String>();
		for (String k : keys)
			a.put(k, k + "-v");
		// b gets the same pairs in reverse insertion order, so an equal sign shows that order does
		// not matter.
		Collections.reverse(keys);
		for (String k : keys)
			b.put(k, k + "-v");
		String sign = HttpTool.caculateSign(a);
		assertEquals(sign, HttpTool.caculateSign(b));
		// For each key, both a changed value and a removed key must change the sign, so every
		// parameter is covered.
		for (String k : keys) {
			Map<String, String> c = new LinkedHashMap<String, String>(a);
			c.put(k, k + "-w");
			assertNotEquals(k, sign, HttpTool.caculateSign(c));
			c.remove(k);
			assertNotEquals(k, sign, HttpTool.caculateSign(c));
		}
		// a value moved to another name changes the sign too
		Map<String, String> d = new LinkedHashMap<String, String>(a);
		d.put("money", a.get("password"));
		d.put("password", a.get("money"));
		assertNotEquals(sign, HttpTool.caculateSign(d));
	}

	@Test
	public void md5MatchesKnownVectorsAsCallersLowerCaseIt() {
		// Known vectors for abc and the empty string; the output is lower-cased first, as callers
		// do, because the pattern below leaves the case open.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.MD5("abc").toLowerCase());
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.MD5("").toLowerCase());
		// UTF-8 bytes, as the server hashes Chinese text
		assertEquals("fc954d25ec153a16f143e2762710503f", MD5Util.MD5("代理").toLowerCase());
		assertTrue(MD5Util.MD5("abc").matches("[0-9a-fA-F]{32}"));
	}

	@Test
	public void sharePreferceDefaultsAndClear() {
		SharePreferce prefs = SharePreferce.getInstance(context());
		// Missing keys read back as the empty string, false and 0.
		assertEquals("", prefs.getString("rules_none"));
		assertFalse(prefs.getBoolean("rules_none"));
		assertEquals(0, prefs.getInt("rules_none"));
		prefs.setCache("rules_s", "x");
		// Storing null for a string must read back as the empty string, not as the old value.
		prefs.setCache("rules_s", (String) null);
		assertEquals("", prefs.getString("rules_s"));
		prefs.setCache("rules_s", "x");
		prefs.setCache("rules_b", true);
		prefs.setCache("rules_i", 7);
		assertEquals(7, prefs.getInt("rules_i"));
		// clearCache must remove strings, booleans and ints alike, so all three read back as their
		// defaults.
		prefs.clearCache();
		assertEquals("", prefs.getString("rules_s"));
		assertFalse(prefs.getBoolean("rules_b"));
		assertEquals(0, prefs.getInt("rules_i"));
	}

	@Test
	public void dateUtilsFormatsUnixSecondsAndRefusesText() {
		TimeZone zone = TimeZone.getDefault();
		// The zone is fixed to UTC+8 so the expected strings hold, then restored in finally for
		// the other tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			// 1433133000 seconds is 04:30 UTC, so 12:30 in UTC+8; 0 is the epoch, which shows as
			// 08:00.
			assertEquals("2015-06-01 12:30", DateUtils.getTime("1433133000"));
			assertEquals("1970-01-01 08:00", DateUtils.getTime("0"));
		} finally {
			TimeZone.setDefault(zone);
		}
		// Empty text, letters and a dashed date cannot be parsed as seconds and must throw
		// NumberFormatException rather than return a string.
		for (String bad : new String[] { "", "abc", "2015-06-01" })
			try {
				DateUtils.getTime(bad);
				fail(bad);
			} catch (NumberFormatException expected) {
			}
	}
}
