/*
 * Stand-in for parts of a real device that Robolectric (the device's stand-in here) lacks: the
 * media information that a device's MediaPlayer reads from its audio files (without it
 * MediaPlayer.create returns null under Robolectric), the phone's accelerometer, and the app's
 * folder in external storage, Android/data/<package>, which a device makes for an app that uses its
 * external files folder.
 */
package com.alrera.maze.host;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;

public final class Device {
	private Device() {}

	/**
	 * Call before an activity starts: every MediaPlayer then prepares and plays a track an hour
	 * long (so that none loops within a run), and the SensorManager has an accelerometer.
	 */
	public static void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
		new File(Environment.getExternalStorageDirectory(), "Android/data/com.alrera.maze").mkdirs();
	}
}
