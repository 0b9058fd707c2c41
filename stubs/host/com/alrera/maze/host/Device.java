/*
 * Stand-in for parts of a real device that Robolectric (the device's stand-in here) lacks: the
 * media information that a device's MediaPlayer reads from its audio files. Without it
 * MediaPlayer.create returns null under Robolectric.
 */
package com.alrera.maze.host;

import org.robolectric.shadows.ShadowMediaPlayer;

public final class Device {
	private Device() {}

	/** Call before an activity starts: every MediaPlayer then prepares, plays and loops. */
	public static void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}
}
