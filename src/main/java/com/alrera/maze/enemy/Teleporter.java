/*
 * Moves the human between paired teleporters: stepping fully inside one sends them to the first
 * teleporter of its partner type. The update loop is paused around the move, a background update
 * is forced, and then the loop restarts. The destination is marked busy so it does not send the
 * human straight back. It stays busy, drawn with a thicker outline, until the human no longer
 * overlaps it.
 */
package com.alrera.maze.enemy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.alrera.maze.GameActivity;
import com.alrera.maze.ObjectType;

import java.util.ArrayList;

public class Teleporter extends GameObject {

	/**
	 * Landing point for the human's top-left corner, half a brick in from the body's top-left
	 * corner.
	 */
	Point target;

	boolean busy = false;

	public Teleporter(int tileY, int tileX) {
		super(tileY, tileX);
		solidBody = false;
		killIfHitBody = false;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GREEN);

		// The offsets run from minus half a brick to one and a half bricks, so the body spans two
		// bricks on each axis.
		makeBody(-BrickSizeX / 2, -BrickSizeX / 2, BrickSizeX + BrickSizeX / 2,
				BrickSizeY + BrickSizeY / 2);
		target = new Point(body.left + BrickSizeX / 2, body.top + BrickSizeY
				/ 2);

		fadeAmount = 30;
		fadeSpeed = 1.5f;
		// Random start to give it a staggered flicker effect
		fader = r.nextInt(fadeAmount);
	}

	@Override
	public void doBackgroundUpdate(GameActivity game) {
	}

	@Override
	public void update(GameActivity game) {
		if (!busy) {
			// Check for collision
			if (body.contains(game.human.getRect())) {
				game.pauseUpdateLoop();
				// Move the human to the first teleporter of the paired type.
				switch (type) {

				// Types pair up as PORTAL_A↔PORTAL_AA and PORTAL_B↔PORTAL_BB. Other types still pause
				// and restart the loop but move nothing.
				case ObjectType.PORTAL_A:
					teleport_human_to_a_specific_teleporter_type(
							ObjectType.PORTAL_AA, game);

					break;

				case ObjectType.PORTAL_AA:
					teleport_human_to_a_specific_teleporter_type(
							ObjectType.PORTAL_A, game);

					break;

				case ObjectType.PORTAL_B:
					teleport_human_to_a_specific_teleporter_type(
							ObjectType.PORTAL_BB, game);

					break;

				case ObjectType.PORTAL_BB:
					teleport_human_to_a_specific_teleporter_type(
							ObjectType.PORTAL_B, game);

					break;

				default:
					break;
				}
				game.doBackgroundUpdate(true);
				game.startUpdateLoop();
			}
		} else {
			// Only the destination's flag is ever set, so this clears once the human has walked
			// off the arrival pad.
			if (!Rect.intersects(body, game.human.getRect())) {
				busy = false;
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (busy) {
			paint.setStrokeWidth(2);
		} else {
			paint.setStrokeWidth(1);
		}
		canvas.drawCircle(body.left + (body.width() / 2), body.top
				+ (body.height() / 2), BrickSizeX, paint);
	}

	public void teleport_human_to_a_specific_teleporter_type(int targetType,
			GameActivity game) {
		ArrayList<GameObject> teleporterList = game.gameObjects
				.getAllOfType(targetType);
		// With no teleporter of the partner type, nothing moves and no sound plays.
		if (teleporterList.size() > 0) {
			game.playSound(game.SOUND_TELEPORT);
			
			game.human.getRect().offsetTo(((Teleporter) teleporterList.get(0)).target.x,
					((Teleporter) teleporterList.get(0)).target.y);
			game.recenterDrag();
			((Teleporter) teleporterList.get(0)).busy = true;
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
		busy = false;
	}

	@Override
	public boolean canInteract() {
		return false;
	}
}
