/*
 * Stand-in (stubs/): the push service's InstanceIdResult (not to be had here): holds the token.
 */
package com.google.firebase.iid;

/**
 * A class with only the token; the real InstanceIdResult is an interface that also has getId.
 */
public class InstanceIdResult {
	private final String strToken;

	InstanceIdResult(String token) {
		strToken = token;
	}

	public String getToken() {
		return strToken;
	}
}
