package com.alrera.maze;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.TypedValue;

import java.io.File;

/**
 * Small helpers shared by the screens and the game objects: unit conversion, geometry and the pro
 * flag.
 */
public class Tools {

	/**
	 * Converts a size in dp to whole pixels for the context's screen density, rounded to the nearest
	 * pixel.
	 */
	public static int dpToPx(int dp, Context context) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}

	/**
	 * Angle in radians of the line from the centre of from to the centre of to, so that cos gives the
	 * x part and sin the y part (y grows downwards, as on the canvas).
	 */
	public static double angle(Rect from, Rect to) {
		return Math.atan2(to.centerY() - from.centerY(), to.centerX() - from.centerX());
	}

	/**
	 * Straight-line distance between two points, truncated to whole pixels.
	 */
	public static int calculateDistanceBetweenPoints(int x1, int y1, int x2, int y2) {
		long dx = x2 - x1;
		long dy = y2 - y1;
		return (int) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Distance from the point to the nearest edge of the rectangle, 0 when the point lies inside it.
	 */
	public static double calculateDistanceFromRectange(Rect rect, int x, int y) {
		int dx = Math.max(Math.max(rect.left - x, 0), x - rect.right);
		int dy = Math.max(Math.max(rect.top - y, 0), y - rect.bottom);
		return Math.sqrt((double) dx * dx + (double) dy * dy);
	}

	/**
	 * Records the bought pro upgrade: for this process in Monotization.paid and for later starts as
	 * the "premium" flag in the "pref" preferences, which the screens read.
	 */
	public static void goPro(Context context) {
		Monotization.paid = true;
		SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("premium", true).apply();
	}

	/**
	 * Whether the pro upgrade has been recorded by goPro.
	 */
	public static boolean isPro(Context context) {
		return context.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("premium", false);
	}

	/**
	 * Custom levels are saved as files in the app's external files directory, so any file there
	 * means the player has made one.
	 */
	public static boolean hasCreatedCustomLevels(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			return false;
		}
		String[] files = dir.list();
		return files != null && files.length > 0;
	}

	/**
	 * The string resource with the given name, or null when the app has no string of that name.
	 */
	public static String getStringResourceByName(String name, Context context) {
		int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
		if (resId == 0) {
			return null;
		}
		return context.getString(resId);
	}
}
