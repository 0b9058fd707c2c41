package com.alrera.maze;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * One level object of the level server's getlevels.php answer (a JSON array of these).
 * Keys:
 *   "key"          string, required  the level's file key (level-store.example/<key>,
 *                                    storage.example/levels/<key>)
 *   "md5"          string, required  MD5 of the level file's text
 *   "name"         string, required  the level name; "_" is shown as a space
 *   "date"         string, required  upload time, epoch milliseconds as decimal digits; also the
 *                                    page_id cursor of the recent sort (levels older than it)
 *   "rating"       number, optional  average rating 1.0..5.0; left out (or null) while unrated
 *   "rating_count" int,    optional  number of ratings
 *   "user_id"      string, optional  the publisher's user key (Firebase uid)
 *   "user_name"    string, optional  the publisher's display name
 *   "profile_icon" string, optional  address of the publisher's photo
 *   "completions"  int,    optional  times the level was won
 *   "attempts"     int,    optional  times the level was started
 * Difficulty (the hardest-first sort uses the same): 100 - 100 * completions / attempts,
 * within 0..100, and 0 without attempts.
 */

/**
 * A level shared on the level server, as listed by getlevels.php.
 */
public class NetLevel {

	private final String key;
	private final String md5;
	private final String name;

	/**
	 * Upload time in epoch milliseconds, as sent; the paging cursor of the recent sort.
	 */
	public String date;
	private float rating;
	public int ratingCount;
	public String userID;
	public String userName;
	public String profileIcon;
	public int numCompletions;
	public int numAttempts;

	private final boolean hasRating, hasRatingCount, hasUserName, hasIcon, hasCompletions, hasAttempts;

	public NetLevel(JSONObject json) throws JSONException {
		key = json.getString("key");
		md5 = json.getString("md5");
		name = json.getString("name");
		date = json.getString("date");

		hasRating = has(json, "rating");
		if (hasRating) {
			rating = (float) json.getDouble("rating");
		}
		hasRatingCount = has(json, "rating_count");
		if (hasRatingCount) {
			ratingCount = json.getInt("rating_count");
		}
		if (has(json, "user_id")) {
			userID = json.getString("user_id");
		}
		hasUserName = has(json, "user_name") && json.getString("user_name").length() > 0;
		if (hasUserName) {
			userName = json.getString("user_name");
		}
		hasIcon = has(json, "profile_icon") && json.getString("profile_icon").length() > 0;
		if (hasIcon) {
			profileIcon = json.getString("profile_icon");
		}
		hasCompletions = has(json, "completions");
		if (hasCompletions) {
			numCompletions = json.getInt("completions");
		}
		hasAttempts = has(json, "attempts");
		if (hasAttempts) {
			numAttempts = json.getInt("attempts");
		}
	}

	private static boolean has(JSONObject json, String name) {
		return json.has(name) && !json.isNull(name);
	}

	public String getKey() {
		return key;
	}

	public String getMD5() {
		return md5;
	}

	/**
	 * The name for display, with underscores shown as spaces.
	 */
	public String getSimpleName() {
		return name.replace("_", " ");
	}

	/**
	 * Upload time in epoch milliseconds, 0 when the date is not a number.
	 */
	public long getDateLong() {
		try {
			return Long.parseLong(date.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean hasRaing() {
		return hasRating;
	}

	public float getRating() {
		return rating;
	}

	public boolean hasRatingCount() {
		return hasRatingCount;
	}

	public boolean hasUserName() {
		return hasUserName;
	}

	/**
	 * The publisher's name, or null when the level has none.
	 */
	public String getUserName() {
		return userName;
	}

	public boolean hasIcon() {
		return hasIcon;
	}

	public boolean hasCompletions() {
		return hasCompletions;
	}

	public boolean hasAttempts() {
		return hasAttempts;
	}

	/**
	 * Share of attempts that did not end in a win, 0 (everyone wins) to 100 (nobody does); 0 while
	 * the level has no attempts.
	 */
	public int getDifficulty() {
		if (numAttempts <= 0) {
			return 0;
		}
		int difficulty = 100 - Math.round(100f * numCompletions / numAttempts);
		return Math.max(0, Math.min(100, difficulty));
	}
}
