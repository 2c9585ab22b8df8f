/*
 * Stand-in (stubs/): the push service's FirebaseInstanceId (not to be had here).
 * The token is made on the device (a random UUID kept for the process) and handed out as an
 * already completed Task of the served play-services-tasks library.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
	private static final String TOKEN = UUID.randomUUID().toString();

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	/**
	 * Completes at once with a local UUID; the real Task completes later with a token from the
	 * service.
	 */
	public Task<InstanceIdResult> getInstanceId() {
		return Tasks.forResult(new InstanceIdResult(TOKEN));
	}
}
