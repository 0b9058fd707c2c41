package com.alrera.maze;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Play Games achievements: one for reaching every fifth premade level (the levels with an
 * achievement picture), plus those the callers unlock by id.
 */
public class Achievements {

	/**
	 * Premade level numbers (1-based) that have an achievement, string resource
	 * "achievement_level_<number>".
	 */
	private static final int[] LEVEL_ACHIEVEMENTS = {5, 10, 15, 20, 25, 30, 35, 40, 45, 50};

	private static String levelAchievementId(int levelNumber, Context context) {
		return Tools.getStringResourceByName("achievement_level_" + levelNumber, context);
	}

	/**
	 * Unlocks the achievement of every level-number mark reached, where level is the 0-based index of
	 * the premade level reached.
	 */
	public static void checkAchievements(int level, Context context, SharedPreferences prefs) {
		for (int levelNumber : LEVEL_ACHIEVEMENTS) {
			if (level + 1 >= levelNumber) {
				unlockAchievement(levelAchievementId(levelNumber, context), context, prefs);
			}
		}
	}

	/**
	 * Restores the premade progress ("cur_level") from the level achievements the account has
	 * unlocked, e.g. after a reinstall. Progress is only ever raised.
	 */
	public static void getLevelBasedOnAchievements(GoogleSignInAccount account, final Context context, final SharedPreferences prefs) {
		Games.getAchievementsClient(context, account).load(false)
				.addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
					@Override
					public void onSuccess(AnnotatedData<AchievementBuffer> data) {
						AchievementBuffer buffer = data.get();
						int reached = -1;
						for (Achievement achievement : buffer) {
							if (achievement.getState() != Achievement.STATE_UNLOCKED) {
								continue;
							}
							for (int levelNumber : LEVEL_ACHIEVEMENTS) {
								if (achievement.getAchievementId().equals(levelAchievementId(levelNumber, context))) {
									reached = Math.max(reached, levelNumber - 1);
								}
							}
						}
						buffer.release();
						if (reached > prefs.getInt("cur_level", 0)) {
							prefs.edit().putInt("cur_level", reached).apply();
						}
					}
				});
	}

	/**
	 * Unlocks the achievement for the signed-in account. Each is sent once per account; prefs
	 * remembers which were sent. A null id (no such achievement) or no signed-in account does
	 * nothing.
	 */
	public static void unlockAchievement(String id, Context context, SharedPreferences prefs) {
		if (id == null) {
			return;
		}
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
		if (account == null) {
			return;
		}
		String sentKey = "achievement_sent_" + account.getId() + "_" + id;
		if (prefs.getBoolean(sentKey, false)) {
			return;
		}
		Games.getAchievementsClient(context, account).unlock(id);
		prefs.edit().putBoolean(sentKey, true).apply();
	}
}
