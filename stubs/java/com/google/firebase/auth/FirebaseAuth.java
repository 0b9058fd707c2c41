/*
 * Stand-in for Firebase Auth (not served here): a local auth service. signInWithCredential takes
 * a Google credential and signs in a user whose uid is derived deterministically from the Google
 * account in the id token (its "sub" claim, or the whole token when it is not a JWT); the user
 * stays signed in for the process until signOut.
 */
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FirebaseAuth {

	private static FirebaseAuth instance;

	private FirebaseUser currentUser;

	private FirebaseAuth() {
	}

	public static synchronized FirebaseAuth getInstance() {
		if (instance == null) {
			instance = new FirebaseAuth();
		}
		return instance;
	}

	/**
	 * The signed-in user, or null.
	 */
	public synchronized FirebaseUser getCurrentUser() {
		return currentUser;
	}

	/**
	 * Signs in the user of the credential's Google account. Fails when the credential has no id
	 * token or is not a Google one.
	 */
	public Task<AuthResult> signInWithCredential(AuthCredential credential) {
		final FirebaseUser user;
		try {
			Identity identity = identify(credential);
			user = new FirebaseUser(identity.uid, identity.displayName);
		} catch (IllegalArgumentException e) {
			return Tasks.forException(e);
		}
		synchronized (this) {
			currentUser = user;
		}
		return Tasks.<AuthResult>forResult(new AuthResult() {
			@Override
			public FirebaseUser getUser() {
				return user;
			}
		});
	}

	public synchronized void signOut() {
		currentUser = null;
	}

	static final class Identity {
		final String uid;
		final String displayName;

		Identity(String uid, String displayName) {
			this.uid = uid;
			this.displayName = displayName;
		}
	}

	/**
	 * The account a Google credential names: a 28-character uid (as long as Firebase uids
	 * are), hex of SHA-256 of the account's subject, and the token's "name" claim.
	 */
	static Identity identify(AuthCredential credential) {
		if (credential == null || !GoogleAuthProvider.PROVIDER_ID.equals(credential.getProvider())) {
			throw new IllegalArgumentException("Not a Google credential.");
		}
		String idToken = credential.idToken;
		if (idToken == null || idToken.length() == 0) {
			throw new IllegalArgumentException("The credential has no id token.");
		}
		String subject = idToken;
		String name = null;
		String[] parts = idToken.split("\\.");
		if (parts.length == 3) {
			try {
				byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
				JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
				if (claims.has("sub")) {
					subject = claims.getString("sub");
				}
				if (claims.has("name")) {
					name = claims.getString("name");
				}
			} catch (IllegalArgumentException | JSONException e) {
				// not a readable JWT: the whole token names the account
			}
		}
		return new Identity(uidFor(subject), name);
	}

	private static String uidFor(String subject) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest(("google.com:" + subject).getBytes(StandardCharsets.UTF_8));
			StringBuilder uid = new StringBuilder();
			for (int i = 0; i < 14; i++) {
				uid.append(String.format("%02x", digest[i] & 0xff));
			}
			return uid.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
