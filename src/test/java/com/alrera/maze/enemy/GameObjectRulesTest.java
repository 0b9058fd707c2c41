package com.alrera.maze.enemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;

import com.alrera.maze.GameActivity;
import com.alrera.maze.ObjectType;
import com.alrera.maze.ParcelableCustomData;
import com.alrera.maze.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules the play rests on, on levels that GameActivity.init_level builds as in a game, ticked
 * by hand on the test's thread (the game's own threads are not started).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land")
public class GameObjectRulesTest {
	private GameActivity game;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** Builds a small level from rows (see code()) with init_level, as the draw thread does. */
	private void build(String... rows) throws Exception {
		int[][] level = new int[25][15];
		for (int y = 0; y < rows.length; y++) {
			for (int x = 0; x < rows[y].length(); x++) {
				level[x][y] = new int[]{0, 1, 3, 122, 5, 109, 101, 99}[".#Sw>LWC".indexOf(rows[y].charAt(x))];
			}
		}
		ParcelableCustomData parcel = new ParcelableCustomData();
		parcel.setLevelData(level);
		java.lang.reflect.Field mode = GameActivity.class.getDeclaredField("GameMode");// package-private
		mode.setAccessible(true);
		mode.setInt(null, GameActivity.GAME_MODE_CUSTOM);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("parcel", parcel);
		game = Robolectric.buildActivity(GameActivity.class, intent).create().get();
		game.init_level(1);
	}

	private GameObject at(int x, int y) {
		return game.gameObjects.getGameObjectAt(y, x);
	}

	/** One tick of the update loop for the given object against every other object. */
	private void tick(GameObject object) {
		for (GameObject other : game.gameObjects) other.distanceFromHuman = other.distanceFrom(game.human.getRect());
		object.update(game);
		for (GameObject other : game.gameObjects) {
			if (other != object && !other.destroyed && object.shouldInteract(other)) object.interact(other, game);
		}
	}

	@Test
	public void runsOfOneKindJoinIntoOneSliceOwnedByTheirFirstTile() throws Exception {
		build("",
				"..###w...#",
				".........#",
				"..S......#");
		// a horizontal run: the leftmost tile holds the slice, the others are covered by it
		GameObject head = at(2, 1);
		assertEquals(new Rect(at(2, 1).body.left, at(2, 1).body.top, at(4, 1).body.right, at(4, 1).body.bottom), head.fullSlice);
		assertTrue(at(3, 1).isConnected && at(4, 1).isConnected);
		// a small wall beside it is another kind and stays apart
		assertNull(at(5, 1).fullSlice);
		assertFalse(at(5, 1).isConnected);
		// a vertical run joins downwards from its top tile
		assertEquals(new Rect(at(9, 1).body.left, at(9, 1).body.top, at(9, 3).body.right, at(9, 3).body.bottom), at(9, 1).fullSlice);
		assertTrue(at(9, 2).isConnected && at(9, 3).isConnected);
	}

	@Test
	public void aWallPushesTheHumanBackToTheEdgeHeComesFrom() throws Exception {
		build("", "", ".S.#");
		GameObject wall = at(3, 2);
		Rect human = game.human.getRect();
		int width = human.width();

		// moving right into the wall: stopped at its left edge
		human.offsetTo(wall.body.left - width + 5, wall.body.top);
		GameActivity.distanceX = 3;
		GameActivity.distanceY = 0;
		wall.humanInteract(game.human, wall.body, true);
		assertEquals(wall.body.left, human.right);
		assertFalse(game.human.HumanMoveX);

		// coming down onto it: stopped on its top
		game.human.HumanMoveY = true;
		human.offsetTo(wall.body.left, wall.body.top - human.height() + 5);
		GameActivity.distanceX = 0;
		GameActivity.distanceY = 3;
		wall.humanInteract(game.human, wall.body, true);
		assertEquals(wall.body.top, human.bottom);
		assertFalse(game.human.HumanMoveY);

		// grazing its corner by less than the padding does not block
		game.human.HumanMoveX = true;
		human.offsetTo(wall.body.left - width + 5, wall.body.bottom - GameActivity.HumanPaddingY + 1);
		GameActivity.distanceX = 3;
		wall.humanInteract(game.human, wall.body, true);
		assertTrue(game.human.HumanMoveX);
		GameActivity.distanceX = 0;
	}

	@Test
	public void objectsAreFoundByTheirTileAndByTheirKind() throws Exception {
		build("", ".#.W", "", "...W.S");
		GameObjectsArray objects = game.gameObjects;
		assertEquals(ObjectType.WALL, at(1, 1).type);
		assertSame(objects.getAllOfType(ObjectType.SWITCH).get(0), at(3, 1));
		assertSame(objects.getAllOfType(ObjectType.SWITCH).get(1), at(3, 3));
		assertEquals(2, objects.getAllOfType(ObjectType.SWITCH).size());
		assertNull(at(2, 1));
	}

	@Test
	public void aMoverBouncesOffAWallAndALaserReachesTheNextWall() throws Exception {
		build("", "", ".S.>...#", "", ".L....w");
		Projectile mover = (Projectile) at(3, 2);
		Rect wall = at(7, 2).body;
		int rightmost = 0;
		int ticks = 0;
		while (mover.direction == mover.DIRECTION_RIGHT && ticks++ < 1000) {
			tick(mover);
			rightmost = Math.max(rightmost, mover.body.right);
		}
		assertEquals(mover.DIRECTION_LEFT, mover.direction);
		assertEquals(wall.left, rightmost);

		Projectile laser = (Projectile) at(1, 4);
		laser.makeBeam(game.gameObjects);
		assertEquals(at(6, 4).body.left, laser.beam.right);
		assertEquals(laser.body.centerX(), laser.beam.left);
	}

	@Test
	public void progressIsOnlyEverRaised() throws Exception {
		build("", "", ".S");
		game.saveLevelNumber(4);
		game.saveLevelNumber(1);
		assertEquals(5, RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("cur_level", 0));
	}
}
