/*
 * Stand-in for Firebase Auth (not served here): a credential from an identity provider, made by
 * GoogleAuthProvider.getCredential and handed to FirebaseAuth.signInWithCredential.
 */
package com.google.firebase.auth;

public class AuthCredential {

	private final String provider;
	final String idToken;
	final String accessToken;

	AuthCredential(String provider, String idToken, String accessToken) {
		this.provider = provider;
		this.idToken = idToken;
		this.accessToken = accessToken;
	}

	/**
	 * The provider id, e.g. "google.com".
	 */
	public String getProvider() {
		return provider;
	}
}
