/*
 * Robolectric tests of the main menu and what it leads to: sign-in and the profile badge, Play
 * Games achievements and level progress, the pro purchase through MyBilling and Tools, ad
 * frequency in FullscreenAds, and settings saved to the "pref" preferences together with their
 * effect inside GameActivity. The instance fields are shared between helpers. openSettings stores
 * the settings activity, which pickGreen and playWith keep clicking, and playWith keeps only the
 * latest GameActivity controller in game, destroying the previous one. setUp runs tearDown as
 * well, so static state such as Monotization.paid and the sign-in state starts cleared even if an
 * earlier test left it set.
 */
package com.alrera.maze;

import static com.alrera.maze.GameActivity.distanceX;
import static com.alrera.maze.GameActivity.joyStick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrera.FullscreenAds;
import com.alrera.maze.host.Device;
import com.alrera.maze.host.DeviceSurfaceView;
import com.android.billingclient.api.*;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.firebase.auth.FirebaseAuth;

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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land")
public class MainMenuActivityTest {

	/**
	 * Music, sound effects and vibration switches. All start checked, and tests click each one to
	 * flip it.
	 */
	static final int[] TOGGLES = {R.id.settings_music, R.id.settings_sound_effects, R.id.settings_vibrations};
	/**
	 * Index 7 of the colour list; pickGreen taps the middle of that slot.
	 */
	static final int GREEN = SettingsActivity.HUMAN_COLORS[7];
	Application app;
	SharedPreferences prefs;
	SettingsActivity settings;
	/**
	 * Only the newest game controller; playWith and tearDown destroy it so a running game never
	 * carries into the next step.
	 */
	ActivityController<GameActivity> game;

	@Before
	public void setUp() {
		Device.setUp();
		ShadowVibrator.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("pref", Context.MODE_PRIVATE);
		tearDown();
	}

	@After
	public void tearDown() {
		if (game != null) game.pause().stop().destroy();
		GameActivity.ControlActive = false;
		Monotization.paid = false;
		LevelCreatorActivity.LCLevelData = null;
		zbn.zbc(app).zbd();
		FirebaseAuth.getInstance().signOut();
	}

	@Test
	public void mainMenuStartsAndShowsItsButtons() {
		Device.setUp();
		MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		for (int id : new int[]{R.id.start_game, R.id.level_creator, R.id.settings, R.id.exit, R.id.prembtn}) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
	}

	@Test
	public void menuMusicPlaysWhileTheMusicSettingIsOn() {
		ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
		// With no "music" preference stored, the menu plays music. The preference is read again on
		// resume.
		assertTrue(menu.get().mp.isPlaying());
		prefs.edit().putBoolean("music", false).commit();
		menu.pause().resume();
		assertFalse(menu.get().mp.isPlaying());
	}

	@Test
	public void exitClosesTheMenu() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		menu.findViewById(R.id.exit).performClick();
		assertTrue(menu.isFinishing());
	}

	/** Silent sign-in fails here: the sign-in screen; cancelled, plain sign-in; failed, why. */
	@Test
	public void failedSilentSignInFallsBackToTheSignInScreenAndShowsWhyItFailed() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		// Silent sign-in fails here, so the menu opens the sign-in screen with the games options
		// first.
		Intent screen = signInScreen(menu);
		assertEquals(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, menu.loginType);
		// Status 12501 stands for a cancel here, per the test's own javadoc. The first cancel
		// switches to the plain sign-in options and opens the screen again.
		Intent cancelled = new Intent().putExtra("googleSignInStatus", new Status(12501));
		shadowOf(menu).receiveResult(screen, Activity.RESULT_CANCELED, cancelled);
		assertEquals(GoogleSignInOptions.DEFAULT_SIGN_IN, menu.loginType);
		screen = signInScreen(menu);
		// A second cancel shows the generic sign_in_failed message.
		shadowOf(menu).receiveResult(screen, Activity.RESULT_CANCELED, cancelled);
		assertEquals(app.getString(R.string.sign_in_failed), dialogMessage());
		// A status that carries its own message has that text shown as-is in the dialog.
		shadowOf(menu).receiveResult(screen, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(7, "No network")));
		assertEquals("No network", dialogMessage());
		assertNull(Properties.getToken(menu));
	}

	@Test
	public void signingInSavesTheProfileAndShowsTheBadge() {
		MainMenuActivity menu = signedInMenu();
		// The token and gid come from the Google account, and the key is the Firebase user's uid.
		assertEquals("token-ada", Properties.getToken(menu));
		assertEquals("ada-id", Properties.getUser(menu).gid);
		assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), Properties.getUser(menu).key);
		assertEquals(View.GONE, menu.findViewById(R.id.login_button_holder).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.welcome_badge).getVisibility());
		assertEquals("Ada", ((TextView) menu.findViewById(R.id.profile_name)).getText().toString());
	}

	@Test
	public void profilePopupLogsOut() {
		MainMenuActivity menu = signedInMenu();
		zbn.zbc(app).zbe(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, account()); // as the sign-in screen leaves it
		menu.findViewById(R.id.profile_icon).performClick();
		// Logging out closes the popup and clears all three: the last Google account, the saved
		// token and the Firebase user.
		menu.logoutPopup.getContentView().findViewById(R.id.logoutButton).performClick();
		assertFalse(menu.logoutPopup.isShowing());
		assertNull(GoogleSignIn.getLastSignedInAccount(app));
		assertNull(Properties.getToken(menu));
		assertNull(FirebaseAuth.getInstance().getCurrentUser());
		assertEquals(View.GONE, menu.findViewById(R.id.welcome_badge).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.login_button_holder).getVisibility());
	}

	@Test
	public void achievementsButtonOpensPlayGamesAchievementsForResult() {
		MainMenuActivity menu = signedInMenu();
		menu.findViewById(R.id.ach_icon).performClick();
		idle();
		ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(AchievementsClient.ACTION_VIEW_ACHIEVEMENTS, started.intent.getAction());
		// 233 is the request code the menu uses for the achievements screen.
		assertEquals(233, started.requestCode);
	}

	/** Level select, with Play Games: progress unlocks level achievements, which restore it. */
	@Test
	public void levelProgressUnlocksAchievementsWhichRestoreProgress() {
		GoogleSignInAccount account = account();
		zbn.zbc(app).zbe(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, account);
		// Adds the Play Games package to the package manager alongside the signed-in account.
		shadowOf(app.getPackageManager()).addPackage("com.google.android.play.games");

		prefs.edit().putInt("cur_level", 11).commit();
		start(LevelSelectActivity.class);
		idle();
		List<String> unlocked = new ArrayList<>();
		Games.getAchievementsClient(app, account).load(false).getResult().get().forEach(a -> unlocked.add(a.getAchievementId()));
		// With cur_level 11, the thresholds at 5 and 10 are unlocked while 15 is not, and the
		// progress itself stays at 11.
		assertEquals(new HashSet<>(Arrays.asList("ach_level_5", "ach_level_10")), new HashSet<>(unlocked));
		assertEquals(11, prefs.getInt("cur_level", 0));

		// a reinstall: progress gone, achievements kept
		Games.getAchievementsClient(app, account).unlock("ach_level_30");
		// Clearing the preferences wipes progress, while the level 30 achievement is kept.
		prefs.edit().clear().commit();
		start(LevelSelectActivity.class);
		idle();
		// Progress is rebuilt from achievements: ach_level_30 restores cur_level to 29, the
		// zero-based index of level 30.
		assertEquals(29, prefs.getInt("cur_level", 0));
	}

	@Test
	public void proStateFromPrefsHidesTheProButton() {
		// paid is set before the menu starts, but the menu resets it from the preferences, which
		// do not yet record pro.
		Monotization.paid = true;
		MainMenuActivity menu = start(MainMenuActivity.class);
		assertFalse(Monotization.paid);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.prembtn).getVisibility());
		// goPro records pro state, so a later menu sets paid itself and hides the pro button.
		Tools.goPro(menu);
		assertTrue(Tools.isPro(app));
		Monotization.paid = false;
		assertTrue(start(MainMenuActivity.class).findViewById(R.id.prembtn).getVisibility() == View.GONE && Monotization.paid);
	}

	@Test
	public void proButtonStartsThePurchaseWhichStaysUnpaid() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		menu.findViewById(R.id.prembtn).performClick();
		idle();
		// The click queues the upgrade dialog, but nothing is bought, so the player stays free and
		// the button stays.
		assertTrue(menu.upgradeDialogQued);
		assertFalse(Tools.isPro(app));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.prembtn).getVisibility());
	}

	/** The mend: an owned purchase (restored, or already owned) makes Tools.isPro true. */
	@Test
	public void anOwnedPurchaseCountsWhereTheAppChecksIt() throws Exception {
		MyBilling billing = notProPopup().myBilling;
		BillingResult ok = BillingResult.newBuilder().setResponseCode(0).build();
		// A premium purchase with purchaseState 4 does not count, nor does an unrelated product.
		// The same product with purchaseState 0 does.
		billing.billingClient = storeOwning("{\"productId\":\"premium\",\"purchaseState\":4}", "{\"productId\":\"coins\"}");
		billing.billingClientStateListener.onBillingSetupFinished(ok);
		assertFalse(Tools.isPro(app));
		billing.billingClient = storeOwning("{\"productId\":\"premium\",\"purchaseState\":0}");
		billing.billingClientStateListener.onBillingSetupFinished(ok);
		assertTrue(Tools.isPro(app));

		prefs.edit().clear().commit();
		// A purchases-updated broadcast with ITEM_ALREADY_OWNED counts as pro too.
		alreadyOwned();
		assertTrue(Tools.isPro(app));

		// the main menu asked for the upgrade returns
		prefs.edit().clear().commit();
		Intent upgrade = new Intent(app, MainMenuActivity.class).putExtra("upgrade", true);
		// A menu opened with the "upgrade" extra hides the pro button and finishes once the
		// purchase turns out to be owned.
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, upgrade).setup().get();
		alreadyOwned();
		assertEquals(View.GONE, menu.findViewById(R.id.prembtn).getVisibility());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void notProPopupShowsItsMessageUpgradesAndExits() {
		NotProPopupActivity popup = notProPopup();
		// The message comes from the string resource passed in the "message" extra. The view-ad
		// button stays hidden in this popup.
		assertEquals(app.getString(R.string.requires_upgrade), ((TextView) popup.findViewById(R.id.message)).getText().toString());
		assertEquals(View.GONE, popup.findViewById(R.id.view_ad).getVisibility());
		popup.findViewById(R.id.pro_upgrade).performClick();
		idle();
		// Upgrading launches the billing flow without finishing the popup or granting pro. Exit
		// finishes it as cancelled.
		assertTrue(popup.myBilling.launch);
		assertFalse(popup.isFinishing() || Tools.isPro(app));
		popup.findViewById(R.id.exit).performClick();
		assertTrue(popup.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(popup).getResultCode());
	}

	@Test
	public void adsShowOnlyToFreePlayers() {
		// the level select's view-ad is tested in LevelSelectTest, the game's in GameActivityTest
		assertTrue(creatorAdShown());
		Tools.goPro(app);
		assertFalse(creatorAdShown());
	}

	@Test
	public void adsShowAtTheOddsAsked() {
		Activity host = start(SettingsActivity.class);
		// With 0% no ad ever shows, and with 100% every one of 50 tries does.
		assertEquals(0, adsShown(host, 0, 100));
		assertEquals(50, adsShown(host, 100, 50));
		// 40% of 400 tries is 160 on average, and anything from 101 to 219 passes. For a pro
		// player even 100% shows none.
		int shown = adsShown(host, 40, 400);
		assertTrue(shown + " of 400", shown > 100 && shown < 220);
		Tools.goPro(host);
		assertEquals(0, adsShown(host, 100, 20));
	}

	@Test
	public void settingsAreSavedAndShownAgain() {
		openSettings();
		// Defaults are the joystick control, all three switches on and cyan.
		assertTrue(checked(settings, R.id.control_joystick));
		for (int id : TOGGLES) assertTrue(checked(settings, id));
		assertEquals(Color.CYAN, settings.colorPicker.getColor());

		settings.findViewById(R.id.control_drag).performClick();
		for (int id : TOGGLES) settings.findViewById(id).performClick();
		pickGreen();
		// Each change is saved as soon as it is made; control_type stores the chosen radio
		// button's view id.
		assertEquals(R.id.control_drag, prefs.getInt("control_type", 0));
		assertFalse(prefs.getBoolean("music", true) || prefs.getBoolean("sound_effects", true) || prefs.getBoolean("vibrations", true));
		assertEquals(GREEN, prefs.getInt("human_color", 0));

		SettingsActivity again = start(SettingsActivity.class);
		assertTrue(checked(again, R.id.control_drag));
		for (int id : TOGGLES) assertFalse(checked(again, id));
		assertEquals(GREEN, again.colorPicker.getColor());

		// An unknown stored control id falls back to the joystick.
		prefs.edit().putInt("control_type", 12345).commit();
		assertTrue(checked(start(SettingsActivity.class), R.id.control_joystick));
	}

	@Test
	public void gameSteersWithTheChosenControlAndColour() {
		openSettings();
		GameActivity g = playWith(R.id.control_drag);
		// With drag control, moving from x 300 to x 400 gives a 100 px drag and steers the human
		// to the right.
		touch(g.v, MotionEvent.ACTION_DOWN, 300, 200);
		touch(g.v, MotionEvent.ACTION_MOVE, 400, 200);
		assertEquals(100, GameActivity.DragEnd.x - GameActivity.DragStart.x);
		Drive.until("the human steered towards the drag", () -> distanceX > 0);

		pickGreen();
		// The picked colour reaches the human, the joystick paint and the drawn frame's pixels.
		g = playWith(R.id.control_joystick);
		assertEquals(GREEN, g.human.HumanColor);
		assertEquals(GREEN, GameActivity.JoyStickPaint.getColor());
		Bitmap frame = DeviceSurfaceView.lastFrame(g.v);
		int[] pixels = new int[frame.getWidth() * frame.getHeight()];
		frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
		assertTrue(Arrays.stream(pixels).anyMatch(p -> p == GREEN));
		// The moving joystick is centred where the finger comes down.
		touch(g.v, MotionEvent.ACTION_DOWN, 300, 200);
		assertEquals(300, joyStick.centerX());
		touch(g.v, MotionEvent.ACTION_MOVE, 400, 200);
		assertTrue(distanceX > 0);

		// The stationary joystick keeps its centre on touch-down, and dragging 100 px left of it
		// steers left.
		g = playWith(R.id.control_joystick_stationary);
		int x = joyStick.centerX();
		touch(g.v, MotionEvent.ACTION_DOWN, 300, 200);
		assertEquals(x, joyStick.centerX());
		touch(g.v, MotionEvent.ACTION_MOVE, x - 100, joyStick.centerY());
		assertTrue(distanceX < 0);

		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		g = playWith(R.id.control_accelerometer);
		// With the accelerometer control the game registers itself as the sensor listener. A
		// reading of {0, 5, 0} steers right.
		assertTrue(shadowOf(sensors).hasListener(g));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 5, 0}).build());
		assertTrue(distanceX > 0);
		// Without an accelerometer, resuming registers no listener.
		shadowOf(sensors).removeSensor(accelerometer); // a device without one
		game.pause().resume();
		assertFalse(shadowOf(sensors).hasListener(g));
	}

	@Test
	public void gamePlaysMusicSoundsAndVibratesOnlyWhenSwitchedOn() throws Exception {
		openSettings();
		// All three switches go off before the game starts.
		for (int id : TOGGLES) settings.findViewById(id).performClick();
		GameActivity g = playWith(R.id.control_joystick);
		assertNull(g.mp);
		g.kill();
		// Gives a late sound or vibration time to happen, so that checking for none means
		// something.
		Thread.sleep(200);
		assertFalse(shadowOf(soundPool(g)).wasResourcePlayed(R.raw.die));
		assertEquals(0, vibrator().getMilliseconds());

		// Clicking the switches again turns all three back on.
		for (int id : TOGGLES) settings.findViewById(id).performClick();
		g = playWith(R.id.control_joystick);
		assertTrue(g.mp.isPlaying());
		g.kill();
		SoundPool pool = soundPool(g);
		// With all switches on, dying plays the die sound and vibrates for 50 ms.
		Drive.until("the die sound and vibration", () -> shadowOf(pool).wasResourcePlayed(R.raw.die) && vibrator().getMilliseconds() == 50);
	}

	/**
	 * The settings activity stays alive in the field, so later clicks on it keep saving new
	 * choices.
	 */
	void openSettings() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		menu.findViewById(R.id.settings).performClick();
		settings = Drive.next(menu, SettingsActivity.class).get();
	}

	static boolean checked(SettingsActivity s, int id) {
		return ((CompoundButton) s.findViewById(id)).isChecked();
	}

	void pickGreen() {
		View picker = settings.colorPicker;
		// For a picker w wide split into n equal colour slots, slot 7 spans 7w/n to 8w/n, so
		// 7.5w/n is its middle.
		float x = picker.getWidth() * 7.5f / SettingsActivity.HUMAN_COLORS.length;
		touch(picker, MotionEvent.ACTION_DOWN, x, 10);
		touch(picker, MotionEvent.ACTION_UP, x, 10);
	}

	GameActivity playWith(int control) {
		if (game != null) game.pause().stop().destroy();
		// The control choice is saved before a new level select starts the first premade level.
		settings.findViewById(control).performClick();
		LevelSelectActivity select = start(LevelSelectActivity.class);
		clickLevel(select, 0);
		game = Drive.next(select, GameActivity.class);
		GameActivity g = game.get();
		// Waits until the canvas is initialised and more than two frames are drawn, so steering
		// and pixel checks see a running game.
		Drive.until("level set up", () -> GameActivity.CanvasInit && DeviceSurfaceView.frames(g.v) > 2);
		return g;
	}

	static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static SoundPool soundPool(GameActivity g) throws Exception {
		// soundPool is private, so reflection reads it.
		Field field = GameActivity.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		return (SoundPool) field.get(g);
	}

	ShadowVibrator vibrator() {
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
	}

	static int adsShown(Activity host, int percent, int tries) {
		int shown = 0;
		// Each try makes and initialises a fresh FullscreenAds and idles the main looper before
		// asking for the ad. Taking the next started activity also consumes it, so each try only
		// sees its own start.
		for (int i = 0; i < tries; i++) {
			FullscreenAds ads = new FullscreenAds(host);
			ads.init();
			idle();
			ads.showAd(percent);
			if (shadowOf(host).getNextStartedActivity() != null) shown++;
		}
		return shown;
	}

	boolean creatorAdShown() {
		ActivityController<LevelCreatorActivity> creator = Robolectric.buildActivity(LevelCreatorActivity.class).setup();
		creator.get().findViewById(R.id.open_creator_menu).performClick();
		Intent menu = shadowOf(creator.get()).getNextStartedActivityForResult().intent;
		// Returns from the creator menu with showAd set; an AdActivity start means the ad showed.
		shadowOf(creator.get()).receiveResult(menu, Activity.RESULT_OK, new Intent().putExtra("showAd", true));
		idle();
		Intent started = shadowOf(creator.get()).getNextStartedActivity();
		creator.pause().stop().destroy();
		return started != null && started.getComponent().getClassName().equals(AdActivity.class.getName());
	}

	static GoogleSignInAccount account() {
		// Builds an account that expires an hour from now, in epoch seconds. Its photo URI points
		// at an app drawable so the menu has a picture to load.
		return GoogleSignInAccount.zaa("ada-id", "token-ada", "ada@example.org", "Ada", "Ada", "Lovelace",
				Uri.parse("android.resource://com.alrera.maze/" + R.drawable.ach_5), System.currentTimeMillis() / 1000 + 3600,
				"ada-obfuscated", new HashSet<Scope>());
	}

	static Intent signInScreen(MainMenuActivity menu) {
		Drive.until("the sign-in screen", () -> shadowOf(menu).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
		// The request must use the menu's RC_SIGN_IN code.
		assertEquals(menu.RC_SIGN_IN, started.requestCode);
		return started.intent;
	}

	/** The main menu after the player picked an account on the sign-in screen. */
	static MainMenuActivity signedInMenu() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		ImageView picture = menu.findViewById(R.id.profile_icon);
		Drawable before = picture.getDrawable();
		// The chosen account comes back under the "googleSignInAccount" extra. The wait ends when
		// the profile picture changes from the one shown before.
		shadowOf(menu).receiveResult(signInScreen(menu), Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account()));
		Drive.until("the profile picture", () -> picture.getDrawable() != null && picture.getDrawable() != before);
		return menu;
	}

	static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void clickLevel(LevelSelectActivity select, int position) {
		GridView grid = Drive.find(select.getWindow().getDecorView(), GridView.class, g -> g.getAdapter() instanceof LevelSelectPremadeImageAdapter);
		// Passes the position as the id too, then idles the main looper.
		grid.performItemClick(grid, position, position);
		idle();
	}

	NotProPopupActivity notProPopup() {
		// The message extra holds a string resource id, not text.
		Intent intent = new Intent(app, NotProPopupActivity.class).putExtra("message", R.string.requires_upgrade);
		return Robolectric.buildActivity(NotProPopupActivity.class, intent).setup().get();
	}

	void alreadyOwned() {
		// Sends the purchases-updated action with ITEM_ALREADY_OWNED as if the store had answered.
		app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED").putExtra("RESPONSE_CODE", BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED));
		idle();
	}

	/** A store owning these purchases (the real library has none here). */
	static BillingClient storeOwning(String... json) throws Exception {
		List<Purchase> owned = new ArrayList<>();
		for (String j : json) owned.add(new Purchase(j, ""));
		// Reports connection state 2 and ready. Only queryPurchasesAsync does anything: it answers
		// at once with code 0 and the given purchases. The other calls return null or do nothing.
		return new BillingClient() {
			public int getConnectionState() { return 2; }
			public BillingResult isFeatureSupported(String f) { return null; }
			public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) { return null; }
			public Purchase.PurchasesResult queryPurchases(String t) { return null; }
			public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) {}
			public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) {}
			public void endConnection() {}
			public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) {}
			public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) {}
			public void queryPurchasesAsync(String t, PurchasesResponseListener l) { l.onQueryPurchasesResponse(BillingResult.newBuilder().setResponseCode(0).build(), owned); }
			public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) {}
			public void startConnection(BillingClientStateListener l) {}
			public boolean isReady() { return true; }
		};
	}

	static <T extends Activity> T start(Class<T> type) {
		// Runs the full setup; these controllers are not torn down by the test.
		return Robolectric.buildActivity(type).setup().get();
	}

	static void idle() {
		// Runs every task queued on the main looper up to now.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
