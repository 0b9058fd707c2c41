package com.alrera.maze.enemy;

/**
 * The deadly counterpart of SmallWall: half a tile in the middle of its tile, kills on touch.
 */
public class SmallRedWall extends RedWall {

	public SmallRedWall(int tileY, int tileX) {
		super(tileY, tileX);
		makeBody(BrickSizeX / 4, BrickSizeY / 4, BrickSizeX / 4 + BrickSizeX / 2, BrickSizeY / 4 + BrickSizeY / 2);
	}
}
