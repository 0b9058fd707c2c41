/*
 * Stand-in for Play Games Services (play-services-games, not served here): achievements of one
 * signed-in account, kept on this device in the "play_games_achievements" preferences. Unlocking
 * a new one shows a notice over the popup view (GamesClient.setViewForPopups).
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AchievementsClient {

	/**
	 * Action of the intent getAchievementsIntent gives: the Play Games achievements screen.
	 */
	public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

	private static final String PREFS = "play_games_achievements";

	private final Context context;
	private final String unlockedKey;

	AchievementsClient(Context context, GoogleSignInAccount account) {
		this.context = context.getApplicationContext();
		String accountId = account.getId() != null ? account.getId() : account.getEmail();
		unlockedKey = "unlocked_" + accountId;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Unlocks the achievement; unlocking one already unlocked changes nothing.
	 */
	public void unlock(String id) {
		boolean added;
		synchronized (AchievementsClient.class) {
			Set<String> unlocked = new HashSet<>(prefs().getStringSet(unlockedKey, new HashSet<String>()));
			added = unlocked.add(id);
			if (added) {
				prefs().edit().putStringSet(unlockedKey, unlocked).apply();
			}
		}
		if (added) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					View view = GamesClient.getViewForPopups();
					if (view != null && view.isAttachedToWindow()) {
						Toast.makeText(view.getContext(), "Achievement unlocked", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * The account's achievements known on this device (those unlocked).
	 */
	public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
		Set<String> unlocked;
		synchronized (AchievementsClient.class) {
			unlocked = new HashSet<>(prefs().getStringSet(unlockedKey, new HashSet<String>()));
		}
		List<Achievement> achievements = new ArrayList<>();
		for (String id : unlocked) {
			achievements.add(new UnlockedAchievement(id));
		}
		return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(achievements), false));
	}

	/**
	 * An intent for the achievements screen, for startActivityForResult.
	 */
	public Task<Intent> getAchievementsIntent() {
		return Tasks.forResult(new Intent(ACTION_VIEW_ACHIEVEMENTS));
	}

	private static class UnlockedAchievement implements Achievement {
		private final String id;

		UnlockedAchievement(String id) {
			this.id = id;
		}

		@Override
		public String getAchievementId() {
			return id;
		}

		@Override
		public int getState() {
			return STATE_UNLOCKED;
		}
	}
}
