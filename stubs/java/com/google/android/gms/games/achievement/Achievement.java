/*
 * Stand-in for Play Games Services (play-services-games, not served here): one achievement as
 * AchievementsClient.load lists it.
 */
package com.google.android.gms.games.achievement;

public interface Achievement {

	int STATE_UNLOCKED = 0;
	int STATE_REVEALED = 1;
	int STATE_HIDDEN = 2;

	String getAchievementId();

	/**
	 * STATE_UNLOCKED, STATE_REVEALED or STATE_HIDDEN.
	 */
	int getState();
}
