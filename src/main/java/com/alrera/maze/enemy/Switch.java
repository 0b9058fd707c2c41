/*
 * Marks a switch as activated the first time the human touches it, and tracks whether every switch
 * in the level is on. Each background update recounts all switches in the shared object list. It
 * publishes the total in NumSwitches and the all-on result in GameActivity.FinishActivated, which
 * turrets read to decide whether the finish blocks their bullets. reset clears the flag, so after
 * a restart every switch must be touched again.
 */
package com.alrera.maze.enemy;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.alrera.maze.Colors;
import com.alrera.maze.GameActivity;
import com.alrera.maze.GetMapFiles;

import java.util.ArrayList;

public class Switch extends GameObject {
	int pxs = 0;
	int pys = 0;
	int px = 0;
	int py = 0;
	/**
	 * Set on the first touch and cleared only by reset.
	 */
	boolean Activated = false;
	public static int NumSwitches;

	public Switch(int tileY, int tileX) {
		super(tileY, tileX);
		solidBody = false;
		killIfHitBody = false;
		fadeAmount = 30;
		fadeSpeed = 1.5f;
		fader = r.nextInt(fadeAmount); // For staggered flicker effect
	}

	@Override
	public void makeBody(int left, int top, int right, int bottom) {

		super.makeBody(left, top, right, bottom);
		// On this map size, a padding of 30 adds 10 pixels on each side, so the body grows 20
		// pixels on each axis.
		if (GameActivity.mapSizeX == GetMapFiles.MAP_LARGE_X) {
			// Enlarge the switch's body a little on this map size.
			body.left = body.left - (GameActivity.HumanPaddingX / 3);
			body.right = body.right + (GameActivity.HumanPaddingX / 3);
			body.top = body.top - (GameActivity.HumanPaddingY / 3);
			body.bottom = body.bottom + (GameActivity.HumanPaddingY / 3);
		}

	}

	@Override
	public void update(GameActivity game) {
		// The cheap distance test runs first, so the rectangle check only happens within two
		// bricks; the flag limits the sound to one play per activation.
		if (distanceFromHuman < (BrickSizeX * 2)) {
			if (Rect.intersects(human.getRect(), body) && !Activated) {
				Activated = true;
				game.playSound(GameActivity.SOUND_SWITCH);
			}
		}
	}

	public boolean isAllActivatedCount(ArrayList<GameObject> gameObjects) {
		int activatedCount = 0;
		int switchCount = 0;
		for (GameObject g : gameObjects) {
			if (g instanceof Switch) {
				switchCount++;
				if (((Switch) g).Activated) {
					activatedCount++;
				}
			}
		}
		NumSwitches = switchCount;
		// With no switches in the list, 0 equals 0, so the finish counts as activated.
		GameActivity.FinishActivated = (activatedCount == switchCount);
		return activatedCount == switchCount;
	}

	@Override
	public void draw(Canvas canvas) {
		paint.setColor(color);
		canvas.drawCircle(body.left + (body.width() / 2), body.top
				+ (body.height() / 2), BrickSizeX / 4, paint);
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
		Activated = false;
	}

	@Override
	public boolean canInteract() {
		return false;
	}

	@Override
	public void doBackgroundUpdate(GameActivity game) {
		isAllActivatedCount(gameObjects);
		color = Colors.getSwitchColor(human.getRect(), body, getFading(),
				Activated);
	}
}
