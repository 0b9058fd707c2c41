package com.alrera.maze.enemy;

import com.alrera.maze.Colors;
import com.alrera.maze.GameActivity;

/**
 * Blocks the human like a wall until every switch is on. It then opens by being marked destroyed,
 * so it is neither drawn nor updated, and bullets pass, until reset() closes it again.
 */
public class Door extends Wall {

	public Door(int tileY, int tileX) {
		super(tileY, tileX);
	}

	@Override
	public void update(GameActivity game) {
		if (GameActivity.FinishActivated) {
			destroyed = true;// open
			return;
		}
		blockHuman(game);
	}

	@Override
	public void doBackgroundUpdate(GameActivity game) {
		color = Colors.getSpecialDoorColor(getDrawRect(), human.getRect(), getFading());
	}
}
