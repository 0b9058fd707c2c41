/*
 * Stand-in for Play Games Services (play-services-games, not served here): general games client;
 * the view set for popups is where the "achievement unlocked" notice shows.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.ref.WeakReference;

public class GamesClient {

	private static WeakReference<View> viewForPopups = new WeakReference<>(null);

	GamesClient(Context context, GoogleSignInAccount account) {
	}

	/**
	 * Popups (achievement unlocked) show over this view from now on.
	 */
	public Task<Void> setViewForPopups(View view) {
		synchronized (GamesClient.class) {
			viewForPopups = new WeakReference<>(view);
		}
		return Tasks.forResult(null);
	}

	static synchronized View getViewForPopups() {
		return viewForPopups.get();
	}
}
