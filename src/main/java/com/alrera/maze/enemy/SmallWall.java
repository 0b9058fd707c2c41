package com.alrera.maze.enemy;

/**
 * A wall of half a tile's size in the middle of its tile. Runs of them join into thin bars.
 * GameObject.humanInteract gives this type a smaller human padding.
 */
public class SmallWall extends Wall {

	public SmallWall(int tileY, int tileX) {
		super(tileY, tileX);
		// back to the middle half of the tile
		makeBody(BrickSizeX / 4, BrickSizeY / 4, BrickSizeX / 4 + BrickSizeX / 2, BrickSizeY / 4 + BrickSizeY / 2);
	}
}
