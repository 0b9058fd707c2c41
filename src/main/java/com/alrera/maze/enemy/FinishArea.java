package com.alrera.maze.enemy;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.alrera.maze.Colors;
import com.alrera.maze.GameActivity;

/**
 * The goal. While a switch is still off it is only outlined and lets everything pass. Once all
 * switches are on it is filled, stops bullets, and touching it calls GameActivity.reachedFinish.
 */
public class FinishArea extends GameObject {

	public FinishArea(int tileY, int tileX) {
		super(tileY, tileX);
		solidBody = true;
		killIfHitBody = false;
		fadeAmount = 30;
		fadeSpeed = 1.5f;
		makeBody(0, 0, BrickSizeX, BrickSizeY);// whole tile
	}

	@Override
	public void update(GameActivity game) {
		if (GameActivity.FinishActivated && distanceFromHuman < BrickSizeX * 2) {
			if (Rect.intersects(game.human.getRect(), body)) {
				game.reachedFinish();
			}
		}
	}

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
		if (GameActivity.FinishActivated) {
			paint.setStyle(Paint.Style.FILL);
		} else {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(Math.max(1, BrickSizeX / 10));
		}
		paint.setColor(color);
		canvas.drawRect(getDrawRect(), paint);
	}

	@Override
	public void doBackgroundUpdate(GameActivity game) {
		color = Colors.getFinishColor(getDrawRect(), human.getRect(), getFading());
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
	}

	@Override
	public boolean canInteract() {
		return false;
	}
}
