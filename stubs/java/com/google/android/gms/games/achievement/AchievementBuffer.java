/*
 * Stand-in for Play Games Services (play-services-games, not served here): the achievements
 * AchievementsClient.load returns; release it when done.
 */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AchievementBuffer implements Iterable<Achievement> {

	private List<Achievement> achievements;

	public AchievementBuffer(List<Achievement> achievements) {
		this.achievements = new ArrayList<>(achievements);
	}

	public int getCount() {
		return achievements.size();
	}

	public Achievement get(int position) {
		return achievements.get(position);
	}

	@Override
	public Iterator<Achievement> iterator() {
		return achievements.iterator();
	}

	/**
	 * Frees the buffer; it is empty afterwards.
	 */
	public void release() {
		achievements = new ArrayList<>();
	}
}
