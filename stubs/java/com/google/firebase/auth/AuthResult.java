/*
 * Stand-in for Firebase Auth (not served here): the outcome of a successful sign-in.
 */
package com.google.firebase.auth;

public interface AuthResult {

	/**
	 * The user now signed in.
	 */
	FirebaseUser getUser();
}
