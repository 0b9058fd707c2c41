package com.alrera.maze.enemy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.alrera.maze.Colors;
import com.alrera.maze.GameActivity;
import com.alrera.maze.Tools;

/**
 * A wall that blocks the human like any other but only shows when the human is within about two
 * tiles of it, growing brighter the closer the human comes. Projectiles pass through it.
 */
public class InvisibleWall extends Wall {

	int alpha = 0;

	public InvisibleWall(int tileY, int tileX) {
		super(tileY, tileX);
		solidBody = false;
	}

	@Override
	public void draw(Canvas canvas) {
		if (destroyed || isConnected || alpha <= 0)
			return;
		paint.setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
		canvas.drawRect(getDrawRect(), paint);
	}

	@Override
	public void doBackgroundUpdate(GameActivity game) {
		Rect rect = getDrawRect();
		color = Colors.getDarkSpecialWallColor(rect, human.getRect(), 0);
		// Fully shown when touching, gone at two tiles from the human's centre.
		double dis = Tools.calculateDistanceFromRectange(rect, human.getRect().centerX(), human.getRect().centerY());
		double visibleRange = BrickSizeX * 2;
		if (dis >= visibleRange) {
			alpha = 0;
		} else {
			alpha = (int) (255 * (1 - dis / visibleRange));
		}
	}
}
