/*
 * Stand-in (stubs/): the crash-report service's Crashlytics class (not to be had here).
 * Only the call the app makes: setUserIdentifier keeps the id it is given; nothing is sent.
 */
package com.crashlytics.android;

public class Crashlytics {
	private static String strUserIdentifier;

	/**
	 * Only keeps the id; the real Crashlytics attaches it to the crash reports it sends.
	 */
	public static void setUserIdentifier(String identifier) {
		strUserIdentifier = identifier;
	}
}
