package com.fentevia.util;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.brivirio.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Log levels. */
public class UDebugTest extends AppTest {

	/** Off: INFO and up print, VERBOSE/DEBUG and debug() do not. Debug mode: all print, debug() at WARN. */
	@Test
	public void debugLevels() {
		ShadowLog.clear();
		try {
			// Levels 0 and 2 to 4 print as VERBOSE, INFO, WARN, ERROR; with debug off, 0 and 1
			// print nothing.
			for (int i = 0; i <= 4; i++) UDebug.displayLog(i, "T", "m" + i);
			UDebug.debug("T", "d");
			UDebug.debugMode();
			UDebug.displayLog(0, "T", "v");
			UDebug.debug("T", "d2");
		} finally {
			// Static, so reset for later tests.
			UDebug.IS_DEBUG = false;
		}
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) sb.append(item.type).append(item.msg).append(' ');
		assertEquals(Log.INFO + "m2 " + Log.WARN + "m3 " + Log.ERROR + "m4 " + Log.VERBOSE + "v " + Log.WARN + "d2 ", sb.toString());
	}
}
