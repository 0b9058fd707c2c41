package com.alrera.maze;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Keeps the keys of the network levels the player has won, serialized in a file in the app's
 * private files directory.
 */
public class SerializableTools {

	private static final String NET_HISTORY_FILE = "net_history";

	/**
	 * The saved history; an empty list when none is saved or the file cannot be read.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<String> loadNetHistory(Context context) {
		File file = new File(context.getFilesDir(), NET_HISTORY_FILE);
		if (file.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				try {
					return (ArrayList<String>) in.readObject();
				} finally {
					in.close();
				}
			} catch (IOException | ClassNotFoundException | ClassCastException e) {
				Log.d("maze", "net history unreadable: " + e);
			}
		}
		return new ArrayList<>();
	}

	/**
	 * Replaces the saved history with the given list.
	 */
	public static void serializeNetHistory(ArrayList<String> history, Context context) {
		File file = new File(context.getFilesDir(), NET_HISTORY_FILE);
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(history);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.d("maze", "net history not saved: " + e);
		}
	}
}
