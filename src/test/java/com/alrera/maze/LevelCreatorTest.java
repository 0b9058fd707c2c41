/*
 * Drives the level creator end to end under Robolectric: from the main menu through size select,
 * the creator, its popout menu, the gallery and the game, by clicking views. Each finished
 * activity's result is handed back by hand. Static fields on LevelCreatorActivity,
 * LevelCreatorPopoutActivity, GameActivity and others carry the level between activities and
 * between tests. For that reason reset() runs before and after each test, and tearDown winds down
 * every started controller, newest first. Saved levels live in the app's external files dir, which
 * setUp empties; the network tests serve levels from LevelServer on a temporary folder.
 */
package com.alrera.maze;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Lifecycle;

import com.alrera.maze.host.Device;
import com.alrera.maze.host.DeviceSurfaceView;
import com.alrera.maze.host.LevelServer;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Scope;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land")
public class LevelCreatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Every controller started through start(), in order, so that tearDown can close them newest
	 * first.
	 */
	final List<ActivityController<?>> controllers = new ArrayList<>();
	final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Captured when the test object is built, so that tearDown can restore these statics after a
	 * test changes them.
	 */
	final int gameMode = GameActivity.GameMode, levelNumber = GameActivity.LevelNumber;
	MainMenuActivity menu;

	@Before
	public void setUp() {
		Device.setUp();
		reset();
		// Deletes levels saved by earlier tests; the gallery and the custom page list everything
		// in this dir, and their counts would be off otherwise.
		for (File f : app.getExternalFilesDir(null).listFiles()) f.delete();
		// Every test begins from a signed-out main menu.
		menu = startMenu(false);
	}

	/** The main menu, once its silent sign-in has ended (signed out: in the sign-in screen it starts). */
	MainMenuActivity startMenu(boolean signedIn) {
		MainMenuActivity m = start(Robolectric.buildActivity(MainMenuActivity.class));
		if (signedIn) {
			// Drive.until polls until the condition holds; a signed-in start is complete once
			// Firebase reports a user id.
			Drive.until("signed in", () -> Properties.getFirebaseUserID(app) != null);
		} else {
			// While signed out, the menu's sign-in attempt shows up as a started
			// SignInHubActivity; waiting for it keeps that start out of the way of later
			// peekNextStartedActivity checks.
			Drive.until("sign-in tried", () -> shadowOf(m).peekNextStartedActivity() != null);
			assertTrue(shadowOf(m).getNextStartedActivity().getComponent().getClassName().endsWith("SignInHubActivity"));
		}
		return m;
	}

	@After
	public void tearDown() {
		// Reverse order closes an activity that was started from another before the one that
		// started it.
		for (int i = controllers.size() - 1; i >= 0; i--) {
			ActivityController<?> c = controllers.get(i);
			Activity a = c.get();
			// Skips activities that the test already destroyed.
			if (a.isDestroyed()) continue;
			// openMenu leaves the creator paused, so pause is called only on activities that are
			// still resumed before they are stopped.
			if (((AppCompatActivity) a).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) c.pause();
			c.stop().destroy();
		}
		reset();
		GameActivity.GameMode = gameMode;
		GameActivity.LevelNumber = levelNumber;
		LevelServer.stop();
		zbn.zbc(app).zbd(); // signs out
		// Signing out of both Google sign-in and Firebase lets the next test's menu start signed
		// out again.
		FirebaseAuth.getInstance().signOut();
	}

	/**
	 * Puts the shared statics back to a new small empty grid, with no level name, the level not
	 * beaten, no fetched network levels and no payment.
	 */
	static void reset() {
		LevelCreatorActivity.LCLevelData = new int[25][15];
		LevelCreatorPopoutActivity.LevelName = null;
		LevelCreatorPopoutActivity.canBeatGame = false;
		OpenNetworkListAdapter.netLevels = null;
		Monotization.paid = false;
	}

	<T extends Activity> T start(ActivityController<T> c) {
		controllers.add(c);
		return c.setup().get();
	}

	<T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		ActivityController<T> c = Robolectric.buildActivity(type, Drive.started(from, type));
		start(c);
		return c;
	}

	/**
	 * Touches land only after the creator is initialized and has drawn more than one frame; until
	 * then they edit nothing, as aTouchBeforeTheFirstFrameEditsNothing shows.
	 */
	static void drawn(LevelCreatorActivity c) {
		Drive.until("grid drawn", () -> c.CreatorInitialized && DeviceSurfaceView.frames(c.v) > 1);
	}

	/** Main menu, Level creator, the size button: the new level's creator, drawn. */
	ActivityController<LevelCreatorActivity> newLevel(int sizeButton) {
		menu.findViewById(R.id.level_creator).performClick();
		LevelSizeSelectActivity size = next(menu, LevelSizeSelectActivity.class).get();
		size.findViewById(sizeButton).performClick();
		ActivityController<LevelCreatorActivity> c = next(size, LevelCreatorActivity.class);
		drawn(c.get());
		return c;
	}

	/**
	 * Touches the centre of grid cell (x, y) through the creator's per-cell screen rects, so tests
	 * work in grid units whatever the layout size.
	 */
	static void touch(LevelCreatorActivity c, int action, int x, int y) {
		Rect r = c.LevelBounds[x][y];
		c.v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, r.centerX(), r.centerY(), 0));
	}

	/** The creator menu over the (paused) creator. */
	LevelCreatorPopoutActivity openMenu(ActivityController<LevelCreatorActivity> c) {
		c.get().findViewById(R.id.open_creator_menu).performClick();
		// Pausing the creator by hand stands in for the system pausing it while the popout is in
		// front; backTo resumes it.
		c.pause();
		return next(c.get(), LevelCreatorPopoutActivity.class).get();
	}

	/** Hands the finished menu's result to the creator, which resumes and draws again. */
	static void backTo(ActivityController<LevelCreatorActivity> c, Activity popout) {
		assertTrue(popout.isFinishing());
		// Delivers the popout's result code and result intent to the creator's onActivityResult,
		// as if the popout had returned.
		shadowOf(c.get()).receiveResult(popout.getIntent(), shadowOf(popout).getResultCode(), shadowOf(popout).getResultIntent());
		c.resume();
		drawn(c.get());
	}

	/** Opens the menu, picks the palette row of code and goes back. */
	void select(ActivityController<LevelCreatorActivity> c, int code) {
		LevelCreatorPopoutActivity p = openMenu(c);
		int row = -1;
		// The palette's child views follow PALETTE order, so the index of code in PALETTE is the
		// row to click.
		for (int i = 0; i < LevelCreatorPopoutActivity.PALETTE.length; i++) {
			if (LevelCreatorPopoutActivity.PALETTE[i] == code) row = i;
		}
		p.<android.view.ViewGroup>findViewById(R.id.lc_palette).getChildAt(row).performClick();
		backTo(c, p);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	String str(int id) {
		return app.getString(id);
	}

	@Test
	public void levelCreatorWithNothingEditedOpensTheSizeSelectAndSmallOrMediumAnEmptyGrid() {
		// Each entry holds the size button id, then the expected width and height.
		for (int[] size : new int[][]{{R.id.size_small, 25, 15}, {R.id.size_medium, 42, 24}}) {
			LevelCreatorActivity c = newLevel(size[0]).get();
			assertEquals(size[1] + "x" + size[2], c.mapSizeX + "x" + c.mapSizeY);
			assertEquals(size[1], LevelCreatorActivity.LCLevelData.length);
			assertEquals(size[2], LevelCreatorActivity.LCLevelData[0].length);
			// A new level starts with no level data at all.
			assertFalse(GetMapFiles.hasLevelData(LevelCreatorActivity.LCLevelData));
		}
	}

	@Test
	public void largeLevelsNeedProElseTheMainMenuStartsTheUpgrade() {
		menu.findViewById(R.id.level_creator).performClick();
		LevelSizeSelectActivity size = next(menu, LevelSizeSelectActivity.class).get();
		size.findViewById(R.id.size_large).performClick();
		// Without Pro, the large button finishes size select with RESULT_OK and starts nothing;
		// the menu's result handler then queues the upgrade dialog.
		assertTrue(size.isFinishing());
		assertNull(shadowOf(size).getNextStartedActivity());
		assertEquals(Activity.RESULT_OK, shadowOf(size).getResultCode());
		shadowOf(menu).receiveResult(size.getIntent(), Activity.RESULT_OK, null);
		assertTrue(menu.upgradeDialogQued);

		// After goPro, the same button opens a 63 by 36 creator.
		Tools.goPro(app);
		LevelCreatorActivity c = newLevel(R.id.size_large).get();
		assertEquals("63x36", c.mapSizeX + "x" + c.mapSizeY);
	}

	@Test
	public void levelCreatorOffersStartNewContinueAndOpenExisting() throws Exception {
		// Unsaved edits make the level-creator button ask with a three-item dialog instead of
		// going straight to size select.
		LevelCreatorActivity.LCLevelData[4][2] = 1;
		// One saved file, so that "open existing" has something to list.
		Files.write(new File(app.getExternalFilesDir(null), "Old_one").toPath(), LevelCreatorPopoutActivity.levelToText(new int[25][15]).getBytes());
		String[] items = {str(R.string.start_new), str(R.string.continue_editing), str(R.string.open_existing_map)};
		for (int i = 0; i < 3; i++) {
			menu.findViewById(R.id.level_creator).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			ListView list = dialog.getListView();
			for (int k = 0; k < 3; k++) assertEquals(items[k], list.getAdapter().getItem(k));
			// Item 0 leads to size select; items 1 and 2 open the creator with the edit kept, and
			// item 2 then goes on to the gallery.
			shadowOf(dialog).clickOnItem(i);
			if (i == 0) {
				next(menu, LevelSizeSelectActivity.class);
				continue;
			}
			ActivityController<LevelCreatorActivity> c = next(menu, LevelCreatorActivity.class);
			drawn(c.get());
			assertEquals(1, LevelCreatorActivity.LCLevelData[4][2]);
			if (i == 2) next(c.get(), LevelCreatorOpenGalleryActivity.class);
			// Closes this round's creator so that the next round's click starts a fresh one.
			c.pause().stop().destroy();
		}
	}

	@Test
	public void touchAndDragPaintTheSelectionWithOneStartOnlyAndClearCanBeatGame() throws Exception {
		ActivityController<LevelCreatorActivity> cc = newLevel(R.id.size_small);
		LevelCreatorActivity c = cc.get();
		// Set to true so that the test can see an edit clear it.
		LevelCreatorPopoutActivity.canBeatGame = true;
		touch(c, MotionEvent.ACTION_DOWN, 2, 3);
		touch(c, MotionEvent.ACTION_MOVE, 3, 3);
		touch(c, MotionEvent.ACTION_MOVE, 4, 3);
		// Only DOWN and MOVE paint: the UP at (5, 3) leaves that cell at 0, giving "1 1 1 0".
		touch(c, MotionEvent.ACTION_UP, 5, 3);
		assertFalse(LevelCreatorPopoutActivity.canBeatGame);
		int[][] level = LevelCreatorActivity.LCLevelData;
		assertEquals("1 1 1 0", level[2][3] + " " + level[3][3] + " " + level[4][3] + " " + level[5][3]);

		select(cc, ObjectType.STARTING_POINT);
		assertEquals(ObjectType.STARTING_POINT, c.ObjectSelected);
		touch(c, MotionEvent.ACTION_DOWN, 5, 5);
		touch(c, MotionEvent.ACTION_DOWN, 6, 6);
		// The second start replaces the first: (5, 5) goes back to 0, and (6, 6) holds 3, the
		// starting-point code.
		assertEquals("0 3", level[5][5] + " " + level[6][6]);

		// Two awaited frames ensure the last frame shows both edits before its pixels are read.
		DeviceSurfaceView.awaitFrame(c.v);
		DeviceSurfaceView.awaitFrame(c.v);
		Rect wall = c.LevelBounds[3][3], start = c.LevelBounds[6][6];
		assertEquals(Color.CYAN, DeviceSurfaceView.lastFrame(c.v).getPixel(wall.centerX(), wall.centerY()));
		assertEquals(Color.WHITE, DeviceSurfaceView.lastFrame(c.v).getPixel(start.centerX(), start.centerY()));
	}

	@Test
	public void aTouchBeforeTheFirstFrameEditsNothing() {
		ActivityController<LevelCreatorActivity> cc = Robolectric.buildActivity(LevelCreatorActivity.class);
		controllers.add(cc);
		// Skips setup's visible step, so the view is never laid out and no frame is drawn.
		LevelCreatorActivity c = cc.create().start().resume().get(); // not laid out: no frame yet
		// With no cell bounds yet, this touch must not change the grid.
		c.v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertFalse(GetMapFiles.hasLevelData(LevelCreatorActivity.LCLevelData));
	}

	@Test
	public void onTvTheDpadMovesTheFocusedCellEnterPlacesAndMenuOpensTheMenu() {
		UiModeManager ui = (UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE);
		// Television mode makes the creator take D-pad keys instead of touches.
		shadowOf(ui).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
		LevelCreatorActivity c = newLevel(R.id.size_small).get();
		LevelCreatorPopoutActivity.canBeatGame = true;
		// Focus starts at (0, 0): two rights and one down reach (2, 1), where Enter places the
		// selected wall and clears canBeatGame.
		for (int key : new int[]{KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER}) {
			c.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
		assertEquals(ObjectType.WALL, LevelCreatorActivity.LCLevelData[2][1]);
		assertFalse(LevelCreatorPopoutActivity.canBeatGame);
		// The menu key opens the popout for a result rather than editing the grid.
		c.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(LevelCreatorActivity.REQUEST_LC_POPOUT, shadowOf(c).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void creatorMenuKeepsItsPaletteScrollAndReturnsItsIntentOnBack() {
		ActivityController<LevelCreatorActivity> cc = newLevel(R.id.size_small);
		LevelCreatorPopoutActivity p = openMenu(cc);
		// Idling the main looper lays out the palette so that scrollTo can take effect.
		shadowOf(Looper.getMainLooper()).idle();
		p.paletteScroll.scrollTo(0, 300);
		// Finishing without a choice, as back would, still returns RESULT_OK carrying the scroll
		// position.
		p.finish(); // back
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		backTo(cc, p);
		// The creator keeps the scroll in PopupScrollY, and its selection stays the default wall.
		assertEquals(300, cc.get().PopupScrollY);
		assertEquals(ObjectType.WALL, cc.get().ObjectSelected);

		p = openMenu(cc);
		shadowOf(Looper.getMainLooper()).idle();
		// The reopened menu is restored to the saved 300.
		assertEquals(300, p.paletteScroll.getScrollY());
		// Row 13 of the palette holds the door.
		p.<android.view.ViewGroup>findViewById(R.id.lc_palette).getChildAt(13).performClick();
		backTo(cc, p);
		assertEquals(300, cc.get().PopupScrollY);
		assertEquals(ObjectType.DOOR, cc.get().ObjectSelected);
	}

	@Test
	public void saveRefusesAnEmptyNameAndTheSavedLevelShowsOnTheCustomPageAndInTheGallery() {
		ActivityController<LevelCreatorActivity> cc = newLevel(R.id.size_small);
		// Paints one cell so that there is a level to save.
		touch(cc.get(), MotionEvent.ACTION_DOWN, 1, 1);
		LevelCreatorPopoutActivity p = openMenu(cc);
		p.findViewById(R.id.lc_save).performClick();
		// An empty name is refused with a toast, and the menu stays open.
		assertEquals(str(R.string.lc_name_needed), toast());
		assertFalse(p.isFinishing());
		p.nameField.setText("My Maze");
		p.findViewById(R.id.lc_save).performClick();
		// The file name is the level name with spaces turned into underscores: "My Maze" becomes
		// "My_Maze".
		assertTrue(new File(app.getExternalFilesDir(null), "My_Maze").isFile());
		backTo(cc, p);

		p = openMenu(cc);
		// The name stays in LevelName, so the reopened menu shows it again.
		assertEquals("My Maze", p.nameField.getText().toString());
		p.findViewById(R.id.lc_open).performClick();
		LevelCreatorOpenGalleryActivity g = next(p, LevelCreatorOpenGalleryActivity.class).get();
		assertEquals(1, g.list.getAdapter().getCount());
		// The gallery shows the name with underscores turned back into spaces.
		assertEquals("My Maze", Drive.find(g.list.getAdapter().getView(0, null, g.list), TextView.class, t -> true).getText().toString());

		menu.findViewById(R.id.start_game).performClick();
		LevelSelectActivity select = next(menu, LevelSelectActivity.class).get();
		// The level select's custom page lists the raw file name.
		assertArrayEquals(new String[]{"My_Maze"}, select.PA.customImageAdapter.files);
	}

	@Test
	public void savedLevelsOfEachSizeReloadIdenticalThroughGetMapFiles() throws Exception {
		int[][] sizes = {{25, 15}, {42, 24}, {63, 36}};
		for (int[] s : sizes) {
			int[][] level = new int[s[0]][s[1]];
			for (int x = 0; x < s[0]; x++) {
				// Fills every cell with a palette code; (x * 7 + y * 3) % 33 picks varied entries,
				// for example cell (1, 1) gets PALETTE[10].
				for (int y = 0; y < s[1]; y++) level[x][y] = LevelCreatorPopoutActivity.PALETTE[(x * 7 + y * 3) % 33];
			}
			LevelCreatorActivity.LCLevelData = level;
			// Starts the popout on its own, with no creator; it saves whatever LCLevelData holds.
			LevelCreatorPopoutActivity p = start(Robolectric.buildActivity(LevelCreatorPopoutActivity.class));
			p.nameField.setText("size " + s[0]);
			p.findViewById(R.id.lc_save).performClick();
			// Saved as "size_25", "size_42" and "size_63"; each file must read back cell for cell.
			int[][] loaded = GetMapFiles.getLevelFromFile(new File(app.getExternalFilesDir(null), "size_" + s[0]), app);
			assertArrayEquals(level, loaded);
		}
	}

	@Test
	public void playTestNeedsAStartAndAWonGameSetsCanBeatGame() {
		ActivityController<LevelCreatorActivity> cc = newLevel(R.id.size_small);
		LevelCreatorPopoutActivity p = openMenu(cc);
		// The empty grid has no start, so play is refused with a toast and the creator starts no
		// game afterwards.
		p.findViewById(R.id.lc_play).performClick();
		assertEquals(str(R.string.lc_incomplete), toast());
		p.finish();
		backTo(cc, p);
		assertNull(shadowOf(cc.get()).getNextStartedActivity());

		select(cc, ObjectType.STARTING_POINT);
		touch(cc.get(), MotionEvent.ACTION_DOWN, 0, 0);
		p = openMenu(cc);
		p.nameField.setText("Test run");
		p.findViewById(R.id.lc_play).performClick();
		backTo(cc, p);
		// Play sets custom mode and passes the name and a parcel with the grid to GameActivity.
		Intent game = Drive.started(cc.get(), GameActivity.class);
		assertEquals(GetMapFiles.MODE_CUSTOM, GameActivity.GameMode);
		assertEquals("Test run", game.getStringExtra("levelname"));
		ParcelableCustomData parcel = game.getParcelableExtra("parcel");
		assertArrayEquals(LevelCreatorActivity.LCLevelData, parcel.getLevelData());
		// A cancelled game leaves canBeatGame false, and only RESULT_OK sets it.
		shadowOf(cc.get()).receiveResult(game, Activity.RESULT_CANCELED, null);
		assertFalse(LevelCreatorPopoutActivity.canBeatGame);
		shadowOf(cc.get()).receiveResult(game, Activity.RESULT_OK, null);
		assertTrue(LevelCreatorPopoutActivity.canBeatGame);
	}

	@Test
	public void uploadIsRefusedUntilWonAndWhileSignedOut() {
		// With a start placed, upload is refused first because the level is not won, then because
		// no one is signed in; the button stays enabled both times.
		LevelCreatorActivity.LCLevelData[0][0] = ObjectType.STARTING_POINT;
		LevelCreatorPopoutActivity p = start(Robolectric.buildActivity(LevelCreatorPopoutActivity.class));
		p.nameField.setText("Mine");
		p.findViewById(R.id.lc_upload).performClick();
		assertEquals(str(R.string.lc_upload_beat_first), toast());
		LevelCreatorPopoutActivity.canBeatGame = true;
		p.findViewById(R.id.lc_upload).performClick();
		assertEquals(str(R.string.lc_upload_sign_in), toast());
		assertTrue(p.findViewById(R.id.lc_upload).isEnabled());
	}

	@Test
	public void aWonLevelIsUploadedAndShowsOnTheNetworkPageUnderThePlayersName() throws Exception {
		// A local level server in a temporary folder receives the upload and later serves the
		// network page.
		LevelServer.start(tmp.newFolder());
		// The signed-out menu from setUp is finished so that a new one can sign in.
		menu.finish();
		String[] scopes = {"openid", "email", "profile", "https://www.googleapis.com/auth/games_lite"};
		HashSet<Scope> granted = new HashSet<>();
		for (String s : scopes) granted.add(new Scope(s));
		GoogleSignInAccount ann = GoogleSignInAccount.zaa("g-ann", "g-ann", "ann@example.com", "Ann Player", "Ann", "Player", null, Long.MAX_VALUE / 2000, "ann", granted);
		// what the sign-in screen keeps of a signed-in account; the main menu signs it in on start
		zbn.zbc(app).zbe(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, ann);
		// startMenu(true) waits until Firebase reports a user id.
		menu = startMenu(true);

		ActivityController<LevelCreatorActivity> cc = newLevel(R.id.size_small);
		select(cc, ObjectType.STARTING_POINT);
		touch(cc.get(), MotionEvent.ACTION_DOWN, 0, 0);
		LevelCreatorPopoutActivity p = openMenu(cc);
		// Plays the level and reports a won game, so that canBeatGame is true before upload.
		p.findViewById(R.id.lc_play).performClick();
		backTo(cc, p);
		shadowOf(cc.get()).receiveResult(Drive.started(cc.get(), GameActivity.class), Activity.RESULT_OK, null);

		p = openMenu(cc);
		p.nameField.setText("Ann maze");
		p.findViewById(R.id.lc_upload).performClick();
		// Upload runs in the background; the test polls until the success toast appears.
		Drive.until("uploaded", () -> str(R.string.lc_uploaded).equals(toast()));

		menu.findViewById(R.id.start_game).performClick();
		LevelSelectActivity select = next(menu, LevelSelectActivity.class).get();
		// The network page fills in over time; each poll advances the main looper by 20 ms, then
		// looks for the card with this level name and checks that its publisher text is the
		// account's display name.
		Drive.until("on the network page", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			View card = select.PA.getRecyclerView() == null ? null : Drive.find(select.PA.getRecyclerView(), CardView.class,
					v -> v.findViewById(R.id.level_name) != null && "Ann maze".contentEquals(((TextView) v.findViewById(R.id.level_name)).getText()));
			return card != null && "Ann Player".contentEquals(((TextView) card.findViewById(R.id.publisher_text)).getText());
		});
	}
	@Test
	public void galleryListsPremadeLevelsWithTheirLocksAndTheChosenOneShowsInTheCreator() throws Exception {
		ActivityController<LevelCreatorActivity> cc = newLevel(R.id.size_small);
		LevelCreatorPopoutActivity p = openMenu(cc);
		p.findViewById(R.id.lc_open).performClick();
		LevelCreatorOpenGalleryActivity g = next(p, LevelCreatorOpenGalleryActivity.class).get();
		ListView list = g.list;
		// Each entry holds the saved cur_level, the gallery row to inspect and the icon drawable
		// expected for it; only row 11 opens, so only then does the gallery finish.
		int[][] tries = {{12, 13, R.drawable.locked_level2}, {25, 21, R.drawable.money_level}, {25, 11, R.drawable.unlocked_level2}};
		for (int[] t : tries) {
			app.getSharedPreferences("pref", 0).edit().putInt("cur_level", t[0]).commit();
			// Reloads the premade list after the pref changes, so that the icons follow the new
			// cur_level.
			g.findViewById(R.id.gallery_premade).performClick();
			View row = list.getAdapter().getView(t[1], null, list);
			android.widget.ImageView icon = Drive.find(row, android.widget.ImageView.class, v -> true);
			assertEquals(t[2], shadowOf(icon.getDrawable()).getCreatedFromResId());
			list.performItemClick(row, t[1], 0);
			assertEquals(t[1] == 11, g.isFinishing());
		}
		// Passes the gallery's result to the popout, which returns to the creator with the chosen
		// level.
		shadowOf(p).receiveResult(g.getIntent(), shadowOf(g).getResultCode(), null);
		backTo(cc, p);
		// Premade row 11 is a medium level and is named "Level 12", one more than its index.
		assertEquals("42x24 Level 12", cc.get().mapSizeX + "x" + cc.get().mapSizeY + " " + LevelCreatorPopoutActivity.LevelName);
		assertArrayEquals(GetMapFiles.getPremadeLevel(11, app), LevelCreatorActivity.LCLevelData);
	}

	@Test
	public void aLargeLevelOpensForAFreePlayerOnlyOnTheNotProPopupsResultOk() throws Exception {
		// A large saved level with a start, opened by a player without Pro.
		int[][] big = new int[63][36];
		big[1][1] = ObjectType.STARTING_POINT;
		Files.write(new File(app.getExternalFilesDir(null), "Big_one").toPath(), LevelCreatorPopoutActivity.levelToText(big).getBytes());
		LevelCreatorOpenGalleryActivity g = start(Robolectric.buildActivity(LevelCreatorOpenGalleryActivity.class));
		// In the first round the popup is cancelled and the grid stays small; in the second round
		// RESULT_OK loads the large level and finishes the gallery.
		for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
			g.list.performItemClick(null, 0, 0);
			NotProPopupActivity notPro = next(g, NotProPopupActivity.class).get();
			assertEquals(str(R.string.requires_upgrade), ((TextView) notPro.findViewById(R.id.message)).getText().toString());
			assertEquals(25, LevelCreatorActivity.LCLevelData.length);
			shadowOf(g).receiveResult(notPro.getIntent(), result, null);
		}
		assertTrue(g.isFinishing());
		assertArrayEquals(big, LevelCreatorActivity.LCLevelData);
		// The file name "Big_one" becomes the level name "Big one".
		assertEquals("Big one", LevelCreatorPopoutActivity.LevelName);
	}

	@Test
	public void galleryDownloadsAndOpensANetworkLevel() throws Exception {
		// Serves the raw map_3 resource as "Net_three"; once opened, its grid is expected to equal
		// premade level 2.
		String text = new String(Files.readAllBytes(Paths.get("src/main/res/raw/map_3.txt")));
		LevelServer.start(tmp.newFolder()).addLevel("Net_three", text, null, null);
		LevelCreatorOpenGalleryActivity g = start(Robolectric.buildActivity(LevelCreatorOpenGalleryActivity.class));
		g.findViewById(R.id.gallery_network).performClick();
		// The network list loads in the background, so the test waits for its single entry.
		Drive.until("network list", () -> g.list.getAdapter().getCount() == 1);
		g.list.performItemClick(null, 0, 0);
		Drive.until("level opened", g::isFinishing);
		assertEquals("Net three", LevelCreatorPopoutActivity.LevelName);
		assertArrayEquals(GetMapFiles.getPremadeLevel(2, app), LevelCreatorActivity.LCLevelData);
	}

	@Test
	public void freePlayersSeeTheCreatorsAdAfterASave() {
		ActivityController<LevelCreatorActivity> cc = newLevel(R.id.size_small);
		// In the free round, a save is followed by the creator starting AdActivity; after goPro, a
		// save starts nothing.
		for (boolean pro : new boolean[]{false, true}) {
			if (pro) Tools.goPro(app);
			LevelCreatorPopoutActivity p = openMenu(cc);
			p.nameField.setText("Ad test");
			p.findViewById(R.id.lc_save).performClick();
			backTo(cc, p);
			if (!pro) Drive.until("ad shown", () -> shadowOf(cc.get()).peekNextStartedActivity() != null);
			Intent ad = shadowOf(cc.get()).getNextStartedActivity();
			assertEquals(pro ? null : AdActivity.class.getName(), ad == null ? null : ad.getComponent().getClassName());
		}
	}
}
