package com.alrera.maze.enemy;

import java.util.ArrayList;

/**
 * The list of all game objects of a level, in the row-major order GameActivity adds them.
 */
public class GameObjectsArray extends ArrayList<GameObject> {

	/**
	 * Returns the object on row I and column J, or null when that tile holds none.
	 */
	public GameObject getGameObjectAt(int I, int J) {
		for (int i = 0; i < size(); i++) {
			GameObject gameObject = get(i);
			if (gameObject.I == I && gameObject.J == J) {
				return gameObject;
			}
		}
		return null;
	}

	/**
	 * Every object whose type (cell code) equals the given one, in list order.
	 */
	public ArrayList<GameObject> getAllOfType(int type) {
		ArrayList<GameObject> list = new ArrayList<GameObject>();
		for (int i = 0; i < size(); i++) {
			GameObject gameObject = get(i);
			if (gameObject.type == type) {
				list.add(gameObject);
			}
		}
		return list;
	}
}
