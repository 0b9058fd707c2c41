/*
 * Robolectric tests of the level select screen at an 800x450dp landscape size with native
 * graphics. Each test seeds the "cur_level" preference and custom level files, builds
 * LevelSelectActivity, then drives its premade and custom grids, the not-pro popup, the pager tabs
 * and the MazePreviewActivity it starts for result. Outcomes are read from started intents, toasts
 * and static fields such as GameActivity.LevelNumber, GameActivity.GameMode and
 * GameObject.levelData. Those statics outlive each activity, so setUp and tearDown reset them, and
 * every controller passed through keep is torn down after the test. The preview round trip is
 * longPress or previewRequest, then preview, then choose, which feeds the preview's result back to
 * the level select.
 */
package com.alrera.maze;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.alrera.maze.enemy.GameObject;
import com.alrera.maze.host.Device;
import com.google.android.gms.ads.AdActivity;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land")
public class LevelSelectTest {

	/**
	 * Controllers registered through keep; tearDown pauses, stops and destroys each, so no
	 * activity from one test is still running in the next.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();
	private Context app;

	@Before
	public void setUp() {
		Device.setUp();
		app = RuntimeEnvironment.getApplication();
		// Empties the external files directory, which is where custom() writes custom levels, so
		// counts such as "Custom Levels (2)" see only the files the test itself made.
		for (File f : app.getExternalFilesDir(null).listFiles()) f.delete();
		// These statics survive between tests: paid decides whether premade cards show as locked
		// or as money cards, and the GameActivity and GameObject fields are what assertPlays and
		// the level data asserts read.
		Monotization.paid = false;
		GameActivity.GameMode = 0;
		GameActivity.LevelNumber = 0;
		GameObject.levelData = null;
	}

	@After
	public void tearDown() {
		// Steps down through pause, stop and destroy in lifecycle order for every controller the
		// test kept.
		for (ActivityController<?> c : started) c.pause().stop().destroy();
		GameActivity.GameMode = 0;
		GameActivity.LevelNumber = 0;
		GameObject.levelData = null;
		LevelCreatorTest.reset();
		// Animate goes back to true so the next test starts from that value.
		LevelSelectActivity.Animate = true;
	}

	private SharedPreferences prefs() {
		// Mode 0 is private mode; this is the same "pref" file the activities read "cur_level" and
		// "music" from.
		return app.getSharedPreferences("pref", 0);
	}

	/**
	 * Returns the controller unchanged so registration can sit inside a build chain.
	 */
	private <T extends Activity> ActivityController<T> keep(ActivityController<T> c) {
		started.add(c);
		return c;
	}

	private LevelSelectActivity levelSelect(int curLevel) {
		// The level is written before the activity is built because the activity reads it during
		// setup.
		prefs().edit().putInt("cur_level", curLevel).apply();
		return keep(Robolectric.buildActivity(LevelSelectActivity.class).setup()).get();
	}

	private static GridView grid(Activity a, Class<?> adapter) {
		// The page grids are told apart only by their adapter's type: premade or custom.
		return Drive.find(a.getWindow().getDecorView(), GridView.class, g -> adapter.isInstance(g.getAdapter()));
	}

	/**
	 * Compares constant states, because getDrawable hands back a new Drawable object per call
	 * while drawables from the same resource share one constant state.
	 */
	private static void assertImage(int drawable, View card) {
		ImageView image = card.findViewById(R.id.level_image);
		assertSame(card.getResources().getDrawable(drawable, null).getConstantState(), image.getDrawable().getConstantState());
	}

	private static void assertPlays(Activity from, String name, int levelNumber, int mode) {
		// Drive.started supplies the GameActivity intent, whose "levelname" extra is checked along
		// with the static level number and mode. The tests use mode 0 for premade levels and 1 for
		// custom ones.
		Intent game = Drive.started(from, GameActivity.class);
		assertEquals(name, game.getStringExtra("levelname"));
		assertEquals(levelNumber, GameActivity.LevelNumber);
		assertEquals(mode, GameActivity.GameMode);
	}

	/**
	 * The file name becomes the card title with underscores shown as spaces, so "My_maze" appears
	 * as the card "My maze". The contents use the creator's levelToText format in UTF-8.
	 */
	private File custom(String name, int[][] level) throws Exception {
		File f = new File(app.getExternalFilesDir(null), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(LevelCreatorPopoutActivity.levelToText(level).getBytes("UTF-8"));
		}
		return f;
	}

	/**
	 * A 25x15 grid with cells set at [0][0] and [5][5]. The cell set to 3 is what separates a
	 * playable level from one the custom page reports as "This level is incomplete".
	 */
	private static int[][] smallLevel(boolean withStart) {
		int[][] level = new int[25][15];
		level[0][0] = 1;
		level[5][5] = 2;
		if (withStart) level[3][3] = 3;
		return level;
	}

	/** The preview the level select started for result. */
	private static ShadowActivity.IntentForResult previewRequest(LevelSelectActivity select) {
		// Takes the request off the for-result queue, so each call consumes one request. It fails
		// unless that request targets the preview activity.
		ShadowActivity.IntentForResult request = shadowOf(select).getNextStartedActivityForResult();
		assertEquals(MazePreviewActivity.class.getName(), request.intent.getComponent().getClassName());
		return request;
	}

	private static ShadowActivity.IntentForResult longPress(LevelSelectActivity select, GridView grid, int position) {
		// Calls the long-click listener directly with the child at that position and id 0, with no
		// touch timing involved, and then expects a preview request.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, 0);
		return previewRequest(select);
	}

	private static View card(LevelSelectActivity select, String title) {
		// Finds a custom card by its shown title; the delete test waits for this to return null
		// once the card is gone.
		return Drive.find(grid(select, LevelSelectCustomImageAdapter.class), CardView.class,
				c -> title.equals(((TextView) c.findViewById(R.id.level_name)).getText().toString()));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private MazePreviewActivity preview(ShadowActivity.IntentForResult request) {
		// The preview is built from the very intent the level select sent, so it sees the same
		// extras. Child 1 of the holder turning into a PreviewView marks the level as loaded.
		MazePreviewActivity preview = keep(Robolectric.buildActivity(MazePreviewActivity.class, request.intent).setup()).get();
		LinearLayout holder = preview.findViewById(R.id.preview_holder);
		Drive.until("preview loaded", () -> holder.getChildAt(1) instanceof PreviewView);
		return preview;
	}

	/** Clicks a preview button and hands its result back to the level select. */
	private void choose(LevelSelectActivity select, ShadowActivity.IntentForResult request, MazePreviewActivity preview, int button) {
		// The button must make the preview finish. Its result code and intent are then delivered
		// to the level select for the same request intent, as onActivityResult would see them.
		preview.findViewById(button).performClick();
		assertTrue(preview.isFinishing());
		shadowOf(select).receiveResult(request.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		Drive.until("result handled", () -> true);
	}

	private static Bitmap shot(View v) {
		// Renders the view at its current size for pixel comparison with sameAs. createBitmap
		// rejects a zero width or height, which is why the caller checks the height first.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	@Test
	public void premadePageShowsUnlockedAchievementLockedAndPaidCards() {
		// Reaches the level select through the main menu's start button. With cur_level 21 and an
		// unpaid player, positions up to 21 are playable and position 22 is a money card.
		prefs().edit().putInt("cur_level", 21).apply();
		MainMenuActivity menu = keep(Robolectric.buildActivity(MainMenuActivity.class).setup()).get();
		menu.findViewById(R.id.start_game).performClick();
		LevelSelectActivity select = keep(Drive.next(menu, LevelSelectActivity.class)).get();
		GridView grid = grid(select, LevelSelectPremadeImageAdapter.class);
		// There are 50 premade levels, card titles count from 1 and position 4 (level 5) carries
		// the ach_5 icon.
		assertEquals(50, grid.getCount());
		assertEquals("Pre-Made Levels (50)", text(select, R.id.levels_premade_title));
		assertTrue(grid.getChildCount() > 5);
		assertEquals("1", ((TextView) grid.getChildAt(0).findViewById(R.id.level_name)).getText().toString());
		assertImage(R.drawable.unlocked_level2, grid.getChildAt(0));
		assertImage(R.drawable.ach_5, grid.getChildAt(4));
		LevelSelectPremadeImageAdapter adapter = (LevelSelectPremadeImageAdapter) grid.getAdapter();
		// The grid only has child views for visible positions, so far cards are built straight
		// from the adapter.
		assertImage(R.drawable.unlocked_level2, adapter.getView(21, null, grid));
		assertImage(R.drawable.money_level, adapter.getView(22, null, grid));
	}

	@Test
	public void premadeIconsFollowCurrentLevelAndPro() {
		// With cur_level 3: positions 0 to 3 are unlocked, 4 and 19 are locked, and 20 is a money
		// card for an unpaid player, which becomes a plain locked card once paid.
		LevelSelectActivity select = levelSelect(3);
		GridView grid = grid(select, LevelSelectPremadeImageAdapter.class);
		LevelSelectPremadeImageAdapter adapter = (LevelSelectPremadeImageAdapter) grid.getAdapter();
		assertImage(R.drawable.unlocked_level2, adapter.getView(3, null, grid));
		assertImage(R.drawable.locked_level2, adapter.getView(4, null, grid));
		assertImage(R.drawable.locked_level2, adapter.getView(19, null, grid));
		assertImage(R.drawable.money_level, adapter.getView(20, null, grid));
		Monotization.paid = true;
		assertImage(R.drawable.locked_level2, adapter.getView(20, null, grid));
		prefs().edit().putInt("cur_level", 49).apply();
		adapter.getCount(); // re-reads cur_level
		// With cur_level 49, the last position (level 50) shows its achievement icon instead of
		// the unlocked one.
		assertImage(R.drawable.ach_50, adapter.getView(49, null, grid));
	}

	@Test
	public void tappingAnUnlockedCardPlaysThatLevel() {
		LevelSelectActivity select = levelSelect(5);
		GridView grid = grid(select, LevelSelectPremadeImageAdapter.class);
		// Position 6 is past cur_level 5, so the click starts nothing. Position 2 starts "Level
		// 3", because names are position + 1.
		grid.performItemClick(grid.getChildAt(6), 6, 0);
		assertNull(shadowOf(select).getNextStartedActivity());
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		assertPlays(select, "Level 3", 2, 0);
	}

	@Test
	public void freePlayerWatchesAnAdThenPlaysTheChosenLevel() {
		ActivityController<LevelSelectActivity> ctl = keep(Robolectric.buildActivity(LevelSelectActivity.class));
		// The preference is written after the controller is built but before setup, which is when
		// the activity reads it.
		prefs().edit().putInt("cur_level", 25).apply();
		LevelSelectActivity select = ctl.setup().get();
		GridView grid = grid(select, LevelSelectPremadeImageAdapter.class);
		// Position 20 is a money card for an unpaid player, so the click opens the popup instead
		// of the game.
		grid.performItemClick(null, 20, 0);
		assertNull(shadowOf(select).getNextStartedActivity());
		assertTrue(select.showNoProPopupWindow.isShowing());
		select.showNoProPopupWindow.getContentView().findViewById(R.id.view_ad).performClick();
		// Pause before the ad starts and stop after it is up, matching the lifecycle of an
		// activity covered by the ad. The ad is then closed by its "Close" button.
		ctl.pause();
		ActivityController<AdActivity> ad = Drive.next(select, AdActivity.class);
		ctl.stop();
		Drive.find(ad.get().getWindow().getDecorView(), Button.class, b -> "Close".contentEquals(b.getText())).performClick();
		ad.pause().stop().destroy();
		// Only after coming back from the ad does the chosen level start: "Level 21" at index 20,
		// with the popup dismissed.
		ctl.restart().resume();
		assertPlays(select, "Level 21", 20, 0);
		assertFalse(select.showNoProPopupWindow.isShowing());
	}

	@Test
	public void notProUpgradeHandsToTheMainMenuAndExitCloses() {
		LevelSelectActivity select = levelSelect(25);
		// Position 22 is a money card at cur_level 25, so the click opens the not-pro popup.
		grid(select, LevelSelectPremadeImageAdapter.class).performItemClick(null, 22, 0);
		select.showNoProPopupWindow.getContentView().findViewById(R.id.pro_upgrade).performClick();
		// Upgrading hands the purchase to the main menu through an "upgrade" extra and closes the
		// level select.
		assertTrue(Drive.started(select, MainMenuActivity.class).getBooleanExtra("upgrade", false));
		assertTrue(select.isFinishing());

		// A fresh level select for the exit case, since the first one has finished.
		select = levelSelect(25);
		grid(select, LevelSelectPremadeImageAdapter.class).performItemClick(null, 22, 0);
		select.showNoProPopupWindow.getContentView().findViewById(R.id.exit).performClick();
		assertTrue(select.isFinishing());
		assertNull(shadowOf(select).getNextStartedActivity());
	}

	@Test
	public void premadePreviewShowsTheLevelAndPlaysIt() throws Exception {
		LevelSelectActivity select = levelSelect(25);
		// Position 11 is "Level 12"; premade levels keep the delete button hidden.
		ShadowActivity.IntentForResult request = longPress(select, grid(select, LevelSelectPremadeImageAdapter.class), 11);
		MazePreviewActivity preview = preview(request);
		assertEquals("Level 12", text(preview, R.id.preview_level_title));
		assertEquals(View.GONE, preview.findViewById(R.id.delete_btn).getVisibility());
		PreviewView shown = (PreviewView) ((LinearLayout) preview.findViewById(R.id.preview_holder)).getChildAt(1);
		// A reference PreviewView is given the same premade level at the same size, so identical
		// pixels prove the shown preview drew that level.
		PreviewView expected = new PreviewView(preview);
		expected.setLevelData(GetMapFiles.getPremadeLevel(11, app));
		expected.layout(0, 0, shown.getWidth(), shown.getHeight());
		assertTrue(shown.getHeight() > 0);
		assertTrue(shot(expected).sameAs(shot(shown)));
		choose(select, request, preview, R.id.play_btn);
		assertPlays(select, "Level 12", 11, 0);
	}

	@Test
	public void aPreviewLoadedBeforeItsFirstLayoutShowsOnceLaidOut() {
		LevelSelectActivity select = levelSelect(25);
		Intent asked = longPress(select, grid(select, LevelSelectPremadeImageAdapter.class), 11).intent;
		// Only create() runs, and the test waits until play is enabled, so the level has loaded
		// before the view's first layout. The preview must still appear, with a real height, once
		// the activity starts.
		ActivityController<MazePreviewActivity> c = keep(Robolectric.buildActivity(MazePreviewActivity.class, asked).create());
		Drive.until("loaded", () -> c.get().findViewById(R.id.play_btn).isEnabled());
		c.start().resume().visible();
		LinearLayout holder = c.get().findViewById(R.id.preview_holder);
		Drive.until("preview shown", () -> holder.getChildAt(1) instanceof PreviewView);
		assertTrue(holder.getChildAt(1).getHeight() > 0);
	}

	@Test
	public void premadePreviewOpensTheLevelInTheCreatorLargeOnlyForPro() throws Exception {
		// levelData is preset to level 0, so the later assert proves the creator got level 21's
		// data and not what was already loaded.
		GameObject.levelData = GetMapFiles.getPremadeLevel(0, app);
		LevelSelectActivity select = levelSelect(25);
		ShadowActivity.IntentForResult request = longPress(select, grid(select, LevelSelectPremadeImageAdapter.class), 21);
		MazePreviewActivity preview = preview(request);
		// For an unpaid player the button only shows the requires_upgrade toast and the preview
		// stays open.
		preview.findViewById(R.id.open_in_le_btn).performClick();
		assertEquals(app.getString(R.string.requires_upgrade), ShadowToast.getTextOfLatestToast());
		assertFalse(preview.isFinishing());
		Monotization.paid = true;
		choose(select, request, preview, R.id.open_in_le_btn);
		Drive.started(select, LevelCreatorActivity.class);
		// The creator opens with the previewed level, index 21, named "Level 22".
		assertArrayEquals(GetMapFiles.getPremadeLevel(21, app), LevelCreatorActivity.LCLevelData);
		assertEquals("Level 22", LevelCreatorPopoutActivity.LevelName);
	}

	@Test
	public void customPageListsTheFilesAndPlaysOnlyCompleteLevels() throws Exception {
		custom("My_maze", smallLevel(true));
		custom("Unfinished", smallLevel(false));
		LevelSelectActivity select = levelSelect(0);
		// The title counts both files, complete or not.
		assertEquals("Custom Levels (2)", text(select, R.id.levels_custom_title));
		card(select, "Unfinished").performClick();
		assertEquals("This level is incomplete", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(select).getNextStartedActivity());
		// Clicked from its card, the level is played under its file name "My_maze", as custom mode
		// 1 with level number 1, and its grid becomes GameObject.levelData.
		card(select, "My maze").performClick();
		assertPlays(select, "My_maze", 1, 1);
		assertArrayEquals(smallLevel(true), GameObject.levelData);
	}

	@Test
	public void aLongPressOnlyPreviewsTheLevel() throws Exception {
		custom("My_maze", smallLevel(true));
		LevelSelectActivity select = levelSelect(0);
		View c = card(select, "My maze");
		// A real touch: idling the main looper for a second while held lets the long-press timeout
		// fire before the release at 1000 ms.
		c.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		c.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		Drive.until("released", () -> true);
		previewRequest(select);
		// Checks the plain started-activity queue too: it holds the same preview start and nothing
		// after it, so the release did not also count as a tap that plays the level.
		assertEquals(MazePreviewActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(select).getNextStartedActivity());
	}

	@Test
	public void aCustomLevelThatCannotBeReadIsNeitherPlayedNorPreviewed() throws Exception {
		File maze = custom("My_maze", smallLevel(true));
		LevelSelectActivity select = levelSelect(0);
		// levelData is preset so a leftover grid cannot make a failed read look like a loaded one.
		GameObject.levelData = GetMapFiles.getPremadeLevel(0, app);
		// The file goes away after the grid was built, so the card still shows but reading it
		// fails.
		assertTrue(maze.delete());
		card(select, "My maze").performClick();
		assertEquals(app.getString(R.string.gallery_open_failed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(select).getNextStartedActivity());
		card(select, "My maze").performLongClick();
		// The long press still asks for a preview, but the preview shows a second failure toast
		// and leaves play disabled.
		MazePreviewActivity preview = keep(Robolectric.buildActivity(MazePreviewActivity.class, previewRequest(select).intent).setup()).get();
		Drive.until("the failure told", () -> ShadowToast.shownToastCount() == 2);
		assertFalse(preview.findViewById(R.id.play_btn).isEnabled());
	}

	@Test
	public void customPreviewPlaysAndOpensThePreviewedLevel() throws Exception {
		custom("My_maze", smallLevel(true));
		LevelSelectActivity select = levelSelect(0);
		GameObject.levelData = GetMapFiles.getPremadeLevel(0, app);
		card(select, "My maze").performLongClick();
		ShadowActivity.IntentForResult request = previewRequest(select);
		MazePreviewActivity preview = preview(request);
		// The preview titles custom levels with their display name and shows the delete button.
		assertEquals("My maze", text(preview, R.id.preview_level_title));
		assertEquals(View.VISIBLE, preview.findViewById(R.id.delete_btn).getVisibility());
		choose(select, request, preview, R.id.play_btn);
		// Played from the preview, the level name is the display name "My maze", unlike the file
		// name used from the card.
		assertPlays(select, "My maze", 1, 1);
		assertArrayEquals(smallLevel(true), GameObject.levelData);

		// opened after another level was saved and won: the creator shows this one, not yet won
		LevelCreatorPopoutActivity.LevelName = "Beta Box";
		// Fakes the creator state left by another saved and beaten level: a different name and
		// canBeatGame set.
		LevelCreatorPopoutActivity.canBeatGame = true;
		GameObject.levelData = GetMapFiles.getPremadeLevel(0, app);
		card(select, "My maze").performLongClick();
		request = previewRequest(select);
		choose(select, request, preview(request), R.id.open_in_le_btn);
		LevelCreatorActivity creator = keep(Drive.next(select, LevelCreatorActivity.class)).get();
		assertArrayEquals(smallLevel(true), LevelCreatorActivity.LCLevelData);
		creator.findViewById(R.id.open_creator_menu).performClick();
		LevelCreatorPopoutActivity menu = keep(Drive.next(creator, LevelCreatorPopoutActivity.class)).get();
		// Opening through the preview replaced the old name with this level's name.
		assertEquals("My maze", menu.getEnteredName());
		menu.findViewById(R.id.lc_upload).performClick();
		// The upload is refused until this level is beaten, so the won state of the other level
		// was not carried over.
		assertEquals(app.getString(R.string.lc_upload_beat_first), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void customPreviewDeleteAsksThenRemovesTheLevel() throws Exception {
		File maze = custom("My_maze", smallLevel(true));
		// A second file makes the count go from 2 to 1 after the delete.
		custom("Other", smallLevel(true));
		LevelSelectActivity select = levelSelect(0);
		card(select, "My maze").performLongClick();
		ShadowActivity.IntentForResult request = previewRequest(select);
		choose(select, request, preview(request), R.id.delete_btn);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to delete My maze", shadowOf(dialog).getTitle().toString());
		// The file remains until the dialog answer; here the negative button is the one that
		// deletes.
		assertTrue(maze.exists());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Drive.until("grid updated", () -> card(select, "My maze") == null);
		assertFalse(maze.exists());
		assertEquals(1, grid(select, LevelSelectCustomImageAdapter.class).getCount());
		assertEquals("Custom Levels (1)", text(select, R.id.levels_custom_title));
	}

	/**
	 * Sends a drag along the view's vertical middle: a down at fromX, ten moves spaced evenly 10
	 * ms apart, and an up at 110 ms. For example, from 0.9w to 0.1w each move steps 0.08w to the
	 * left.
	 */
	private static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void tabsAndSwipesMoveBetweenThePages() {
		// Pages are 0 premade, 1 custom and 2 network. The tabs name the neighbouring pages, so
		// page 0 has an empty left tab.
		LevelSelectActivity select = levelSelect(0);
		ViewPager pager = LevelSelectActivity.CVP;
		assertEquals("", text(select, R.id.leftTab));
		assertEquals("Custom Levels", text(select, R.id.rightTab));
		// A right-to-left swipe over most of the width moves one page forward.
		swipe(pager, pager.getWidth() * 0.9f, pager.getWidth() * 0.1f);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Pre-Made Levels", text(select, R.id.leftTab));
		assertEquals("Network Levels", text(select, R.id.rightTab));
		select.findViewById(R.id.rightHolder).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Custom Levels", text(select, R.id.leftTab));
		// On the last page the right tab holder stops taking clicks.
		assertFalse(select.findViewById(R.id.rightHolder).isClickable());
		select.findViewById(R.id.leftHolder).performClick();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void returningFromAGameShowsThePageOfItsMode() throws Exception {
		custom("My_maze", smallLevel(true));
		ActivityController<LevelSelectActivity> ctl = keep(Robolectric.buildActivity(LevelSelectActivity.class)).setup();
		LevelSelectActivity select = ctl.get();
		// The right tab opens the custom page, and its card starts a mode 1 game.
		select.findViewById(R.id.rightHolder).performClick();
		card(select, "My maze").performClick();
		Drive.started(select, GameActivity.class);
		// Going round the lifecycle as after a game, the pager lands on page 1, the custom page
		// matching the game's mode.
		ctl.pause().stop().restart().resume();
		assertEquals(1, LevelSelectActivity.CVP.getCurrentItem());
		assertEquals("Network Levels", text(select, R.id.rightTab));
	}

	@Test
	public void backLeavesTheLevelSelect() {
		LevelSelectActivity select = levelSelect(0);
		select.findViewById(R.id.back_btn).performClick();
		assertTrue(select.isFinishing());
	}

	@Test
	public void menuMusicFollowsTheMusicSetting() {
		prefs().edit().putBoolean("music", false).apply();
		// With music off at creation no player is made at all.
		ActivityController<LevelSelectActivity> ctl = keep(Robolectric.buildActivity(LevelSelectActivity.class)).setup();
		LevelSelectActivity select = ctl.get();
		assertNull(select.mp);
		prefs().edit().putBoolean("music", true).apply();
		// The setting is read again on resume, so turning it on takes effect after a pause and
		// resume, and stop pauses the music until the next restart.
		ctl.pause().resume();
		assertTrue(select.mp.isPlaying());
		ctl.pause().stop();
		assertFalse(select.mp.isPlaying());
		ctl.restart().resume();
		assertTrue(select.mp.isPlaying());
		prefs().edit().putBoolean("music", false).apply();
		ctl.pause().resume();
		assertFalse(select.mp.isPlaying());
	}
}
