/*
 * Stand-in for Play Games Services (play-services-games, not served here): the entry point that
 * hands out the clients for a signed-in Google account.
 */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {

	private Games() {
	}

	public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
		return new AchievementsClient(context, account);
	}

	public static GamesClient getGamesClient(Context context, GoogleSignInAccount account) {
		return new GamesClient(context, account);
	}
}
