/*
 * Stand-in (stubs/): the push service's FirebaseApp (not to be had here).
 * getApps answers one default app, as if the service had been set up at start, so
 * LogoActivity.initGCM goes on to ask FirebaseInstanceId for the push token.
 */
package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class FirebaseApp {
	private static final FirebaseApp DEFAULT_APP = new FirebaseApp();

	/**
	 * Context ignored, one app always; the real getApps lists initialized apps, possibly none.
	 */
	public static List<FirebaseApp> getApps(Context context) {
		return Collections.singletonList(DEFAULT_APP);
	}
}
