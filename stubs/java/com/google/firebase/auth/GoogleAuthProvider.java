/*
 * Stand-in for Firebase Auth (not served here): makes a Google credential from a Google Sign-In
 * id token (and/or access token).
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {

	public static final String PROVIDER_ID = "google.com";

	public static AuthCredential getCredential(String idToken, String accessToken) {
		return new AuthCredential(PROVIDER_ID, idToken, accessToken);
	}
}
