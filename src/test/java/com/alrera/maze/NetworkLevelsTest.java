/*
 * Drives the app's network-level screens under Robolectric against a LevelServer over a temporary
 * folder, seeding five levels before each test and stopping the server and resetting static game
 * flags after. Tests open the page through the main menu with openNetworkPage, reach cards with
 * card(), and wait with waitFor, which runs the main looper in short steps while the app's own
 * threads fetch pages. Server state is changed and read straight over HTTP with post, get and
 * meta, so assertions compare what the screens show with what the server holds. Static state
 * shared with the app (GameActivity flags, GameObject.levelData, OpenNetworkListAdapter.netLevels,
 * the sign-in store) must be reset in setUp and tearDown or it leaks between tests.
 */
package com.alrera.maze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alrera.maze.enemy.GameObject;
import com.alrera.maze.host.Device;
import com.alrera.maze.host.LevelServer;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.json.JSONArray;
import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Network levels, through the app's screens, against the level server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLevelsTest {
	/**
	 * These go through LevelServer.userIdFor before reaching the server; signIn puts the same
	 * string in the token's subject, so a signed-in player matches the levels seeded under that
	 * id.
	 */
	static final String ANN = "g-ann", BOB = "g-bob"; // the publishers' Google ids

	/**
	 * A fresh folder per test; the server keeps each level's file in it, which lets one test
	 * delete a level's file to make its download fail.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	LevelServer server;
	/**
	 * Keys of the five seeded levels in seeding order; md5(i) and onServer(i) look up k[i].
	 */
	String[] k = new String[5];
	ActivityController<LevelSelectActivity> selectCtl;
	LevelSelectActivity select;
	/**
	 * Only the stopped-server test clears this, so that openNetworkPage does not wait for a count
	 * in the title that never appears.
	 */
	boolean up = true;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		zbn.zbc(RuntimeEnvironment.getApplication()).zbd(); // signed out
		// GameMode is static and shared with the app, and tap checks that it becomes 2, so a value
		// left by an earlier test must not carry over.
		GameActivity.GameMode = 0;
		// assertLevel reads this array, so clearing it keeps a level loaded by an earlier test
		// from satisfying a later check.
		GameObject.levelData = null;
		// Started before seeding, since seed adds its levels through this server.
		server = LevelServer.start(tmp.newFolder("levels"));
		// Seeding order fixes the date order, so list position 0 is k[4] and position 4 is k[0];
		// card(1) is "Up Down" (k[3], map 4, no publisher).
		k[0] = seed("Corridor", 1, ANN, "Ann Lee");
		k[1] = seed("Spiral", 2, BOB, "Bob");
		k[2] = seed("Up+Down", 3, ANN, "Ann Lee");
		k[3] = seed("Up Down", 4, null, null);
		k[4] = seed("Big one", 22, BOB, "Bob"); // newest first: k4, k3, k2, k1, k0
	}

	@After
	public void tearDown() {
		LevelServer.stop();
		// chunked is static; a test that turns it on would otherwise change every later download.
		LevelServer.chunked = false;
		FirebaseAuth.getInstance().signOut();
		GameActivity.GameMode = 0;
		// win sets both flags to true; left set, they would reach the next test's GameActivity.
		GameActivity.FinishActivated = false;
		GameActivity.CanvasInit = false;
		zbn.zbc(RuntimeEnvironment.getApplication()).zbd();
	}

	@Test
	public void titleShowsTheCountAndToastsNewLevels() throws Exception {
		// The trailing space belongs to the title text; the count 5 is the server's total.
		assertEquals("Network Levels (5) ", title(openNetworkPage()));
		// The first opening shows no toast because no earlier count exists to compare with.
		assertNull(ShadowToast.getLatestToast());
		seed("Fresh", 5, BOB, "Bob");
		seed("Fresher", 6, BOB, "Bob");
		assertEquals("Network Levels (7) ", title(openNetworkPage()));
		// The second opening toasts the difference from the last count seen, 7 - 5 = 2.
		assertEquals("2 new levels", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cardsShowTheLevelAndThePlayedMarker() throws Exception {
		// Four attempts and one completion: three of four attempts failed, which the card's
		// progress bar shows as 75.
		for (int i = 0; i < 4; i++) post("https://maze.example/addattempts.php", "md5", md5(0));
		post("https://levels-api.example/addcompletion.php", "key", k[0], "md5", md5(0), "time", "900");
		// Ratings 5 and 4 average (5 + 4) / 2 = 4.5 over 2 ratings; the second is sent without a
		// user id.
		post("https://levels-api.example/ratelevel.php", "key", k[0], "md5", md5(0), "rating", "5", "userid", "u1");
		post("https://levels-api.example/ratelevel.php", "key", k[0], "md5", md5(0), "rating", "4");
		// With k[0] in the saved history its card shows the played marker.
		SerializableTools.serializeNetHistory(new ArrayList<>(List.of(k[0])), RuntimeEnvironment.getApplication());
		openNetworkPage();
		// Position 4 is the oldest level, k[0].
		View c = card(4);
		assertEquals("Corridor", text(c, R.id.level_name));
		assertEquals("Just Now", text(c, R.id.level_date));
		assertEquals("4.5/5.0", text(c, R.id.ratingText));
		assertEquals("2 ratings", text(c, R.id.ratingCount));
		assertEquals("Ann Lee", text(c, R.id.publisher_text));
		assertEquals("1 completions. 4 attempts", text(c, R.id.completions));
		assertEquals(75, ((ProgressBar) c.findViewById(R.id.completions_pb)).getProgress());
		assertEquals(View.VISIBLE, c.findViewById(R.id.played_level).getVisibility());
		// Position 1 is k[3], seeded with no publisher, no ratings and no history entry.
		View anon = card(1);
		assertEquals("Anonymous", text(anon, R.id.publisher_text));
		assertEquals(View.INVISIBLE, anon.findViewById(R.id.ratingPreview).getVisibility());
		assertEquals(View.INVISIBLE, anon.findViewById(R.id.ratingCount).getVisibility());
		assertEquals(View.GONE, anon.findViewById(R.id.played_level).getVisibility());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageAndPullingRefreshes() throws Exception {
		// 8 more plus the 5 from setUp make 13, so the first page of 10 leaves 3 for the next.
		for (int i = 5; i <= 12; i++) seed("More " + i, i, BOB, "Bob");
		openNetworkPage();
		assertEquals(10, names().size());
		// Bringing position 9, the last loaded card, into view makes the adapter request the next
		// page.
		card(9);
		waitFor(() -> names().size() == 13);
		// A set of the same size as the list shows that no level appears twice across the two
		// pages.
		assertEquals(13, new HashSet<>(names()).size());
		// Seeded after loading, so only a refresh can bring it in.
		seed("Newest", 13, ANN, "Ann Lee");
		card(0); // back at the top, where a pull refreshes
		SwipeRefreshLayout swipe = select.PA.swipeRefreshLayout;
		int x = swipe.getWidth() / 2;
		// A press near the top dragged down 590 pixels and released, which the layout takes as a
		// pull to refresh, as the next assertion checks.
		for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], x, step[1], 0));
		}
		assertTrue(swipe.isRefreshing());
		// the spinner's animation ends in the app's listener; Robolectric ends it without the callback
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		// A refresh drops the loaded pages and reloads just the first 10, now headed by the newest
		// level.
		waitFor(() -> names().size() == 10 && names().get(0).equals("Newest"));
	}

	@Test
	public void sortChipsReorderFromTheServerAndHighlight() throws Exception {
		// Spiral rated 5 and Up+Down rated 3 lead the popular order.
		post("https://levels-api.example/ratelevel.php", "key", k[1], "md5", md5(1), "rating", "5");
		post("https://levels-api.example/ratelevel.php", "key", k[2], "md5", md5(2), "rating", "3");
		// Up Down gets 1 attempt with no completion and Corridor 4 attempts with one completion,
		// so difficulty puts Up Down (100) before Corridor (75).
		post("https://maze.example/addattempts.php", "md5", md5(3));
		for (int i = 0; i < 4; i++) post("https://maze.example/addattempts.php", "md5", md5(0));
		post("https://levels-api.example/addcompletion.php", "key", k[0], "md5", md5(0), "time", "900");
		openNetworkPage();
		View chips = select.PA.searchContentLayout;
		chips.findViewById(R.id.chip_popular).performClick();
		waitLoaded();
		assertEquals(List.of("Spiral", "Up+Down"), names().subList(0, 2));
		assertTrue(chips.findViewById(R.id.chip_popular).isSelected());
		assertFalse(chips.findViewById(R.id.chip_recent).isSelected());
		chips.findViewById(R.id.chip_difficulty).performClick();
		waitLoaded();
		assertEquals(List.of("Up Down", "Corridor"), names().subList(0, 2));
		assertTrue(chips.findViewById(R.id.chip_difficulty).isSelected());
		chips.findViewById(R.id.chip_recent).performClick();
		waitLoaded();
		// Choosing recent again restores the seeding order, newest first.
		assertEquals(List.of("Big one", "Up Down", "Up+Down", "Spiral", "Corridor"), names());
		assertTrue(chips.findViewById(R.id.chip_recent).isSelected());
	}

	@Test
	public void searchFiltersAPublisherTapSearchesAndBackClears() throws Exception {
		openNetworkPage();
		((SearchView) select.findViewById(R.id.search_bar)).setQuery("spiral", true);
		waitFor(() -> names().equals(List.of("Spiral")));
		// Tapping the publisher on the single card searches "pub:Bob", giving Bob's two levels
		// newest first.
		card(0).findViewById(R.id.publisher_text).performClick();
		waitFor(() -> names().equals(List.of("Big one", "Spiral")));
		assertEquals("pub:Bob", ((SearchView) select.findViewById(R.id.search_bar)).getQuery().toString());
		// With a search active, back clears it and reloads all five instead of leaving the screen.
		select.onBackPressed();
		waitFor(() -> names().size() == 5);
		assertFalse(select.isFinishing());
	}

	@Test
	public void searchTermsAreUrlEncoded() throws Exception {
		openNetworkPage();
		// In form encoding an unencoded '+' reads as a space and would also match "Up Down", so
		// only "Up+Down" showing proves the term was encoded.
		select.PA.networkRecyclerAdapter.search("up+down");
		waitFor(() -> names().equals(List.of("Up+Down")));
		// The space in the publisher name must survive encoding for both of Ann's levels to come
		// back.
		select.PA.networkRecyclerAdapter.search("pub:Ann Lee");
		waitFor(() -> names().equals(List.of("Up+Down", "Corridor")));
		// a search while the last one's page is on its way shows its own results alone
		select.PA.networkRecyclerAdapter.search("corridor");
		// The pause lets the first search's request get under way so the second overlaps it.
		Thread.sleep(300);
		select.PA.networkRecyclerAdapter.search("spiral");
		waitFor(() -> names().equals(List.of("Spiral")));
	}

	@Test
	public void tappingACardDownloadsTheLevelAndPlaysItCountingAnAttempt() throws Exception {
		openNetworkPage();
		LevelServer.chunked = true; // the whole file, though sent with no length
		// Position 1 is k[3], seeded from map 4, which assertLevel then compares cell by cell.
		Intent game = tap(1);
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("Up Down", game.getStringExtra("levelname"));
		assertEquals(k[3], game.getStringExtra("key"));
		assertEquals(md5(3), game.getStringExtra("md5"));
		assertEquals(2, GameActivity.GameMode);
		assertLevel(4);
		// Creating the game sends one attempt to the server for this level.
		Robolectric.buildActivity(GameActivity.class, game).create();
		waitFor(() -> onServer(3).optInt("attempts") == 1);
	}

	@Test
	public void winningKeepsTheLevelInHistoryAndResultsRecordAndRate() throws Exception {
		openNetworkPage();
		Intent game = tap(1);
		selectCtl.pause().stop(); // the game covers it
		// 12345 is the play time in milliseconds.
		win(game, 12345f);
		assertEquals(List.of(k[3]), SerializableTools.loadNetHistory(select));
		Intent results = started(ResultsActivity.class);
		ResultsActivity res = Robolectric.buildActivity(ResultsActivity.class, results).setup().get();
		assertEquals("Up Down", text(res.getWindow().getDecorView(), R.id.results_name));
		// The results screen formats seconds, so 12345 ms is shown as 12.345.
		assertEquals(res.getString(R.string.results_time, 12.345f), text(res.getWindow().getDecorView(), R.id.results_time));
		waitFor(() -> onServer(3).optInt("completions") == 1);
		RatingBar bar = res.findViewById(R.id.results_rating);
		// A touch at 78% of the bar's inner width, between its paddings, sets the rating the
		// server then records as 4.0.
		float y = bar.getHeight() / 2f, x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.78f;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		waitFor(() -> onServer(3).optInt("rating_count") == 1);
		assertEquals(4.0, onServer(3).getDouble("rating"), 0);
		res.findViewById(R.id.results_done).performClick();
		// Restarting the level select reloads its list, so the card shows the new rating and the
		// played marker.
		selectCtl.restart().resume();
		waitLoaded();
		View c = card(1);
		assertEquals("4.0/5.0", text(c, R.id.ratingText));
		assertEquals("1 ratings", text(c, R.id.ratingCount));
		assertEquals(View.VISIBLE, c.findViewById(R.id.played_level).getVisibility());
	}

	@Test
	public void theHistoryKeepsEachKeyOnce() throws Exception {
		openNetworkPage();
		// k[3] is won twice and k[1] once; its second win does not add k[3] again, leaving [k[3],
		// k[1]].
		win(tap(1), 1);
		win(tap(1), 1);
		win(tap(3), 1);
		assertEquals(List.of(k[3], k[1]), SerializableTools.loadNetHistory(select));
	}

	@Test
	public void longPressPreviewsAndPlaysOrOpensInTheCreatorLargeNeedingPro() throws Exception {
		openNetworkPage();
		LevelServer.chunked = true;
		// k[3] has no publisher, so the delete button stays hidden for anyone.
		MazePreviewActivity preview = preview(1);
		assertEquals(View.GONE, preview.findViewById(R.id.delete_btn).getVisibility());
		assertTrue(((ViewGroup) preview.findViewById(R.id.preview_holder)).getChildAt(1) instanceof PreviewView);
		assertLevel(4);
		preview.findViewById(R.id.play_btn).performClick();
		Intent game = answer(preview, GameActivity.class);
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(k[3], game.getStringExtra("key"));
		// Opening in the creator copies the downloaded level into
		// LevelCreatorActivity.LCLevelData, as the next two lines check.
		preview(1).findViewById(R.id.open_in_le_btn).performClick();
		assertEquals(LevelCreatorActivity.class.getName(), answer(previewShown, LevelCreatorActivity.class).getComponent().getClassName());
		assertTrue(Arrays.deepEquals(GameObject.levelData, LevelCreatorActivity.LCLevelData));
		// Position 0 is the level from map 22; the creator refuses it with the upgrade message and
		// the preview stays open.
		preview(0).findViewById(R.id.open_in_le_btn).performClick();
		assertEquals(select.getString(R.string.requires_upgrade), ShadowToast.getTextOfLatestToast());
		assertFalse(previewShown.isFinishing());
	}

	@Test
	public void aLevelThatFailsToDownloadIsNeitherPlayedNorPreviewed() throws Exception {
		openNetworkPage();
		// Removing the level's file on the server makes the next download of k[3] fail.
		assertTrue(new File(tmp.getRoot(), "levels/" + k[3] + ".txt").delete());
		card(1).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(select.getString(R.string.gallery_open_failed), ShadowToast.getTextOfLatestToast());
		assertNull(started(GameActivity.class));
		card(1).performLongClick();
		// The preview still opens, but after the failure toast its play button stays disabled.
		MazePreviewActivity preview = Robolectric.buildActivity(MazePreviewActivity.class, started(MazePreviewActivity.class)).setup().get();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertFalse(preview.findViewById(R.id.play_btn).isEnabled());
	}

	@Test
	public void onlyThePublisherDeletesFromThePreview() throws Exception {
		// Signed in as Bob, who published Spiral (position 3) but not Up+Down (position 2).
		signIn(BOB, "Bob");
		openNetworkPage();
		assertEquals(View.GONE, preview(2).findViewById(R.id.delete_btn).getVisibility());
		MazePreviewActivity preview = preview(3);
		assertEquals(View.VISIBLE, preview.findViewById(R.id.delete_btn).getVisibility());
		preview.findViewById(R.id.delete_btn).performClick();
		// The preview's answer goes back to the level select, which asks for confirmation in a
		// dialog.
		answer(preview, LevelSelectActivity.class);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> names().equals(List.of("Big one", "Up Down", "Up+Down", "Corridor")));
		// Confirming deletes the level on the server, whose count drops from 5 to 4.
		assertEquals("4", get("https://levels.example/getcount.php"));
	}

	@Test
	public void signedInPlayersUnlockServerAndHistoryAchievements() throws Exception {
		signIn(ANN, "Ann Lee");
		// Installing this package makes the games app appear present, so the app talks to the
		// achievements client that unlocked() reads.
		PackageInfo games = new PackageInfo();
		games.packageName = "com.google.android.play.games";
		games.applicationInfo = new ApplicationInfo();
		games.applicationInfo.packageName = games.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(games);
		List<String> levels = new ArrayList<>(Arrays.asList(k));
		for (int i = 5; i < 10; i++) levels.add(seed("Rated " + i, i, BOB, "Bob"));
		// The first five keys go into the saved history, which unlocks the 1 and 5 achievements.
		SerializableTools.serializeNetHistory(new ArrayList<>(levels.subList(0, 5)), RuntimeEnvironment.getApplication());
		openNetworkPage();
		waitFor(() -> unlocked().contains("ach_net_5"));
		assertEquals(Set.of("ach_net_1", "ach_net_5"), unlocked());
		// the server counts the levels the player rated (each after a win): 10 unlock one more
		for (String key : levels) post("https://levels-api.example/ratelevel.php", "key", key, "md5", meta(key).getString("md5"), "rating", "4", "userid", LevelServer.userIdFor(ANN));
		openNetworkPage();
		waitFor(() -> unlocked().contains("ach_net_10"));
		assertEquals(Set.of("ach_net_1", "ach_net_5", "ach_net_10"), unlocked());
	}

	@Test
	public void withTheServerStoppedThePageShowsNoCards() throws Exception {
		// With the server down every request fails, and up = false stops openNetworkPage waiting
		// for a count.
		LevelServer.stop();
		up = false;
		openNetworkPage();
		assertEquals(0, select.PA.networkRecyclerAdapter.getItemCount());
		assertEquals(0, select.PA.getRecyclerView().getChildCount());
		// Without a loaded count the title has no number and no trailing space.
		assertEquals("Network Levels", title(select));
		assertFalse(select.isFinishing());
	}

	@Test
	public void netLevelReadsPresentAndMissingFieldsAndItsDifficulty() throws Exception {
		// org.json's lenient parser accepts unquoted keys and single-quoted strings; the date is a
		// string of milliseconds.
		NetLevel full = new NetLevel(new JSONObject("{key:'a',md5:'m',name:'My_level',date:'1700000000000',rating:3.5,"
				+ "rating_count:2,user_id:'u',user_name:'Ann',profile_icon:'p',completions:1,attempts:4}"));
		// Underscores in the stored name become spaces in the simple name.
		assertEquals("My level", full.getSimpleName());
		assertEquals(1700000000000L, full.getDateLong());
		assertTrue(full.hasRaing() && full.hasRatingCount() && full.hasUserName() && full.hasIcon());
		assertEquals(3.5f, full.getRating(), 0);
		assertEquals(75, full.getDifficulty());
		// An unparsable date reads as 0, and a null rating or empty user name counts as missing.
		NetLevel bare = new NetLevel(new JSONObject("{key:'b',md5:'m',name:'x',date:'soon',rating:null,user_name:''}"));
		assertFalse(bare.hasRaing() || bare.hasRatingCount() || bare.hasUserName() || bare.hasIcon() || bare.hasAttempts());
		assertNull(bare.getUserName());
		assertEquals(0, bare.getDateLong());
		assertEquals(0, bare.getDifficulty());
		// More completions than attempts gives 0 rather than a negative difficulty.
		assertEquals(0, new NetLevel(new JSONObject("{key:'c',md5:'m',name:'x',date:'1',completions:5,attempts:4}")).getDifficulty());
		// Attempts with no completion give the full 100.
		assertEquals(100, new NetLevel(new JSONObject("{key:'c',md5:'m',name:'x',date:'1',completions:0,attempts:3}")).getDifficulty());
	}

	@Test
	public void thePagingCursorFollowsTheSortMode() throws Exception {
		for (int i = 5; i <= 12; i++) seed("More " + i, i, BOB, "Bob");
		openNetworkPage();
		LevelSelectNetworkRecyclerAdapter adapter = select.PA.networkRecyclerAdapter;
		// In mode 2 the next page is asked for after the date of the last loaded level; in modes 3
		// and 4 the cursor is the count loaded so far, 10 then 13.
		for (int mode : new int[]{2, 3, 4}) {
			adapter.setSortMode(mode);
			waitLoaded();
			List<NetLevel> levels = OpenNetworkListAdapter.netLevels;
			assertEquals(mode == 2 ? levels.get(9).date : "10", adapter.pageID);
			// Asks for the next page directly, without scrolling.
			adapter.getLevels();
			waitFor(() -> levels.size() == 13);
			assertEquals(13, new HashSet<>(names()).size());
			assertEquals(mode == 2 ? levels.get(12).date : "13", adapter.pageID);
		}
	}

	// ---- the app's screens

	/** Main menu, Start game, then the level select's network page with its first page loaded. */
	LevelSelectActivity openNetworkPage() {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// Start game starts the level select, picked from the started intents by started().
		menu.findViewById(R.id.start_game).performClick();
		selectCtl = Robolectric.buildActivity(LevelSelectActivity.class, started(LevelSelectActivity.class)).setup();
		select = selectCtl.get();
		// Two taps on the right arrow move the pager from page 0 to page 2, the network page.
		select.findViewById(R.id.rightHolder).performClick();
		select.findViewById(R.id.rightHolder).performClick();
		assertEquals(2, LevelSelectActivity.CVP.getCurrentItem());
		waitLoaded();
		// The count in brackets appears once the server's total has arrived.
		if (up) waitFor(() -> title(select).contains("("));
		return select;
	}

	void waitLoaded() {
		// The adapter is null until the page builds it; gettingLevels is true while a page request
		// is in flight.
		waitFor(() -> select.PA.networkRecyclerAdapter != null && !select.PA.networkRecyclerAdapter.gettingLevels);
	}

	View card(int pos) {
		RecyclerView list = select.PA.getRecyclerView();
		// Scrolling may bind cards that start a page load, so the wait covers that load as well as
		// the binding.
		list.scrollToPosition(pos);
		waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null && !select.PA.networkRecyclerAdapter.gettingLevels);
		return list.findViewHolderForAdapterPosition(pos).itemView;
	}

	/** Taps a card: the level is downloaded on the app's thread, which then starts the game. */
	Intent tap(int pos) {
		View card = card(pos);
		// Drains earlier starts so that only an intent from this tap is returned.
		started(GameActivity.class);
		card.performClick();
		// An array lets the lambda store the intent it found.
		Intent[] game = new Intent[1];
		waitFor(() -> (game[0] = started(GameActivity.class)) != null);
		return game[0];
	}

	/** The game, started with the card's intent, won after the given play time (ms). */
	void win(Intent intent, float time) {
		GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).create().get();
		// timePassed is in milliseconds, and the results screen shows it in seconds.
		game.timePassed = time;
		GameActivity.FinishActivated = true;
		GameActivity.CanvasInit = true; // as the drawing thread leaves them once the finish opens
		game.reachedFinish();
	}

	/**
	 * Kept so answer() can reply to the request that opened the last preview and tests can reach
	 * that preview.
	 */
	MazePreviewActivity previewShown;
	Intent previewAsked;

	/** Long-presses a card and shows the preview it asks for, with its level loaded. */
	MazePreviewActivity preview(int pos) {
		card(pos).performLongClick();
		previewAsked = started(MazePreviewActivity.class);
		previewShown = Robolectric.buildActivity(MazePreviewActivity.class, previewAsked).setup().get();
		waitFor(() -> previewShown.findViewById(R.id.play_btn).isEnabled());
		return previewShown;
	}

	/** Hands the preview's answer to the level select; the activity of that type it then starts. */
	Intent answer(Activity preview, Class<?> type) {
		// The preview must have finished with RESULT_OK for its answer to be handed on.
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		// Delivers the preview's result to the level select as if returning from the request in
		// previewAsked.
		shadowOf(select).receiveResult(previewAsked, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
		// Runs what the level select posted while handling the result, such as starting the next
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
		return started(type);
	}

	/** The last started activity of that type since the last look (others are passed over). */
	static Intent started(Class<?> type) {
		// Drains the whole queue each call, so activities of other types started meanwhile are
		// dropped; returns null when none matched.
		Intent found = null, next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) found = next;
		}
		return found;
	}

	List<String> names() {
		List<String> names = new ArrayList<>();
		for (NetLevel level : OpenNetworkListAdapter.netLevels) names.add(level.getSimpleName());
		return names;
	}

	static String title(Activity select) {
		return ((TextView) select.findViewById(R.id.levels_network_title)).getText().toString();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Signs in as the app does: the Google account (its id token a JWT), then the auth service's user. */
	static void signIn(String gid, String name) {
		Context app = RuntimeEnvironment.getApplication();
		// The claims carry the Google id as subject and the display name.
		String claims = "{\"sub\":\"" + gid + "\",\"name\":\"" + name + "\"}";
		// Header and signature parts are fixed letters; only the middle, base64url-encoded claims
		// part holds data.
		String token = "h." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".s";
		GoogleSignInAccount account = GoogleSignInAccount.zaa(gid, token, gid + "@example.com", name, name, null, null, Long.MAX_VALUE / 2000, gid, new HashSet<>());
		zbn.zbc(app).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account); // as the sign-in screen leaves it
		// Stored through the app's own Properties, as the app does after signing in.
		Properties.saveToken(account, app);
		FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null));
		// Saves the auth service's current user for the app to read later.
		Properties.saveUser(FirebaseAuth.getInstance(), app);
	}

	static Set<String> unlocked() {
		Set<String> ids = new HashSet<>();
		Context app = RuntimeEnvironment.getApplication();
		// load(false) lists the achievements without forcing a reload, through the last signed-in
		// account.
		for (Achievement a : Games.getAchievementsClient(app, GoogleSignIn.getLastSignedInAccount(app)).load(false).getResult().get()) {
			ids.add(a.getAchievementId());
		}
		return ids;
	}

	static void waitFor(BooleanSupplier condition) {
		// Waits at most 10 seconds before failing.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Advances the main looper 20 ms so posted and delayed work runs before each check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) return;
			// The condition is checked at least once before the deadline can fail the test.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// The short sleep gives the app's background threads time to finish their
				// requests.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	// ---- the level server

	String seed(String name, int map, String gid, String userName) throws Exception {
		// A null Google id seeds an anonymous level with no user id.
		return server.addLevel(name, map(map), gid == null ? null : LevelServer.userIdFor(gid), userName);
	}

	/** The level in GameObject.levelData is map n, as downloaded. */
	static void assertLevel(int n) throws Exception {
		// The map file lists cells separated by whitespace, row after row.
		String[] cells = map(n).trim().split("\\s+");
		int width = GameObject.levelData.length;
		// levelData is indexed [column][row], so with width 10 cell 23 goes to [3][2].
		for (int i = 0; i < cells.length; i++) assertEquals(Integer.parseInt(cells[i]), GameObject.levelData[i % width][i / width]);
	}

	static String map(int n) throws Exception {
		// A relative path, resolved from the directory the tests run in.
		return new String(Files.readAllBytes(Paths.get("src/main/res/raw/map_" + n + ".txt")), StandardCharsets.UTF_8);
	}

	String md5(int i) throws Exception {
		return meta(k[i]).getString("md5");
	}

	JSONObject onServer(int i) {
		try {
			// Wraps checked exceptions so the lambdas passed to waitFor can call this.
			return meta(k[i]);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The level as getlevels.php lists it. */
	static JSONObject meta(String key) throws Exception {
		// Walks sort mode 3 in steps of 10 from offset 0 and fails at the first empty page.
		for (int page = 0; ; page += 10) {
			JSONArray levels = new JSONArray(get("https://levels-api.example/getlevels.php?sort_mode=3&page_id=" + page));
			for (int i = 0; i < levels.length(); i++) {
				if (levels.getJSONObject(i).getString("key").equals(key)) return levels.getJSONObject(i);
			}
			if (levels.length() == 0) throw new AssertionError("no level " + key);
		}
	}

	static String get(String url) throws Exception {
		// With no form, post writes no body, so the connection makes a plain GET.
		return post(url);
	}

	/** A request as the app makes it, with its app key; returns the answer's body. */
	static String post(String url, String... form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form.length > 0) {
			// The app key comes first, then name and value pairs; the form must have an even
			// length.
			StringBuilder body = new StringBuilder("appkey=" + Properties.APP_KEY);
			for (int i = 0; i < form.length; i += 2) body.append('&').append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			// Enabling output turns the request into a POST carrying the form.
			c.setDoOutput(true);
			c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an error status, so a failed request fails the test.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
