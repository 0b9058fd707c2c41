package com.alrera.maze;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * App-wide ids and the signed-in player's profile, kept in the "profile" preferences.
 */
public class Properties {

	/**
	 * AdMob ad unit of the interstitials.
	 */
	public static final String AD_ID = "ca-app-pub-0000000000000000/0000000000";

	/**
	 * Sent with every request to the level server, which only accepts this app's key.
	 */
	public static final String APP_KEY = "maze-android-2f6b1c";

	/**
	 * Google account ids of the level server's moderators, who may delete any level. None are set
	 * for this build.
	 */
	private static final String[] ADMIN_IDS = {};

	private static final String PLAY_GAMES_PACKAGE = "com.google.android.play.games";

	private static final String PREFS = "profile";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_GID = "gid";
	private static final String KEY_NAME = "name";
	private static final String KEY_PHOTO = "photo";
	private static final String KEY_USER = "user_key";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Keeps the Google sign-in: its id token (sent to the level server to prove the player), the
	 * Google id, the display name and the photo address.
	 */
	public static void saveToken(GoogleSignInAccount account, Context context) {
		prefs(context).edit()
				.putString(KEY_TOKEN, account.getIdToken())
				.putString(KEY_GID, account.getId())
				.putString(KEY_NAME, account.getDisplayName())
				.putString(KEY_PHOTO, account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString())
				.apply();
	}

	/**
	 * Keeps the Firebase uid of the signed-in user as the user key.
	 */
	public static void saveUser(FirebaseAuth auth, Context context) {
		FirebaseUser user = auth.getCurrentUser();
		if (user != null) {
			prefs(context).edit().putString(KEY_USER, user.getUid()).apply();
		}
	}

	/**
	 * Forgets the signed-in player (logout) and signs out of Firebase.
	 */
	public static void deleteProfileInfo(Context context) {
		prefs(context).edit().clear().apply();
		FirebaseAuth.getInstance().signOut();
	}

	/**
	 * The saved Google id token, or null when signed out.
	 */
	public static String getToken(Context context) {
		return prefs(context).getString(KEY_TOKEN, null);
	}

	/**
	 * The signed-in player. Never null: while signed out both fields are null.
	 */
	public static User getUser(Context context) {
		SharedPreferences p = prefs(context);
		return new User(p.getString(KEY_GID, null), p.getString(KEY_USER, null));
	}

	/**
	 * The saved Firebase uid, or null when signed out.
	 */
	public static String getFirebaseUserID(Context context) {
		return prefs(context).getString(KEY_USER, null);
	}

	/**
	 * Whether the Google id belongs to a moderator. A null id is nobody's.
	 */
	public static boolean isAdmin(String gid) {
		if (gid == null) {
			return false;
		}
		for (String admin : ADMIN_IDS) {
			if (admin.equals(gid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the Play Games app is installed, which achievements need.
	 */
	public static boolean isGooglePlayGamesInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(PLAY_GAMES_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
