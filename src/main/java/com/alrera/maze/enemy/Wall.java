package com.alrera.maze.enemy;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.alrera.maze.Colors;
import com.alrera.maze.GameActivity;

/**
 * A full tile that the human cannot enter. Runs of walls are joined into slices, and the head of a
 * slice blocks and draws for all its tiles.
 */
public class Wall extends GameObject {

	public Wall(int tileY, int tileX) {
		super(tileY, tileX);
		solidBody = true;
		killIfHitBody = false;
		color = Colors.WALL_COLOR;
		makeBody(0, 0, BrickSizeX, BrickSizeY);// whole tile
	}

	@Override
	public void update(GameActivity game) {
		blockHuman(game);
	}

	/**
	 * Pushes the human out through GameObject.humanInteract. Tiles inside a slice are covered by
	 * the slice's head, which tests the whole slice while any of its tiles is near.
	 */
	void blockHuman(GameActivity game) {
		if (isConnected)
			return;
		Rect slice = fullSlice;
		if (slice != null) {
			humanInteract(game.human, slice, closestConnectedDistance(game.gameObjects) < BrickSizeX * 4);
		} else {
			humanInteract(game.human);
		}
	}

	/**
	 * The rectangle this tile stands for: its slice when it heads one, else its body.
	 */
	Rect getDrawRect() {
		Rect slice = fullSlice;
		if (slice != null)
			return slice;
		return body;
	}

	@Override
	public void draw(Canvas canvas) {
		if (destroyed || isConnected)// connected tiles are drawn by the head of their slice
			return;
		paint.setColor(color);
		canvas.drawRect(getDrawRect(), paint);
	}

	@Override
	public void doBackgroundUpdate(GameActivity game) {
		color = Colors.getSpecialWallColor(getDrawRect(), human.getRect(), getFading());
	}

	@Override
	public boolean interact(GameObject gameObject, GameActivity game) {
		return false;
	}

	@Override
	public boolean shouldInteract(GameObject gameObject) {
		return false;
	}

	@Override
	public void reset() {
		destroyed = false;// a bomb may have blown it away
	}

	@Override
	public boolean canInteract() {
		return false;
	}
}
