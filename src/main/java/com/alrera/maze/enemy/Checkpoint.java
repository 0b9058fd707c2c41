package com.alrera.maze.enemy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.alrera.maze.Colors;
import com.alrera.maze.GameActivity;

import java.util.ArrayList;

/**
 * Touching a checkpoint makes it the active one (any other is turned off), and after a death the
 * human respawns on its tile. GameActivity.reset never resets checkpoints, so the state lasts
 * until the level is restarted.
 */
public class Checkpoint extends GameObject {

	public boolean Activated = false;

	public Checkpoint(int tileY, int tileX) {
		super(tileY, tileX);
		solidBody = false;
		killIfHitBody = false;
	}

	@Override
	public void update(GameActivity game) {
		if (!Activated && distanceFromHuman < BrickSizeX * 2) {
			if (Rect.intersects(game.human.getRect(), body)) {
				for (GameObject gameObject : game.gameObjects) {
					if (gameObject instanceof Checkpoint) {
						((Checkpoint) gameObject).Activated = false;
					}
				}
				Activated = true;
				game.playSound(GameActivity.SOUND_CHECKPOINT);
			}
		}
	}

	public static boolean hasCheckpointActivated(ArrayList<GameObject> gameObjects) {
		return getActiveCheckpoint(gameObjects) != null;
	}

	/**
	 * The activated checkpoint, or null when none is.
	 */
	public static Checkpoint getActiveCheckpoint(ArrayList<GameObject> gameObjects) {
		for (GameObject gameObject : gameObjects) {
			if (gameObject instanceof Checkpoint && ((Checkpoint) gameObject).Activated) {
				return (Checkpoint) gameObject;
			}
		}
		return null;
	}

	@Override
	public void draw(Canvas canvas) {
		// a translucent tile with a solid centre
		paint.setColor(Color.argb(100, Color.red(color), Color.green(color), Color.blue(color)));
		canvas.drawRect(tileBody, paint);
		paint.setColor(color);
		canvas.drawRect(body, paint);
	}

	@Override
	public void doBackgroundUpdate(GameActivity game) {
		if (Activated) {
			color = Colors.getSpecialCheckpointLight(body, human.getRect());
		} else {
			color = Colors.getSpecialCheckpointDark(body, human.getRect());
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

	/**
	 * Only a restart from the pause menu (resetEverything) comes here.
	 */
	@Override
	public void reset() {
		Activated = false;
	}

	@Override
	public boolean canInteract() {
		return false;
	}
}
