package com.alrera.maze.enemy;

import com.alrera.maze.Colors;
import com.alrera.maze.GameActivity;

/**
 * A full tile that kills the human on touch. Projectiles bounce off it.
 */
public class RedWall extends Wall {

	public RedWall(int tileY, int tileX) {
		super(tileY, tileX);
		killIfHitBody = true;
		color = Colors.RED;
	}

	@Override
	public void update(GameActivity game) {
		killIfPlayerHitsBody(game);
	}

	@Override
	public void doBackgroundUpdate(GameActivity game) {
		color = Colors.RED;
	}
}
