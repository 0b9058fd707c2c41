/*
 * Fires a red projectile from a turret tile toward the human and kills them on contact. The
 * bullet's direction is fixed when it leaves its start box, so it flies straight rather than
 * homing. It returns to the start after five seconds, or when interact finds it overlapping a
 * wall, a door or, once every switch is on, the finish. shouldInteract chooses which objects get
 * that collision check.
 */
package com.alrera.maze.enemy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.alrera.maze.Colors;
import com.alrera.maze.GameActivity;
import com.alrera.maze.ObjectType;
import com.alrera.maze.Tools;

public class Turret extends GameObject {
	Rect bulletStartPos;
	Rect bullet;
	int xSpeed = 0;
	int ySpeed = 0;
	/**
	 * Pixels moved per update: with 30-pixel bricks this is 3.0.
	 */
	final double SPEED_MULTIPLIER = BrickSizeX / 10.0f;
	long time = System.currentTimeMillis();
	Rect interactBody;

	public Turret(int tileY, int tileX) {
		super(tileY, tileX);
		paint = new Paint();
		// Middle third of the tile: with 30-pixel bricks and the tile at x 0, it spans x 10 to 20.
		bulletStartPos = new Rect((getXPos() + (BrickSizeX / 3)),
				(getYPos() + (BrickSizeY / 3)), getXPos() + BrickSizeX
						- (BrickSizeX / 3), getYPos() + BrickSizeY
						- (BrickSizeY / 3));
		bullet = new Rect(bulletStartPos);
	}

	@Override
	public boolean interact(GameObject gameObject, GameActivity game) {
		if (gameObject.fullSlice != null) {
			interactBody = gameObject.fullSlice;
		} else {
			interactBody = gameObject.body;
		}
		if (!gameObject.destroyed) {
			switch (gameObject.type) {
			case ObjectType.WALL:
			case ObjectType.FINISH:
			case ObjectType.SHIFTED_WALL:
			case ObjectType.DOOR:
			case ObjectType.SMALL_WALL:
			case ObjectType.SMALL_RED_WALL:
			case ObjectType.RED_WALL:
				// The finish only stops bullets after the switches have set
				// GameActivity.FinishActivated.
				if (gameObject.type == ObjectType.FINISH) {
					if (!GameActivity.FinishActivated) {
						return false;
					}
				}
				if (Rect.intersects(interactBody, bullet)) {
					reset();
				}
			}
		}
		return false;
	}

	@Override
	public boolean shouldInteract(GameObject gameObject) {
		if (gameObject.fullSlice != null
				&& (gameObject.getDistanceFromRectangle(gameObject.fullSlice) < BrickSizeX)) {
			return true;
		}

		if (!gameObject.isConnected) {
			if (gameObject.distanceFrom(bullet) < BrickSizeX) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void update(GameActivity game) {
		killIfPlayerHitsBody(game);

		// Returning here skips the bullet's move on the tick the human dies.
		if (Rect.intersects(game.human.getRect(), bullet)) {
			game.kill();
			return;
		}

		// If 5 seconds pass, respawn the projectile.
		if (System.currentTimeMillis() - time > 5000) {
			reset();
		} else {

			// Compute bullet movement if it's not currently moving
			if (xSpeed == 0 & ySpeed == 0) {

				double angle = Tools.angle(bulletStartPos, game.human.getRect());

				// The cast truncates to int: at 45 degrees with a multiplier of 3.0, each axis
				// gets a speed of 2.
				xSpeed = (int) (SPEED_MULTIPLIER * (float) Math.cos(angle));
				ySpeed = (int) (SPEED_MULTIPLIER * (float) Math.sin(angle));

			}
			bullet.offset(xSpeed, ySpeed);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		double angle = Tools.angle(bulletStartPos, human.getRect());
		// The aim is recomputed toward the human every frame, so this trail circle points at them
		// even while the bullet keeps its fixed course.
		int trailOffsetX = (int) (bullet.width() * ((float) Math.cos(angle)));
		int trailOffsetY = (int) (bullet.height() * ((float) Math.sin(angle)));
		paint.setColor(color);
		canvas.drawCircle(getCenterX(), getCenterY(), BrickSizeX / 4, paint);
		paint.setColor(Color.RED);
		canvas.drawCircle(bullet.centerX(), bullet.centerY(), bullet.width() / 2, paint);
		canvas.drawCircle(getCenterX() + trailOffsetX, getCenterY() + trailOffsetY, bullet.width() / 2, paint);

	}

	@Override
	public void reset() {
		// Restarting the timer gives the new shot its full five seconds.
		time = System.currentTimeMillis();
		bullet = new Rect(bulletStartPos);
		xSpeed = 0;
		ySpeed = 0;
	}

	@Override
	public void doBackgroundUpdate(GameActivity game) {
		color = Colors.getSpectialProjectileColor(body, human.getRect());
	}

	@Override
	public boolean canInteract() {
		return true;
	}

}
