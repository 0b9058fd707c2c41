/*
 * Draws a level as a still grid picture from an int array indexed [x][y]. setLevelData stores the
 * array and calls invalidate, and onDraw then works out one square cell size that fits both
 * dimensions, centres the grid and paints a black backdrop. It then passes each cell to drawCell,
 * which colours it by object type. The shared cell rectangle and paint carry the geometry and
 * colour from onDraw into drawCell and drawInset. The human's colour is read from the "pref"
 * preferences once, when the view is built.
 */
package com.alrera.maze;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A still picture of a level: every cell drawn in the colour it has in the game, the grid scaled
 * to fit the view and centred in it.
 */
public class PreviewView extends View {

	/**
	 * Null until setLevelData is called; onDraw takes the row count from the first column only.
	 */
	private int[][] levelData;
	private final Paint paint = new Paint();
	private final RectF cell = new RectF();
	/**
	 * Read only in the constructor, so a colour changed later in the settings shows only in a
	 * newly built view.
	 */
	private final int humanColor;

	public PreviewView(Context context) {
		super(context);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		humanColor = context.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("human_color", Color.CYAN);
	}

	/**
	 * The level to show, indexed [x][y] as everywhere in the game.
	 */
	public void setLevelData(int[][] levelData) {
		this.levelData = levelData;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (levelData == null || levelData.length == 0 || levelData[0].length == 0) {
			return;
		}
		int columns = levelData.length;
		int rows = levelData[0].length;
		// The smaller of the two per-axis sizes keeps cells square; for a 300x200 view and a 10x5
		// grid, min(30, 40) = 30, so left = (300 - 300) / 2 = 0 and top = (200 - 150) / 2 = 25.
		float size = Math.min(getWidth() / (float) columns, getHeight() / (float) rows);
		float left = (getWidth() - size * columns) / 2f;
		float top = (getHeight() - size * rows) / 2f;

		// the game's space background
		paint.setColor(Color.BLACK);
		canvas.drawRect(left, top, left + size * columns, top + size * rows, paint);

		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				// The cell field must be set before drawCell, which reads its bounds and centre.
				cell.set(left + x * size, top + y * size, left + (x + 1) * size, top + (y + 1) * size);
				drawCell(canvas, levelData[x][y], size);
			}
		}
	}

	private void drawCell(Canvas canvas, int type, float size) {
		float cx = cell.centerX();
		float cy = cell.centerY();
		// A type with no case draws nothing, so that cell stays the black backdrop.
		switch (type) {
			case ObjectType.WALL:
			case ObjectType.SHIFTED_WALL:
				paint.setColor(Colors.WALL_COLOR);
				canvas.drawRect(cell, paint);
				break;
			case ObjectType.INVISABLE_WALL:
				// only shows up close in the game
				paint.setColor(Colors.WALL_COLOR);
				// Must come after setColor, which replaces the alpha. Every case sets its colour
				// again, so the lowered alpha does not carry over to later cells.
				paint.setAlpha(90);
				canvas.drawRect(cell, paint);
				break;
			case ObjectType.PUSHABLE_WALL:
				paint.setColor(Colors.WALL_COLOR_DARK);
				canvas.drawRect(cell, paint);
				break;
			case ObjectType.SMALL_WALL:
				paint.setColor(Colors.WALL_COLOR);
				drawInset(canvas, size);
				break;
			case ObjectType.FINISH:
				paint.setColor(Colors.LIGHT_GREEN);
				canvas.drawRect(cell, paint);
				break;
			case ObjectType.STARTING_POINT:
				paint.setColor(humanColor);
				canvas.drawRect(cell, paint);
				break;
			case ObjectType.CHECKPOINT:
				paint.setColor(Colors.DARK_GREEN);
				canvas.drawRect(cell, paint);
				break;
			case ObjectType.DOOR:
				paint.setColor(Colors.YELLOW);
				canvas.drawRect(cell, paint);
				break;
			case ObjectType.SWITCH:
				paint.setColor(Color.rgb(220, 160, 85));
				canvas.drawCircle(cx, cy, size / 2f, paint);
				break;
			case ObjectType.LEFT_PROJECTILE:
			case ObjectType.RIGHT_PROJECTILE:
			case ObjectType.NORTH_PROJECTILE:
			case ObjectType.SOUTH_PROJECTILE:
			case ObjectType.RANDOM_PROJECTILE:
			case ObjectType.CLOCKWISE_PROJECTILE:
			case ObjectType.CC_PROJECTILE:
			case ObjectType.FOLLOW_PROJECTILE:
			case ObjectType.LEFT_LASER:
			case ObjectType.RIGHT_LASER:
			case ObjectType.NORTH_LASER:
			case ObjectType.SOUTH_LASER:
			case ObjectType.SMALL_RED_WALL:
				paint.setColor(Colors.RED);
				drawInset(canvas, size);
				break;
			case ObjectType.RED_WALL:
				paint.setColor(Colors.RED);
				canvas.drawRect(cell, paint);
				break;
			case ObjectType.BOMB:
				paint.setColor(Colors.RED);
				canvas.drawCircle(cx, cy, size / 2f, paint);
				break;
			case ObjectType.VORTEX:
				paint.setColor(Colors.AQUA);
				canvas.drawCircle(cx, cy, size / 2f, paint);
				break;
			case ObjectType.PORTAL_A:
			case ObjectType.PORTAL_AA:
			case ObjectType.PORTAL_B:
			case ObjectType.PORTAL_BB:
				paint.setColor(Color.GREEN);
				canvas.drawCircle(cx, cy, size / 2f, paint);
				break;
			case ObjectType.TURRET:
			case ObjectType.MISSLE_TURRET:
				paint.setColor(Colors.RED);
				// The turret's body is a quarter-size circle set low in the cell, with a smaller,
				// lighter circle near the top of the cell.
				canvas.drawCircle(cx, cell.top + size / 1.8f, size / 4f, paint);
				paint.setColor(Color.rgb(255, 80, 80));
				canvas.drawCircle(cx, cell.top + size / 4f, size / 6f, paint);
				break;
		}
	}

	/**
	 * A square a quarter cell in from each side, as the smaller objects are.
	 */
	private void drawInset(Canvas canvas, float size) {
		// For a size of 40 this draws a 20x20 square, 10 pixels in from each side.
		canvas.drawRect(cell.left + size / 4f, cell.top + size / 4f, cell.right - size / 4f, cell.bottom - size / 4f, paint);
	}
}
