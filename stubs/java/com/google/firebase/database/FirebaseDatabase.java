/*
 * Stand-in for Firebase Realtime Database (not served here): the app only takes the instance;
 * its level data lives on the level server.
 */
package com.google.firebase.database;

public class FirebaseDatabase {

	private static FirebaseDatabase instance;

	private FirebaseDatabase() {
	}

	public static synchronized FirebaseDatabase getInstance() {
		if (instance == null) {
			instance = new FirebaseDatabase();
		}
		return instance;
	}
}
