package com.alrera.maze.enemy;

import com.alrera.maze.Colors;
import com.alrera.maze.GameActivity;

/**
 * A full-size wall shifted half a tile to the right, so it stands across the border of its tile
 * and the next one. It is never part of a slice.
 */
public class ShiftedWall extends Wall {

	public ShiftedWall(int tileY, int tileX) {
		super(tileY, tileX);
		makeBody(BrickSizeX / 2, 0, BrickSizeX + BrickSizeX / 2, BrickSizeY);
	}

	@Override
	public void doBackgroundUpdate(GameActivity game) {
		color = Colors.getSpecialWallColor(body, human.getRect());
	}
}
