/*
 * Round-trips a string array through UPreferences, then checks that clear removes both strings and
 * booleans.
 */
package com.fentevia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brivirio.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Stored preferences. */
public class UPreferencesTest extends AppTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** Arrays survive a round trip (a missing key gives [""]); clear drops everything. */
	@Test
	public void preferenceArraysAndClear() {
		// Korean text and an empty middle entry check that non-ASCII and empty items keep their
		// place in the round trip.
		String[] arr = { "서연", "", "3" };
		assertTrue(UPreferences.setArray(app, "k", arr));
		assertArrayEquals(new String[] { "서연", "", "3" }, UPreferences.getArray(app, "k"));
		assertArrayEquals(new String[] { "" }, UPreferences.getArray(app, "none"));
		UPreferences.setBoolean(app, "b", true);
		UPreferences.clear(app);
		assertEquals("", UPreferences.getString(app, "k"));
		assertFalse(UPreferences.getBoolean(app, "b"));
		// A null context is expected to give false even when true is passed as the default.
		assertFalse(UPreferences.getBoolean(null, "b", true));
	}
}
