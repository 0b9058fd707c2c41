/*
 * Stand-in for parts of a real device that Robolectric (the device's stand-in here) lacks: the
 * media information that a device's MediaPlayer reads from its audio files (without it
 * MediaPlayer.create returns null under Robolectric), and the app's folder in external storage,
 * Android/data/<package>, which a device makes for an app that uses its external files folder.
 */
package com.alrera.maze.host;

import android.os.Environment;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

public final class Device {
	private Device() {}

	/** Call before an activity starts: every MediaPlayer then prepares, plays and loops. */
	public static void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		new File(Environment.getExternalStorageDirectory(), "Android/data/com.alrera.maze").mkdirs();
	}
}
