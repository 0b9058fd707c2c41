package com.alrera.maze;

/**
 * The signed-in player as the level server knows them. Both fields are null while nobody is signed
 * in.
 */
public class User {
	/**
	 * The Google account id.
	 */
	public String gid;
	/**
	 * The user key: the Firebase uid, which the level server stores as a level's publisher.
	 */
	public String key;

	public User(String gid, String key) {
		this.gid = gid;
		this.key = key;
	}
}
