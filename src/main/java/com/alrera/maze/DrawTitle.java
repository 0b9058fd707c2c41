package com.alrera.maze;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Draws the level title across the game for 3 seconds after it is first drawn, fading out over
 * the last half second.
 */
public class DrawTitle {

	private static final long SHOW_MS = 3000;
	private static final long FADE_MS = 500;
	/**
	 * A title not drawn for this long counts as shown anew when it comes back (the same level
	 * started again).
	 */
	private static final long NEW_SHOWING_GAP_MS = 1000;

	private static String shownTitle;
	private static long firstDrawn;
	private static long lastDrawn;

	/**
	 * Call on every frame while the title may show. The paint is left as it was given.
	 */
	public static void Draw(Canvas canvas, Paint paint, String title, Context context) {
		if (title == null) {
			return;
		}
		long now = System.currentTimeMillis();
		if (!title.equals(shownTitle) || now - lastDrawn > NEW_SHOWING_GAP_MS) {
			shownTitle = title;
			firstDrawn = now;
		}
		lastDrawn = now;
		long shown = now - firstDrawn;
		if (shown >= SHOW_MS) {
			return;
		}
		int alpha = 255;
		if (shown > SHOW_MS - FADE_MS) {
			alpha = (int) (255 * (SHOW_MS - shown) / FADE_MS);
		}

		int oldColor = paint.getColor();
		float oldTextSize = paint.getTextSize();
		Paint.Align oldAlign = paint.getTextAlign();
		Paint.Style oldStyle = paint.getStyle();
		Typeface oldTypeface = paint.getTypeface();
		boolean oldAntiAlias = paint.isAntiAlias();

		int width = canvas.getWidth();
		float textSize = Tools.dpToPx(36, context);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize);
		// long names are shrunk to fit the width
		float textWidth = paint.measureText(title);
		if (textWidth > width * 0.9f) {
			textSize = textSize * width * 0.9f / textWidth;
			paint.setTextSize(textSize);
		}

		float baseline = canvas.getHeight() / 3f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(alpha * 150 / 255, 0, 0, 0));
		canvas.drawRect(0, baseline - textSize * 1.2f, width, baseline + textSize * 0.6f, paint);
		paint.setColor(Color.argb(alpha, 255, 255, 255));
		canvas.drawText(title, width / 2f, baseline, paint);

		paint.setColor(oldColor);
		paint.setTextSize(oldTextSize);
		paint.setTextAlign(oldAlign);
		paint.setStyle(oldStyle);
		paint.setTypeface(oldTypeface);
		paint.setAntiAlias(oldAntiAlias);
	}
}
