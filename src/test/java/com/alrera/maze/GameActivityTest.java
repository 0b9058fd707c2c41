/*
 * Robolectric tests that play GameActivity end to end, either through the main menu and level
 * select for premade maps or with a grid passed as a play-test parcel, then drive it with key and
 * touch events and check the human's rectangle, static game flags, saved progress and started
 * activities. Levels are written as character rows that level() and code() turn into a
 * column-major grid. The game runs its own threads, so checks go through Drive.until or short real
 * sleeps rather than a single looper idle. Each test starts from cleared "pref" preferences and a
 * free player, and every controller it builds is recorded in started so tearDown can shut it down.
 */
package com.alrera.maze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;


import com.alrera.maze.enemy.Checkpoint;
import com.alrera.maze.enemy.GameObject;
import com.alrera.maze.host.Device;
import com.alrera.maze.host.DeviceSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land")
public class GameActivityTest {
	/**
	 * Every activity a test builds, in build order, so tearDown can finish and destroy each one.
	 */
	private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
	private SharedPreferences prefs;
	/**
	 * The game currently played; close, and the popup tests that pause and resume it, go through
	 * this controller.
	 */
	private ActivityController<GameActivity> gameController;

	@Before
	public void setUp() {
		Device.setUp();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
		// commit() writes at once, so saved progress such as "cur_level" from an earlier test is
		// gone before any activity starts.
		prefs.edit().clear().commit();
		// Tests start as free players; finishLevelTwentyAsFreePlayer needs this for the not-pro
		// popup to appear.
		Monotization.paid = false;
	}

	@After
	public void tearDown() {
		// Activities still in the list are finished, then walked down the lifecycle; close()
		// removes a game it already paused, so that game is not paused again here.
		for (ActivityController<? extends Activity> controller : started) {
			controller.get().finish();
			controller.pause().stop().destroy();
		}
		Monotization.paid = false;
	}

	/** Finishes and pauses the game being played, which ends its threads. */
	private void close(GameActivity game) {
		game.finish();
		gameController.pause();
		started.remove(gameController);
	}

	/** Main menu, Start game, then the premade card at position; waits until the level is set up. */
	private GameActivity playPremade(int position) {
		ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
		started.add(menu);
		menu.get().findViewById(R.id.start_game).performClick();
		ActivityController<LevelSelectActivity> select = Drive.next(menu.get(), LevelSelectActivity.class);
		started.add(select);
		// The premade grid is told apart by its adapter type rather than by an id.
		GridView grid = Drive.find(select.get().getWindow().getDecorView(), GridView.class, g -> g.getAdapter() instanceof LevelSelectPremadeImageAdapter);
		// The position doubles as the item id.
		grid.performItemClick(grid, position, position);
		return setUp(Drive.next(select.get(), GameActivity.class));
	}

	/** Plays a level as the creator's play-test starts it: custom mode, the grid in the "parcel" extra. */
	private GameActivity playTest(int[][] level) {
		ParcelableCustomData parcel = new ParcelableCustomData();
		parcel.setLevelData(level);
		// Static state is set before setup(), which runs create, start and resume in one call.
		GameActivity.LevelNumber = 1;
		GameActivity.GameMode = GameActivity.GAME_MODE_CUSTOM;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("parcel", parcel);
		return setUp(Robolectric.buildActivity(GameActivity.class, intent).setup());
	}

	private GameActivity setUp(ActivityController<GameActivity> controller) {
		started.add(controller);
		gameController = controller;
		GameActivity game = controller.get();
		// Ready once the canvas is initialised, the human exists and more than one frame has been
		// drawn.
		Drive.until("level set up", () -> GameActivity.CanvasInit && game.human != null && DeviceSurfaceView.frames(game.v) > 1);
		return game;
	}

	/** A small (25x15) level from rows of characters, row 0 first; see code() for the characters. */
	static int[][] level(String... rows) {
		// The first index is the column (25 wide), the second the row (15 high). Cells no string
		// reaches stay 0, the same as '.'; a longer row or a sixteenth row throws
		// ArrayIndexOutOfBoundsException.
		int[][] level = new int[25][15];
		for (int y = 0; y < rows.length; y++) {
			for (int x = 0; x < rows[y].length(); x++) level[x][y] = code(rows[y].charAt(x));
		}
		return level;
	}

	static int code(char c) {
		// A character's position in this string picks its code in the array below: 'p' is at index
		// 15, giving 4, and 'L' at 16, giving 108. A character not in the string gives -1 and an
		// ArrayIndexOutOfBoundsException.
		int i = ".#FS:wsIDRCWTtBpLuMV".indexOf(c);
		return new int[]{0, 1, 2, 3, 117, 122, 98, 103, 100, 118, 99, 101, 112, 113, 116, 4, 108, 119, 120, 104}[i];
	}

	/** The screen rectangle of tile (x, y) of the level being played. */
	static Rect tile(int x, int y) {
		// Built from the level's tile positions and brick size, so it matches where the game
		// places tile (x, y).
		return new Rect(GameActivity.LevelPosX[x], GameActivity.LevelPosY[y], GameActivity.LevelPosX[x] + GameActivity.BrickSizeX, GameActivity.LevelPosY[y] + GameActivity.BrickSizeY);
	}

	private static void key(Activity game, int action, int code) {
		// ACTION_DOWN and ACTION_UP are sent separately, so a key stays held between them.
		game.dispatchKeyEvent(new KeyEvent(action, code));
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Waits in real time, for the game's own threads. */
	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static ShadowVibrator vibrator() {
		// The shadow records the length of the last vibration; hazardsKill takes a 50 ms one as
		// the sign of a death.
		return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
	}

	/** Holds D-pad right until the human, killed, is sent back; asserts where he came back. */
	private void walkRightUntilDeath(GameActivity game, Rect respawn) {
		// An array, so the lambda below can update the furthest left edge reached.
		int[] furthest = {0};
		key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		Drive.until("death", () -> {
			int left = game.human.getRect().left;
			furthest[0] = Math.max(furthest[0], left);
			// A death shows as a jump back of more than a brick: with the furthest left at 500 and
			// bricks 40 wide, a left edge of 300 is below 460 and ends the wait.
			return left < furthest[0] - GameActivity.BrickSizeX;
		});
		key(game, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
		Rect human = game.human.getRect();
		// The row must match exactly, the column only to within a brick, since D-pad right is
		// still held for a moment after the respawn.
		assertEquals(respawn.top, human.top);
		assertTrue("respawned at " + respawn + ", found " + human, Math.abs(human.left - respawn.left) < GameActivity.BrickSizeX);
	}

	@Test
	public void aCreatorLevelWithoutAStartClosesTheGameBeforeItsMusicStarts() {
		GameActivity.GameMode = GameActivity.GAME_MODE_CUSTOM;
		// The grid is set directly and holds a wall and a finish but no start tile.
		GameObject.levelData = level("#F");
		// Only create() is run, so the game has closed itself within onCreate; a null mp shows the
		// music never began.
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("levelname", "x")).create();
		assertTrue(c.get().isFinishing());
		assertNull(c.get().mp);
		c.destroy();
	}

	@Test
	public void levelOneLoadsWithTheHumanOnItsStartAndDrawsIt() throws Exception {
		GameActivity game = playPremade(0);
		int[][] map = GetMapFiles.getPremadeLevel(0, game);
		Rect start = null;
		// map[0].length is the number of rows; the scan goes row by row and keeps the first tile
		// with code 3, the start.
		for (int y = 0; y < map[0].length && start == null; y++) {
			for (int x = 0; x < map.length; x++) if (map[x][y] == 3 && start == null) start = tile(x, y);
		}
		assertEquals(start, game.human.getRect());
		assertEquals(0, GameActivity.LevelNumber);
		DeviceSurfaceView.awaitFrame(game.v);
		Bitmap frame = DeviceSurfaceView.lastFrame(game.v);
		// the human is drawn at the centre of the screen in its colour (cyan unless set)
		assertEquals(Color.CYAN, frame.getPixel(frame.getWidth() / 2 + 2, frame.getHeight() / 2 + 2));
	}

	@Test
	public void dpadMovesAndEnterCyclesTheSpeed() {
		GameActivity game = playTest(level("", "", "", "", "", "", "", "...S"));
		int left = game.human.getRect().left;
		key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		// Holding the D-pad first moves at half the maximum speed.
		assertEquals(game.MaxHumanSpeed / 2, GameActivity.distanceX);
		Drive.until("moved right", () -> game.human.getRect().left > left + 20);
		key(game, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(0, GameActivity.distanceX);

		// Enter cycles the speed and shows its view; the next press of left then moves at full
		// speed.
		key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
		assertTrue(game.showSpeedView);
		key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(-game.MaxHumanSpeed, GameActivity.distanceX);
		key(game, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
		// Space cycles again, to a quarter of the maximum.
		key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE);
		key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(game.MaxHumanSpeed / 4, -GameActivity.distanceX);
		key(game, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
		// A second of looper time runs the delayed post that hides the speed view.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertFalse(game.showSpeedView);
	}

	@Test
	public void everyWallKindBlocksAndAClosedDoorToo() {
		for (char wall : "#wsID".toCharArray()) {
			// The switch at tile (0, 0) is never touched, so the door kind stays closed; the wall
			// kind under test stands at column 4 of row 7.
			GameActivity game = playTest(level("W", "", "", "", "", "", "", ".S.." + wall));
			Rect stop = tile(4, 7);
			key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
			// pushed against the wall: the human no longer moves on
			Drive.until("blocked by " + wall, () -> {
				int before = game.human.getRect().right;
				sleep(100);
				return game.human.getRect().right == before;
			});
			// A small wall's body starts a quarter of a tile in and a shifted wall's half a tile
			// in, so stopping at or before the tile's middle counts as blocked for every kind.
			assertTrue("passed " + wall, game.human.getRect().right <= stop.left + stop.width() / 2);
			key(game, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
			close(game);
		}
	}

	@Test
	public void anActiveCheckpointIsTheRespawnAndKeepsTheSwitches() {
		// start, switch, checkpoint, red wall; the finish elsewhere stays open once the switch is on
		GameActivity game = playTest(level("F", "", "", "", "", "", "", ".SW.C..R"));
		walkRightUntilDeath(game, tile(4, 7));
		assertTrue(Checkpoint.hasCheckpointActivated(game.gameObjects));
		// Gives the game threads time to run after the respawn before the switch flag is checked.
		sleep(200);
		assertTrue("switch kept", GameActivity.FinishActivated);
		close(game);

		// without a checkpoint the switch is reset with the death
		GameActivity noCheckpoint = playTest(level("F", "", "", "", "", "", "", ".S.W.R"));
		walkRightUntilDeath(noCheckpoint, tile(1, 7));
		Drive.until("switch reset", () -> !GameActivity.FinishActivated);
	}

	@Test
	public void hazardsKill() {
		// a mover, a laser, both turrets and a vortex's pull reach a human who stands still; a bomb he
		// lights blows up beside him
		for (String row : new String[]{".S....p#", ".S...L", ".S..u", ".S..M", ".SV", ".SB#"}) {
			// Cleared, so a previous run's 50 ms vibration cannot end this run's wait.
			ShadowVibrator.reset();
			GameActivity game = playTest(level("", "", "", "", "", "", "", row));
			// Only the bomb run moves the human, toward the bomb at column 3 beside the wall.
			if (row.contains("B")) key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
			Drive.until("killed in " + row, () -> vibrator().getMilliseconds() == 50);
			close(game);
		}
	}

	@Test
	public void switchesOpenTheFinishAndAWonPlayTestReturnsOk() {
		GameActivity game = playTest(level("", "", "", "", "", "", "", ".SW.F"));
		// With the switch still off the finish is not yet open.
		sleep(200);
		assertFalse(GameActivity.FinishActivated);
		key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		// Walking right presses the switch at column 2 and then reaches the finish at column 4.
		Drive.until("won", game::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
	}

	@Test
	public void aTeleporterMovesTheHumanToItsPair() {
		// The teleporter is at (2, 7) and its pair at (8, 11), so the level is given twelve rows.
		GameActivity game = playTest(level("", "", "", "", "", "", "", ".ST", "", "", "", "........t"));
		Rect pair = tile(8, 11);
		key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		Drive.until("teleported", () -> Rect.intersects(pair, game.human.getRect()));
	}

	/** Stands the human on each switch of the level and then on its finish, as walking there would. */
	private static void standOnFinish(GameActivity game) {
		// Switches (101) come before the finish (2), because the finish ends a level only once
		// every switch is on.
		for (int type : new int[]{101, 2}) {
			// A copy, so a next level replacing objects while this loop runs does not disturb the
			// iteration.
			for (GameObject object : new ArrayList<>(game.gameObjects)) {
				if (object.type == type) {
					// Each 100 ms sleep gives the game threads time to see the human on that tile.
					game.human.setRect(new Rect(object.tileBody));
					sleep(100);
				}
			}
		}
	}

	@Test
	public void finishingAPremadeLevelSavesProgressAndLoadsTheNext() {
		GameActivity game = playPremade(0);
		// Loading the next level replaces the grid, which this identity check detects.
		Object levelOne = GameObject.levelData;
		standOnFinish(game);
		Drive.until("next level", () -> GameActivity.LevelNumber == 1 && GameActivity.CanvasInit);
		assertEquals(1, prefs.getInt("cur_level", 0));
		assertTrue(GameObject.levelData != levelOne);
		// The game stays open only when another map follows.
		assertEquals(GetMapFiles.maps.length > 1, !game.isFinishing());

		// the last map closes the game
		close(game);
		// Made pro, so finishing the last map is not held up by the popup shown to free players
		// past level twenty.
		Tools.goPro(game);
		// Progress is saved as if every earlier map were done.
		prefs.edit().putInt("cur_level", GetMapFiles.maps.length - 1).commit();
		GameActivity last = playPremade(GetMapFiles.maps.length - 1);
		standOnFinish(last);
		Drive.until("closed", last::isFinishing);
		assertEquals(GetMapFiles.maps.length, prefs.getInt("cur_level", 0));
	}

	private PopupWindow finishLevelTwentyAsFreePlayer(GameActivity[] game) {
		// Level twenty is number 19, counted from zero.
		prefs.edit().putInt("cur_level", 19).commit();
		game[0] = playPremade(19);
		Rect start = new Rect(game[0].human.getRect());
		standOnFinish(game[0]);
		// steps off, or the finish is reached again on every tick until the popup shows, faster
		// than a cold main looper can inflate popups
		game[0].human.setRect(start);
		Drive.until("not-pro popup", () -> game[0].showNoProPopupWindow != null && game[0].showNoProPopupWindow.isShowing());
		return game[0].showNoProPopupWindow;
	}

	@Test
	public void aFreePlayerPastLevelTwentyGetsTheNotProPopup() {
		GameActivity[] game = new GameActivity[1];
		PopupWindow popup = finishLevelTwentyAsFreePlayer(game);
		// The popup holds the game on level twenty until the player chooses.
		assertEquals(19, GameActivity.LevelNumber);

		// view ad: the ad shows, and on return the next level loads
		popup.getContentView().findViewById(R.id.view_ad).performClick();
		// The game is paused, as leaving it for the ad screen would do.
		gameController.pause();
		ActivityController<? extends Activity> ad = Drive.next(game[0], com.google.android.gms.ads.AdActivity.class);
		started.add(ad);
		// The first Button found in the ad screen's view tree is clicked.
		Drive.find(ad.get().getWindow().getDecorView(), android.widget.Button.class, b -> true).performClick();
		gameController.resume();
		// Level 21 is number 20.
		Drive.until("level 21", () -> GameActivity.LevelNumber == 20 && GameActivity.CanvasInit);
		assertEquals(20, prefs.getInt("cur_level", 0));
	}

	@Test
	public void theNotProPopupUpgradesOrCloses() {
		GameActivity[] game = new GameActivity[1];
		PopupWindow popup = finishLevelTwentyAsFreePlayer(game);
		popup.getContentView().findViewById(R.id.pro_upgrade).performClick();
		// Upgrading opens the main menu with the "upgrade" extra set.
		Intent upgrade = Drive.started(game[0], MainMenuActivity.class);
		assertTrue(upgrade.getBooleanExtra("upgrade", false));
		assertTrue(game[0].isTryingToUpgrade);

		popup.getContentView().findViewById(R.id.exit).performClick();
		assertTrue(game[0].isFinishing());
	}

	@Test
	public void afterTheUpgradeAPauseAndResumeStayOnTheLevel() {
		GameActivity[] game = new GameActivity[1];
		PopupWindow popup = finishLevelTwentyAsFreePlayer(game);
		popup.getContentView().findViewById(R.id.pro_upgrade).performClick();
		gameController.pause();
		// The player turns pro while the game is paused, before it resumes.
		Tools.goPro(game[0]);
		gameController.resume();
		Drive.until("level 21", () -> GameActivity.LevelNumber == 20 && GameActivity.CanvasInit);

		// A second pause and resume must neither advance the level nor change the saved progress;
		// 300 ms lets the threads act if they would.
		gameController.pause();
		gameController.resume();
		sleep(300);
		assertEquals(20, GameActivity.LevelNumber);
		assertEquals(20, prefs.getInt("cur_level", 0));
	}

	@Test
	public void pauseMenuRestartsResumesOrLeaves() {
		GameActivity game = playTest(level("F", "", "", "", "", "", "", ".SW.C"));
		Rect start = tile(1, 7);
		key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		Drive.until("checkpoint", () -> Checkpoint.hasCheckpointActivated(game.gameObjects));
		key(game, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);

		// the top-left square opens the pause menu; restart resets every object and the timer
		touch(game.v, MotionEvent.ACTION_DOWN, 10, 10);
		Intent pause = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(PauseMenuActivity.class.getName(), pause.getComponent().getClassName());
		PauseMenuActivity menu = Robolectric.buildActivity(PauseMenuActivity.class, pause).setup().get();
		menu.findViewById(R.id.menu_restart).performClick();
		// The menu's result is handed back by hand, as the game would receive it on returning.
		shadowOf(game).receiveResult(pause, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		assertEquals(start, game.human.getRect());
		assertFalse(Checkpoint.hasCheckpointActivated(game.gameObjects));
		// The restart also restarts the timer.
		assertTrue(game.timePassed < 1000);
		sleep(200);
		// The switch pressed earlier is off again after the restart.
		assertFalse(GameActivity.FinishActivated);

		// the media key opens it too; resume goes on, level select closes the game
		key(game, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		pause = shadowOf(game).getNextStartedActivityForResult().intent;
		menu = Robolectric.buildActivity(PauseMenuActivity.class, pause).setup().get();
		menu.findViewById(R.id.menu_resume).performClick();
		shadowOf(game).receiveResult(pause, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		assertFalse(game.isFinishing());
		// The same intent is used again to build a third menu, this one for level select.
		menu = Robolectric.buildActivity(PauseMenuActivity.class, pause).setup().get();
		menu.findViewById(R.id.menu_level_select).performClick();
		shadowOf(game).receiveResult(pause, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		assertTrue(game.isFinishing());
	}
}
