/*
 * Draws a spinning vortex that kills the human on contact with its small core. Within two bricks
 * it drags the human one pixel per axis toward its centre on each update, and now and then plays a
 * wind sound. One scaled bitmap is held statically and shared by all vortices; it is rebuilt only
 * when the game-instance string changes.
 */
package com.alrera.maze.enemy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.alrera.maze.GameActivity;
import com.alrera.maze.R;

public class Vortex extends GameObject {

	private static Bitmap vortexBitmap;

	/**
	 * Instance string that vortexBitmap was last built for.
	 */
	static String gameInstance = "NA";
	Context c;

	float holeRotation = 0;
	Matrix vortexMatrix = new Matrix();

	public Vortex(int tileY, int tileX, String gameInstance, Context c) {
		super(tileY, tileX);
		this.c = c;
		solidBody = false;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);

		// The body is the middle half-brick square of the tile.
		makeBody(BrickSizeX / 4,
				BrickSizeY / 4,
				(BrickSizeX / 4 + BrickSizeX / 2), (BrickSizeY / 4 + BrickSizeY
						/ 2));// Make it smaller

		// The scaled bitmap is shared and only regenerated for a new game instance
		if (vortexBitmap == null || !Vortex.gameInstance.equals(gameInstance)) {

			vortexBitmap = Bitmap.createScaledBitmap(BitmapFactory
					.decodeResource(c.getResources(), R.drawable.vortex),
					(int) (BrickSizeX * 1.5f), (int) (BrickSizeY * 1.5f), false);

			Log.d("draw", "Gen vortex bitmap");
		}

		Vortex.gameInstance = gameInstance;

	}

	@Override
	public void draw(Canvas canvas) {
		// Half of the 1.5-brick bitmap, so that its centre is the body's.
		vortexMatrix.setTranslate(
				body.exactCenterX() - (BrickSizeX * 0.75f),
				body.exactCenterY() - (BrickSizeY * 0.75f)
				);

		// preRotate applies before the translation, so the pivot at three quarters of a brick is
		// the bitmap's own centre and the image spins in place.
		vortexMatrix.preRotate(holeRotation,
				BrickSizeX - (BrickSizeX / 4f), 
				BrickSizeY - (BrickSizeY / 4f)
				);

		canvas.drawBitmap(vortexBitmap, vortexMatrix, null);

	}

	@Override
	public void update(GameActivity game) {
		killIfPlayerHitsBody(game);
		// Seven degrees more per update, which draw then reads.
		holeRotation = holeRotation + 7;
		if (distanceFromHuman < BrickSizeX * 2) {
			// This fires only on ticks whose millisecond clock is a multiple of 5, so the sound
			// plays intermittently.
			if ((System.currentTimeMillis() % 5) == 0) {
				((GameActivity) c).playSound(GameActivity.SOUND_WIND);
			}

			// Pull the human one pixel towards the vortex center on each axis
			if (game.human.getRect().centerX() < body.centerX()) {
				game.human.getRect().offset(1, 0);
			} else {
				// When the centres line up, this else branch still moves one pixel, so the human
				// jitters around the centre.
				game.human.getRect().offset(-1, 0);
			}

			if (game.human.getRect().centerY() < body.centerY()) {
				game.human.getRect().offset(0, 1);
			} else {
				game.human.getRect().offset(0, -1);
			}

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

	}

	@Override
	public boolean canInteract() {
		return false;
	}

	@Override
	public void doBackgroundUpdate(GameActivity game) {
	}
}
