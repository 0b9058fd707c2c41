package com.alrera.maze.enemy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.alrera.maze.Colors;
import com.alrera.maze.GameActivity;

/**
 * Touching the bomb lights its fuse. FUSE_TIME later it explodes: every wall kind but doors on the
 * 3x3 tiles around it is blown away (until the next reset) and the human dies if inside that area.
 * The flash shows for FLASH_TIME, then the bomb itself is gone.
 */
public class Bomb extends GameObject {

	final int STATE_IDLE = 0;
	final int STATE_LIT = 1;
	final int STATE_EXPLODING = 2;
	final long FUSE_TIME = 2000;
	final long FLASH_TIME = 400;

	int state = STATE_IDLE;
	long time;
	Rect blastArea;// the tiles from row I-1 to I+1 and column J-1 to J+1

	public Bomb(int tileY, int tileX) {
		super(tileY, tileX);
		solidBody = false;
		killIfHitBody = false;
		color = Colors.RED;
		fadeAmount = 30;
		fadeSpeed = 1.5f;

		int left = Math.max(J - 1, 0);
		int right = Math.min(J + 1, GameActivity.mapSizeX - 1);
		int top = Math.max(I - 1, 0);
		int bottom = Math.min(I + 1, GameActivity.mapSizeY - 1);
		blastArea = new Rect(GameActivity.LevelPosX[left], GameActivity.LevelPosY[top],
				GameActivity.LevelPosX[right] + BrickSizeX, GameActivity.LevelPosY[bottom] + BrickSizeY);
	}

	@Override
	public void update(GameActivity game) {
		switch (state) {
		case STATE_IDLE:
			if (distanceFromHuman < BrickSizeX * 2 && Rect.intersects(game.human.getRect(), body)) {
				state = STATE_LIT;
				time = System.currentTimeMillis();
				game.playSound(GameActivity.SOUND_BOMB_SWITCH);
			}
			break;
		case STATE_LIT:
			if (System.currentTimeMillis() - time > FUSE_TIME) {
				explode(game);
			}
			break;
		case STATE_EXPLODING:
			if (Rect.intersects(game.human.getRect(), blastArea)) {
				game.kill();
			}
			if (System.currentTimeMillis() - time > FLASH_TIME) {
				destroyed = true;
			}
			break;
		}
	}

	void explode(GameActivity game) {
		state = STATE_EXPLODING;
		time = System.currentTimeMillis();
		game.playSound(GameActivity.SOUND_BOMB);

		// Slices crossing the blast are split first, so that each tile can go on its own.
		for (int row = Math.max(I - 1, 0); row <= Math.min(I + 1, GameActivity.mapSizeY - 1); row++) {
			disconnectSlicesFromRow(row, game.gameObjects);
		}
		for (int column = Math.max(J - 1, 0); column <= Math.min(J + 1, GameActivity.mapSizeX - 1); column++) {
			disconnectSlicesFromColumn(column, game.gameObjects);
		}
		for (GameObject gameObject : game.gameObjects) {
			if (gameObject instanceof Wall && !(gameObject instanceof Door)
					&& gameObject.I >= I - 1 && gameObject.I <= I + 1
					&& gameObject.J >= J - 1 && gameObject.J <= J + 1) {
				gameObject.destroyed = true;
			}
		}

		if (Rect.intersects(game.human.getRect(), blastArea)) {
			game.kill();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (state == STATE_EXPLODING) {
			// a flash that grows from the bomb to the edge of the blast
			float grown = Math.min(1f, (System.currentTimeMillis() - time) / (float) FLASH_TIME);
			paint.setColor(Color.argb((int) (255 - 155 * grown), 255, 200, 40));
			canvas.drawCircle(body.centerX(), body.centerY(), BrickSizeX / 2f + grown * BrickSizeX, paint);
			return;
		}
		paint.setColor(color);
		canvas.drawCircle(body.centerX(), body.centerY(), BrickSizeX / 3f, paint);
		if (state == STATE_LIT) {
			// the spark on top blinks faster as the fuse burns down
			long burnt = System.currentTimeMillis() - time;
			long blink = burnt > FUSE_TIME / 2 ? 100 : 250;
			if ((burnt / blink) % 2 == 0) {
				paint.setColor(Color.YELLOW);
				canvas.drawCircle(body.centerX(), body.top, BrickSizeX / 8f, paint);
			}
		}
	}

	@Override
	public void doBackgroundUpdate(GameActivity game) {
		if (state == STATE_LIT) {
			color = Color.rgb(255, 60 + getFading() * 4, 0);
		} else {
			color = Colors.RED;
		}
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
		state = STATE_IDLE;
		destroyed = false;
	}

	@Override
	public boolean canInteract() {
		return false;
	}
}
