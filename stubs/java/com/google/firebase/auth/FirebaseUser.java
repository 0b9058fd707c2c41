/*
 * Stand-in for Firebase Auth (not served here): a signed-in user of the local auth stand-in. The
 * uid is derived from the Google account the credential names, so the same account always gets
 * the same uid.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

	private final String uid;
	private final String displayName;

	FirebaseUser(String uid, String displayName) {
		this.uid = uid;
		this.displayName = displayName;
	}

	public String getUid() {
		return uid;
	}

	/**
	 * The name the credential's id token carries, or null.
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Succeeds when the credential belongs to this user's account, fails otherwise.
	 */
	public Task<Void> reauthenticate(AuthCredential credential) {
		try {
			FirebaseAuth.Identity identity = FirebaseAuth.identify(credential);
			if (!uid.equals(identity.uid)) {
				return Tasks.forException(new IllegalArgumentException("The credential belongs to another user."));
			}
			return Tasks.forResult(null);
		} catch (IllegalArgumentException e) {
			return Tasks.forException(e);
		}
	}
}
