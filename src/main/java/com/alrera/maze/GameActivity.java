/*
 * Runs one maze level as an Android activity on three threads that share static and instance
 * state: a SurfaceView draw thread, an update thread that wakes at most every 15 ms, and a
 * background thread that sleeps 30 ms between passes. Level setup is lazy: whenever CanvasInit is
 * false, the draw thread calls init_level, which sizes bricks from GameObject.levelData, builds
 * the game objects and then starts the update loop; moving to another level only clears
 * CanvasInit. Touch, D-pad and accelerometer handlers write the shared distanceX/distanceY
 * movement values. onPause stops the draw thread and pauses the update loops, onResume restarts
 * them, and finish releases the music player and sound pool before closing.
 */
package com.alrera.maze;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.firebase.database.FirebaseDatabase;
import com.alrera.FullscreenAds;
import com.alrera.maze.enemy.Bomb;
import com.alrera.maze.enemy.Checkpoint;
import com.alrera.maze.enemy.Door;
import com.alrera.maze.enemy.FinishArea;
import com.alrera.maze.enemy.GameObject;
import com.alrera.maze.enemy.GameObjectsArray;
import com.alrera.maze.enemy.InvisibleWall;
import com.alrera.maze.enemy.MissleTurret;
import com.alrera.maze.enemy.Projectile;
import com.alrera.maze.enemy.RedWall;
import com.alrera.maze.enemy.ShiftedWall;
import com.alrera.maze.enemy.SmallRedWall;
import com.alrera.maze.enemy.SmallWall;
import com.alrera.maze.enemy.Switch;
import com.alrera.maze.enemy.Teleporter;
import com.alrera.maze.enemy.Turret;
import com.alrera.maze.enemy.Vortex;
import com.alrera.maze.enemy.Wall;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Acts as the touch listener of its own drawing surface and as the accelerometer listener, and
 * both roles write the same movement values.
 */
public class GameActivity extends AppCompatActivity  implements View.OnTouchListener, SensorEventListener {
	OurView v;
	/**
	 * Both threads are created once per activity and run until isFinishing(); pausing only clears
	 * runningUpdateLoop, so they keep spinning idle.
	 */
	Thread updateLoop;
	Thread backgroundUpdateLoop;
	/**
	 * Time of the last update pass; a new pass starts only when more than 15 ms have gone by,
	 * which gives at most about 66 passes a second.
	 */
	long lastUpdateTime;
	/**
	 * Gate checked by both loop threads; the update loop also checks it after every object so that
	 * a pause takes effect partway through a pass.
	 */
	boolean runningUpdateLoop;
	/**
	 * Brick and the padding values below are set in init_level from the brick size, as thirds and
	 * quarters of a brick.
	 */
	public static Rect Brick;
	public static int HumanPaddingX;
	public static int HumanPaddingY;
	public static int ProjectilePaddingX;
	public static int ProjectilePaddingY;
	private String levelTitle;
	private String levelKey;
	private String levelMD5;
	/**
	 * Set when a level is built; the level title is drawn for the first 3000 ms after this moment.
	 */
	private long timeGameStarted;
	public static final int GAME_MODE_CUSTOM = 1;
	public static final int GAME_MODE_PREMADE = 0;
	public static final int GAME_MODE_NET = 2;
	/**
	 * Holds one of the GAME_MODE constants; it decides where the level data comes from in onCreate
	 * and init_level, and what reachedFinish does.
	 */
	static int GameMode;
	private final int REQUEST_PAUSE_MENU = 32;
	FirebaseDatabase database;
	FullscreenAds fullscreenAds;
	FrameLayout content;
	TextView speedView;
	SharedPreferences prefs;
	/**
	 * Pixel sizes converted from dp once in onCreate; fifty bounds the pause touch area,
	 * twentyEight shifts the timer text, five is the x of the pause icon and two is the star
	 * stroke width.
	 */
	int ten;
	int twentyEight;
	int two;
	int five;
	int fifty;
	int forty;
	/**
	 * Set when the popup's upgrade button opens the main menu; OurView.resume reads it when the
	 * player returns.
	 */
	public boolean isTryingToUpgrade;
	boolean showSpeedView;
	/**
	 * Ranges from 0 to 2 and is cycled by Enter, Space or D-pad center; it picks the fraction of
	 * MaxHumanSpeed that D-pad keys move at.
	 */
	int speedMode = 1;
	/**
	 * Pause icon scaled to 30dp and drawn at the top-left; touches inside the fifty by fifty px
	 * corner open the pause menu.
	 */
	Bitmap pauseBitmap;

	// set while a forced ad is shown before moving on to the next level
	boolean waitingForAd;

	//-----------------------------------------------------------------------
	public static int mapSizeX;
	/**
	 * levelData is indexed [x][y], so mapSizeX is the outer array length (columns) and mapSizeY is
	 * the inner length (rows).
	 */
	public static int mapSizeY;

	/**
	 * Written by isSpawnable with the position of the first activated checkpoint.
	 */
	public static int CPSpawnX;//Checkpoint spawn
	public static int CPSpawnY;

	/**
	 * Computed in init_level as Width / mapSizeX and Height / mapSizeY using integer division.
	 */
	public static int BrickSizeX = 0;
	public static int BrickSizeY = 0;

	/**
	 * Logical canvas sizes; init_level picks one by map width, and because every width is 1280,
	 * the scale value is what makes zoom differ between map sizes.
	 */
	public static final int LARGE_CANVAS_X = 1280;
	public static final int LARGE_CANVAS_Y = 720;

	public static final int MEDIUM_CANVAS_X = 1280;
	public static final int MEDIUM_CANVAS_Y = 720;

	public static final int SMALL_CANVAS_X = 1280;
	public static final int SMALL_CANVAS_Y = 770;

	public static int Width;
	public static int Height;

	/**
	 * Real pixel size of the surface, read by the draw thread each time a level is built.
	 */
	static int actualHeight;
	static int actualWidth;

	/**
	 * Pixel offset of each column and row, so column i starts at i * BrickSizeX.
	 */
	public static int[] LevelPosX = null;
	public static int[] LevelPosY = null;

	/**
	 * Current movement request per axis, written by the touch, key, sensor and drag handlers and
	 * zeroed on release or level init.
	 */
	public static int distanceX = 0;
	public static int distanceY = 0;
	/**
	 * True while a finger is down; it is set on ACTION_DOWN for the drag and joystick controls and
	 * cleared on ACTION_UP and at level init.
	 */
	static boolean ControlActive = false;
	Paint paint = new Paint();
	static Paint clearPaint = new Paint();
	/**
	 * While false, the update loop idles and the next draw frame rebuilds the level; it goes back
	 * to true only at the end of that rebuild.
	 */
	static Boolean CanvasInit = false;
	/**
	 * Joystick geometry and paint setup run only on the first level built in this activity.
	 */
	Boolean OneTimeInit = false;

	/**
	 * Milliseconds added up between frames; it is drawn as seconds and sent to the results screen.
	 */
	float timePassed = 0;
	/**
	 * Zero means the next frame adds no time, so zeroing it in onPause and init_level keeps paused
	 * and loading time out of the timer.
	 */
	long lastDrawTime;
	/**
	 * Set once by kill; the draw thread sees it and calls reset, which clears it.
	 */
	static boolean Died;
	/**
	 * Cleared at every level init and set again when the level has no switches; reachedFinish does
	 * nothing while it is false.
	 */
	public static Boolean FinishActivated = false;
	/**
	 * Zero-based index of the premade level; the displayed number is LevelNumber + 1.
	 */
	static int LevelNumber;


	//-------------------------------

	int Count;

	/**
	 * Built in two steps: init_level sets a map-size term (−0.05, 0.7 or 2), then the draw thread
	 * adds actualWidth / Width; a medium map on a 1920 px wide surface gives 0.7 + 1920/1280 =
	 * 2.2.
	 */
	public static float scale = 1.0f;


	//-------------------------
	public GameObjectsArray gameObjects;
	public GameObjectsArray interactableGameObjects;

	MediaPlayer mp;  //Background music

	/**
	 * Created the first time setStartingPoint runs and reused for later levels and respawns.
	 */
	public Human human;
	Random Rand;
	/**
	 * Derived as sqrt(BrickSizeX * BrickSizeY) / 4 in integers; 40×24 px bricks give sqrt(960) =
	 * 30, and 30 / 4 = 7.
	 */
	int MaxHumanSpeed;

	//*********************************
	//Controller
	static Paint JoyStickPaint = new Paint();
	/**
	 * Built on the first init; with control_joystick it jumps to the finger on each ACTION_DOWN,
	 * while control_joystick_stationary keeps it in place.
	 */
	static Rect joyStick;

	/**
	 * Holds the layout id of the chosen control option, read from the "control_type" preference
	 * with the joystick as default.
	 */
	static int ControlType;

	/**
	 * DragStart is the human's center when the drag began, FingerStart and FingerEnd are the
	 * finger positions, and DragEnd = DragStart + finger delta is the point the human is steered
	 * toward.
	 */
	static Point DragEnd = new Point(0, 0);
	static Point DragStart = new Point(0, 0);
	static Point FingerStart = new Point(0, 0);
	static Point FingerEnd = new Point(0, 0);
	static int FingerX;// Finger is used for visual clue
	static int FingerY;
	/**
	 * Loop condition of OurView.run; volatile so that a write from the UI thread stops the draw
	 * thread.
	 */
	volatile boolean drawThreadRunning = false;
	boolean drawChanges = false;

	//Joystick Controller
	static int JoyStickRadius;
	/**
	 * Per-axis joystick speeds, recomputed on every touch event and capped at MaxHumanSpeed.
	 */
	int JoyStickXSpeed;
	int JoyStickYSpeed;
	static double joyxOffset;
	static double joyyOffset;
	static double joydistance;
	static double joystickCenterX;
	static double joystickCenterY;
	/**
	 * Remembers whether the last joystick reading was zero, so the short vibration fires only when
	 * movement starts or stops.
	 */
	public static boolean joystickSpeedisZero = true;

	//************************************
	// Acceleromenter Controller
	SensorManager SM;

	/**
	 * The axes are swapped on purpose: values[1] drives X and values[0] drives Y.
	 */
	float SensorX;
	float SensorY;

	//************************************
	//Sound

	public static int SOUND_BOUNCE=0;
	public static int SOUND_SWITCH=1;
	public static int BOMB_SWITCH=1;

	public static int SOUND_BOMB=2;
	public static int SOUND_CHECKPOINT=3;
	public int SOUND_TELEPORT=4;

	public int SOUND_WIN=5;
	public int SOUND_DIE=6;
	public static int SOUND_WIND=7;
	public int SOUND_LASER=8;

	public static int SOUND_BOMB_SWITCH=9;

	private SoundPool soundPool;
	/**
	 * Maps the sound keys above to SoundPool sample ids; it is filled once in initSounds.
	 */
	private HashMap<Integer, Integer> soundPoolMap;
	boolean SoundEffectsEnabled;

	private AudioManager  audio;

	public PopupWindow showNoProPopupWindow;
	/**
	 * Acts only when the finish is active and the level is built. Premade mode moves to the next
	 * level. Other modes, unless already finishing, close the screen with RESULT_OK; net mode with
	 * a key first shows an ad, records the key in the net history and opens ResultsActivity with
	 * the md5, key, title and elapsed time. With a null key nothing is recorded, but the screen
	 * still closes.
	 */
	public void reachedFinish() {
		if (FinishActivated && CanvasInit) {
			// Zeroing the movement request stops the human while the screen changes.
			distanceX = 0;
			distanceY = 0;
			if (GameMode == GAME_MODE_PREMADE)  //Go to next level
			{
				goTonextLevel(false);
			} else if (!isFinishing()) {

				if (levelKey != null) {
					if (GameMode == GAME_MODE_NET) {
						// runOnUiThread posts the ad to the main thread, so this method may be
						// called from a worker thread.
						runOnUiThread(
								new Runnable() {
									@Override
									public void run() {
										fullscreenAds.showAd(60);
									}
								});
						ArrayList<String> history = SerializableTools.loadNetHistory(getApplicationContext());
						// No history yet on the first save, so an empty list is started; the
						// contains check keeps each key only once.
						if (history == null) {
							history = new ArrayList<>();
						}
						if (!history.contains(levelKey))
							history.add(levelKey);

						SerializableTools.serializeNetHistory(history, this);
						Log.d("MGG", levelKey + " saved to history");
						Intent intent = new Intent(this, ResultsActivity.class);
						intent.putExtra("md5", levelMD5);
						intent.putExtra("key", levelKey);
						intent.putExtra("name", levelTitle);
						intent.putExtra("time", timePassed);
						Log.d("mgg", "starting results activity");
						startActivity(intent);
					}
				}
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle extras = getIntent().getExtras();
		fullscreenAds = new FullscreenAds(this);

		database = FirebaseDatabase.getInstance();

		ten = Tools.dpToPx(10, this);
		twentyEight = Tools.dpToPx(28, this);
		five = Tools.dpToPx(5, this);
		two = Tools.dpToPx(2, this);
		forty = Tools.dpToPx(40, this);
		fifty = Tools.dpToPx(50, this);

		fullscreenAds.init();

		// Forces the first draw frame to build the level.
		CanvasInit = false;
		levelTitle = extras.getString("levelname");
		levelKey = extras.getString("key");
		levelMD5 = extras.getString("md5");

		setContentView(R.layout.activity_game);

		content = findViewById(R.id.content);

		GoogleSignInAccount gaccount = GoogleSignIn.getLastSignedInAccount(this);
		// Play Games popups are attached to this layout only when an account is signed in and Play
		// Games is installed.
		if (gaccount != null && Properties.isGooglePlayGamesInstalled(this)) {
			Games.getGamesClient(this, gaccount).setViewForPopups(content);
		}
		Log.d("MGG","playing "+levelKey);

		prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);

		if (GameMode == GAME_MODE_CUSTOM) {
			ParcelableCustomData parcel = null;
			if (extras != null)
				parcel = extras.getParcelable("parcel");

			// A parcel overrides the shared static levelData; without one the editor's data
			// already held there is used.
			if (parcel != null) {  // custom map
				GameObject.levelData = parcel.getLevelData();
			} else {  // map editor

				if (!GameActivity.okayToPlay(GameObject.levelData)) {  // if the current level is not ok to be played

					finish();
					return; // nothing more is set up, so no music or sensor outlives the screen
				}
			}
		}

		// Posts the app key and level md5 so the server can count an attempt at this level.
		if (GameMode == GAME_MODE_NET) {
			Map<String, String> params = new LinkedHashMap<>();
			params.put("appkey", Properties.APP_KEY);
			params.put("md5", levelMD5);

			new PostRequestAsyncTask(this, params, "https://maze.example/addattempts.php").execute();
		}


		// The surface is created here, but its draw thread starts only in onResume through
		// v.resume().
		v = new OurView(GameActivity.this);
		v.setOnTouchListener(this);
		v.setZOrderOnTop(true);
		content.addView(v, 0);

		OneTimeInit = false;

		ControlType = prefs.getInt("control_type", R.id.control_joystick);

		pauseBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_pause), Tools.dpToPx(30, this), Tools.dpToPx(30, this), false);

		// Accerolator setup
		if (ControlType == R.id.control_accelerometer) {
			SM = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			// Registers only when the device lists at least one accelerometer, and uses the first
			// one.
			if (SM.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0) {
				SM.registerListener(this, SM.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0), SensorManager.SENSOR_DELAY_GAME);
			}
		}



		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		initSounds();

		// Music plays only when the "music" preference is on; onResume makes a new player if this
		// one was released or never made.
		if (prefs.getBoolean("music", true)) {
			mp = MediaPlayer.create(this, R.raw.music_jewels);
			mp.setLooping(true);
			if (!mp.isPlaying())
				mp.start();
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  // keep screen on
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseUpdateLoop();
		v.pause();

		try {
			if (mp != null)
				mp.pause();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// autoPause pauses every active sound stream, and autoResume in onResume restarts them.
		if (soundPool != null)
			soundPool.autoPause();
		// Accelorator release
		if (ControlType == R.id.control_accelerometer) {
			SM.unregisterListener(this);
		}
		lastDrawTime = 0; //prevents game time from including paused time

	}

	/**
	 * Scans every cell and returns true at the first STARTING_POINT; null data or an empty outer
	 * array returns false. Each row is walked with the length of row 0, so the grid is expected to
	 * be rectangular.
	 */
	public static boolean okayToPlay(int[][] levelData) {
		if (levelData != null) {
			for (int i = 0; i < levelData.length; i++) {
				for (int a = 0; a < levelData[0].length; a++) {
					if (levelData[i][a] == ObjectType.STARTING_POINT)
						return true;

				}
			}
		}
		return false;
	}

	// user clicked a button on the not pro popup
	public void notProButtonsClicked(View view) {
		Intent intent;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("cur_level", LevelNumber + 1);
		editor.apply();

		switch (view.getId()) {
			case R.id.view_ad:
				waitingForAd = true;
				fullscreenAds.showAdForced();
				break;
			case R.id.exit:
				finish();
				break;

			case R.id.pro_upgrade:
				isTryingToUpgrade = true;
				intent = new Intent(this, MainMenuActivity.class);
				intent.putExtra("upgrade", true);
				startActivity(intent);
				break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		v.resume();
		startUpdateLoop();

		if (soundPool != null)
			soundPool.autoResume();

		if (prefs.getBoolean("music", true)) {
			// mp is null when finish released it or when music was off during onCreate.
			if (mp == null) {

				mp = MediaPlayer.create(this, R.raw.bgm_action_3);
				mp.setLooping(true);
			}
			mp.start();
		}

		// As in onCreate, only registers when the device has an accelerometer.
		if (ControlType == R.id.control_accelerometer && SM.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0) {
			SM.registerListener(this, SM.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0), SensorManager.SENSOR_DELAY_GAME);
		}

		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		fullscreenAds.resumed(true);

		// The dismiss listener is removed first because it calls finish(); here the popup must
		// close without ending the screen.
		if(showNoProPopupWindow != null) {
			showNoProPopupWindow.setOnDismissListener(null);
			showNoProPopupWindow.dismiss();
		}

	}

	/**
	 * Only clears the gate; both loop threads stay alive and resume when startUpdateLoop sets it
	 * again.
	 */
	public void pauseUpdateLoop() {
		runningUpdateLoop = false;
	}

	/**
	 * The threads are created only on the first call; later calls just reopen the gate. The update
	 * thread busy-waits, and each pass moves the camera to the human, updates every live object,
	 * tests it against every interactable object and then updates the human.
	 */
	public void startUpdateLoop() {
		Log.d("mazez","startUpdateLoop");
		if(interactCountMap == null)
			interactCountMap = new HashMap<>();

		runningUpdateLoop = true;
		if (updateLoop == null) {
			updateLoop = new Thread(new Runnable() {
				@Override
				public void run() {
					do {
						if (runningUpdateLoop && CanvasInit) {
							if (System.currentTimeMillis() - lastUpdateTime > 15) {
								lastUpdateTime = System.currentTimeMillis();
								if (gameObjects != null && gameObjects.size() > 0) {

									// Shifts the world so the human's top-left corner sits at the
									// screen center in scaled units; with actualWidth 1920, scale
									// 2 and human left 300, the offset is −300 + 1920 / 2 / 2 =
									// 180.
									canvasOffsetX = -human.getRect().left + actualWidth / scale / 2;
									canvasOffsetY = -human.getRect().top + actualHeight / scale / 2;

									for (GameObject gameObject : gameObjects) {
										if (!gameObject.destroyed) {
											if (System.currentTimeMillis() - gameObject.lastBackgroundUpdate > 20) { // skip if the background loop updated it recently
												gameObject.distanceFromHuman = gameObject.distanceFrom(human.getRect());

											}

											gameObject.update(GameActivity.this);

											for (int i = 0; i < interactableGameObjects.size(); i++) {

												GameObject gameObject2 = interactableGameObjects.get(i);
												// An object is never tested against itself or
												// against a destroyed object; shouldInteract decides
												// whether interact runs.
												if (!gameObject2.destroyed && gameObject2 != gameObject && gameObject2.shouldInteract(gameObject)) {
													gameObject2.interact(gameObject,GameActivity.this);
												}
											}

										}
										if (!runningUpdateLoop)
											break;
									}

								}

								human.update();

								drawChanges = true;
							}
						}

					} while (!isFinishing());
				}
			});
			updateLoop.start();
			// The priority is set right after start and applies from then on.
			updateLoop.setPriority(Thread.MAX_PRIORITY);
		}
		// Refreshes each object's distance and background state every 30 ms while the gate is
		// open.
		if (backgroundUpdateLoop == null) {
			backgroundUpdateLoop = new Thread(new Runnable() {
				@Override
				public void run() {
					do {
						if (runningUpdateLoop)
							doBackgroundUpdate(false);
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} while (!isFinishing());
				}
			});
			backgroundUpdateLoop.start();
		}
	}
	/**
	 * Stamps lastBackgroundUpdate so that the update loop skips recomputing distance for the next
	 * 20 ms. With force true, a full pass runs even while the gate is closed; the draw thread uses
	 * this at level init.
	 */
	public void doBackgroundUpdate(boolean force){
		if(gameObjects!=null && gameObjects.size()>0) {
			for (GameObject gameObject : gameObjects) {
				if(!gameObject.destroyed) {
					gameObject.lastBackgroundUpdate = System.currentTimeMillis();
					gameObject.distanceFromHuman = gameObject.distanceFrom(human.getRect());
					gameObject.doBackgroundUpdate(GameActivity.this);
				}
				if(!runningUpdateLoop && !force)
					break;
			}
		}
	}

	/**
	 * p_adShown is true when called after an ad or a purchase. Free players moving to index 20 or
	 * higher while a next map exists are stopped: the draw thread ends, and either the no-pro
	 * popup or a forced ad is shown. Otherwise the game either saves and closes after the last map
	 * or advances and maybe shows an ad. With 50 maps, LevelNumber 19 gives 20 >= 20 and 20 <= 49,
	 * so it is stopped; LevelNumber 49 gives 50 > 49, so it saves and closes.
	 */
	public void goTonextLevel(boolean p_adShown) {

		if (!p_adShown && !Monotization.paid) {

			if (LevelNumber + 1 >= 20){
				if (LevelNumber + 1 <= GetMapFiles.maps.length - 1) {
					// Ends OurView.run; OurView.resume starts a new draw thread when the player
					// returns.
					drawThreadRunning = false;
					runOnUiThread(
							new Runnable() {
								@Override
								public void run() {

									// 1200000 ms is 20 minutes; the popup appears when no ad-open
									// time is stored or the last ad opened longer ago than that.
									if (!fullscreenAds.hasTimeAdOpenedData() || (System.currentTimeMillis() - fullscreenAds.getLastTimeAdOpened() > 1200000L)) {

										if (showNoProPopupWindow == null || !showNoProPopupWindow.isShowing()) {
											showNoProPopup();
										}
									} else {  // an ad was opened within the last 20 minutes

										waitingForAd = true;
										fullscreenAds.showAdForced();
									}
								}
							});
					return;
				}
				//don't show dialog if all levels beat
			}

		}
		// Past the last map: the final index is saved and the screen closes.
		if (LevelNumber + 1 > GetMapFiles.maps.length - 1) {
			saveLevelNumber(LevelNumber);
			finish();
		} else {
			advanceLevel();

			if (!p_adShown) {
				runOnUiThread(
						new Runnable() {
							@Override
							public void run() {
								fullscreenAds.showAd(40);
							}
						});

			}
		}
	}

	/**
	 * Builds a focusable popup whose dismissal closes the screen, and shows it 100 ms later
	 * through content.postDelayed; a touch on its root layout dismisses it.
	 */
	public void showNoProPopup() {

		LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.not_pro_popup, null);

		showNoProPopupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		showNoProPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				finish();
			}
		});

		content.postDelayed(new Runnable() {
			@Override
			public void run() {
				showNoProPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		}, 100L);

		layout.setOnTouchListener(new View.OnTouchListener() {
			// if user touches the popup, it is dismissed
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showNoProPopupWindow.dismiss();
				return true;
			}
		});
	}

	/**
	 * Gives feedback, saves progress and increments the index; the title uses LevelNumber + 1
	 * because display numbers start at 1, and clearing CanvasInit makes the draw thread build the
	 * new level on its next frame.
	 */
	private void advanceLevel() {
		vibrate(10, 100);
		playSound(SOUND_WIN);
		saveLevelNumber(LevelNumber);
		LevelNumber += 1;
		levelTitle = getResources().getString(R.string.level) + " " + (LevelNumber + 1);  // change level title
		CanvasInit = false;
	}

	/**
	 * Stores how many levels have been reached and never lowers it; with cur_level 5, levelnumber
	 * 3 gives 4, so nothing is written, while levelnumber 7 stores 8.
	 */
	public void saveLevelNumber(int levelnumber) {

		int cur_level = prefs.getInt("cur_level", 0);  // default is 0
		if (cur_level < levelnumber + 1) {  // +1 because first level is 0
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("cur_level", levelnumber + 1);
			editor.apply();
		}
	}

	/**
	 * Copies the position of the first activated checkpoint into CPSpawnX/CPSpawnY and returns
	 * true; a null list or no activated checkpoint returns false.
	 */
	public boolean isSpawnable() {
		if (gameObjects == null) return false;
		for (GameObject gameObject : gameObjects) {
			if (gameObject instanceof Checkpoint && ((Checkpoint) gameObject).Activated) {
				CPSpawnX = gameObject.getXPos();
				CPSpawnY = gameObject.getYPos();
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a level from GameObject.levelData: sizes the canvas, bricks and speeds, places the
	 * human, fills both object lists by scanning the grid, links neighboring objects and sets the
	 * finish state. Premade mode first loads the map and checks achievements; null data closes the
	 * screen.
	 */
	public void init_level(int level_num) {
		lastDrawTime = 0;
		// The switch count starts at zero and is read once all objects exist, to decide whether
		// the finish starts open.
		Switch.NumSwitches = 0;
		Rand = new Random();
		Count = 0;


		//For Level types
		if (GameMode == GAME_MODE_PREMADE) {
			// load premade map
			try {
				// Premade mode replaces the shared levelData with the map for this index.
				GameObject.levelData = GetMapFiles.getPremadeLevel(level_num, this);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (Properties.isGooglePlayGamesInstalled(this)) // only do if we have google play games
				Achievements.checkAchievements(level_num, this, prefs);

		}

		if (GameObject.levelData == null)  // data was not loaded correctly
		{
			finish();
			return;
		}

		mapSizeX = GameObject.levelData.length;  // # of columns
		mapSizeY = GameObject.levelData[0].length;  // # of rows


		Width = SMALL_CANVAS_X;
		Height = SMALL_CANVAS_Y;
		// scale restarts at 0 and gets only its map-size term here; the draw thread adds the width
		// ratio right after this method returns.
		scale = 0;


		if (mapSizeX == GetMapFiles.MAP_SMALL_X) {

			Log.d("mazeg","SMALL LEVEL");
			Width = SMALL_CANVAS_X;
			Height = SMALL_CANVAS_Y;
			scale-= 0.05f;
		}
		if (mapSizeX == GetMapFiles.MAP_MEDIUM_X) {

			Log.d("mazeg","MEDIUM LEVEL");
			Width = MEDIUM_CANVAS_X;
			Height = MEDIUM_CANVAS_Y;
			scale+= 0.7f;
		}

		if (mapSizeX == GetMapFiles.MAP_LARGE_X) {
			Log.d("mazeg","LARGE LEVEL");
			Width = LARGE_CANVAS_X;
			Height = LARGE_CANVAS_Y;
			scale+= 2f;
		}


		LevelPosX = new int[mapSizeX];
		LevelPosY = new int[mapSizeY];
		// Integer division, so a 32-column map gives 1280 / 32 = 40 px bricks.
		BrickSizeX = Width / mapSizeX;
		BrickSizeY = Height / mapSizeY;

		Brick = new Rect(0, 0, BrickSizeX, BrickSizeY);

		MaxHumanSpeed = ((int) Math.sqrt(BrickSizeX * BrickSizeY)) / 4;

		HumanPaddingX = BrickSizeX / 3;
		HumanPaddingY = BrickSizeY / 3;

		ProjectilePaddingX = BrickSizeX / 4;
		ProjectilePaddingY = BrickSizeY / 4;


		for (int i = 0; i < mapSizeX; i++) {
			LevelPosX[i] = i * BrickSizeX;
		}
		for (int i = 0; i < mapSizeY; i++) {
			LevelPosY[i] = i * BrickSizeY;
		}
		Log.d("mazeg","init "+mapSizeX+"x"+mapSizeY);
		//set human position;
		setStartingPoint(getStartingPoint());

		// gameObjects

		if (gameObjects != null) {  // game is being replayed
			// Lists are cleared rather than replaced, so the reference stored in
			// GameObject.gameObjects keeps pointing at the live list.
			gameObjects.clear();
		} else  // starting game for first time
		{
			gameObjects = new GameObjectsArray();
		}

		if (interactableGameObjects != null) {  // game is being replayed
			interactableGameObjects.clear();
		} else  // starting game for first time
		{
			interactableGameObjects = new GameObjectsArray();
		}

		// Shared static fields that the objects read.
		GameObject.human = human;
		GameObject.BrickSizeX = BrickSizeX;
		GameObject.BrickSizeY = BrickSizeY;
		GameObject.gameObjects = gameObjects;

		// Scans row by row while reading levelData[x][y]; constructors take the row first and the
		// column second.
		for (int lvly = 0; lvly < mapSizeY; lvly++) {

			for (int lvlx = 0; lvlx < mapSizeX; lvlx++) {
				GameObject go = null;
				switch (GameObject.levelData[lvlx][lvly]) {
					case ObjectType.WALL:
						go = new Wall(lvly, lvlx);
						gameObjects.add(go);
						break;
					case ObjectType.FINISH:
						go = new FinishArea(lvly, lvlx);
						gameObjects.add(go);
						break;
					// All these projectile and laser codes build a Projectile, and the constructor
					// receives only the position.
					case ObjectType.LEFT_PROJECTILE:
					case ObjectType.RIGHT_PROJECTILE:
					case ObjectType.NORTH_PROJECTILE:
					case ObjectType.SOUTH_PROJECTILE:
					case ObjectType.RANDOM_PROJECTILE:
					case ObjectType.CLOCKWISE_PROJECTILE:

					case ObjectType.CC_PROJECTILE:
					case ObjectType.FOLLOW_PROJECTILE:
					case ObjectType.LEFT_LASER:
					case ObjectType.RIGHT_LASER:
					case ObjectType.NORTH_LASER:
					case ObjectType.SOUTH_LASER:
						go = new Projectile(lvly,lvlx);
						gameObjects.add(go);
						break;
					case ObjectType.SHIFTED_WALL:
						go = new ShiftedWall(lvly, lvlx);
						gameObjects.add(go);
						break;
					case ObjectType.CHECKPOINT:
						go = new Checkpoint(lvly, lvlx);
						gameObjects.add(go);
						break;
					case ObjectType.DOOR:
						go = new Door(lvly, lvlx);
						gameObjects.add(go);
						break;

					case ObjectType.SWITCH:
						go = new Switch(lvly, lvlx);
						gameObjects.add(go);
						break;

					case ObjectType.VORTEX:
						// Vortex also receives the identity string from getInstance() and this
						// activity.
						go = new Vortex(lvly, lvlx,getInstance(),this);
						gameObjects.add(go);
						break;
					case ObjectType.INVISABLE_WALL:
						go = new InvisibleWall(lvly, lvlx);
						gameObjects.add(go);
						break;
					case ObjectType.PORTAL_A:
					case ObjectType.PORTAL_AA:
					case ObjectType.PORTAL_B:
					case ObjectType.PORTAL_BB:
						go = new Teleporter(lvly, lvlx);
						gameObjects.add(go);
						break;
					case ObjectType.BOMB:
						go = new Bomb(lvly, lvlx);
						gameObjects.add(go);
						break;          // Bomb
					case ObjectType.SMALL_RED_WALL:
						go = new SmallRedWall(lvly, lvlx);
						gameObjects.add(go);
						break;         // SmallRedWall
					case ObjectType.RED_WALL:
						go = new RedWall(lvly, lvlx);
						gameObjects.add(go);
						break;              // RedWall
					case ObjectType.TURRET:
						go = new Turret(lvly, lvlx);
						gameObjects.add(go);
						break;
					case ObjectType.MISSLE_TURRET:
						go = new MissleTurret(lvly, lvlx);
						gameObjects.add(go);
						break;
					case ObjectType.SMALL_WALL:
						go = new SmallWall(lvly, lvlx);
						gameObjects.add(go);
						break;// SmallWall


					default:
						break;
				}
				// Objects that report canInteract also go into interactableGameObjects, which the
				// update loop tests against every object.
				if(go != null && go.canInteract())
					interactableGameObjects.add(go);
			}
		}

		for(GameObject gameobject : gameObjects){ // must be done separately because gameObjects may not have been fully added yet

			gameobject.makeHorizontalSliceConnections(gameObjects);
		}
		for(GameObject gameobject : gameObjects){ // must be done separately because gameObjects may not have been fully added yet
			gameobject.makeVerticalSliceConnections(gameObjects);
		}

		// With no switches the finish is open from the start.
		if (Switch.NumSwitches == 0)
			FinishActivated = true;
		//For first time
		if (ControlType == R.id.control_drag) {
			// Drag mode starts with every drag point on the human's center, so there is no
			// movement until a touch.
			DragEnd.x = human.getRect().left + BrickSizeX / 2;
			DragEnd.y = human.getRect().top + BrickSizeY / 2;
			DragStart.x = human.getRect().left + BrickSizeX / 2;
			DragStart.y = human.getRect().top + BrickSizeY / 2;
			FingerStart.x = FingerEnd.x;
			FingerStart.y = FingerEnd.y;

		}


	}

	/**
	 * Creates the human on first use, stops its motion and gives it a copy of the rect, so later
	 * moves do not change the passed rect, such as a checkpoint's tileBody.
	 */
	private void setStartingPoint(Rect startingPoint) {
		if (human == null)
			human = new Human(prefs);
		human.HumanMoveX = false; // stops movement
		human.HumanMoveY = false; // stops movement
		human.setRect(new Rect(startingPoint));
	}

	/**
	 * Scans row by row and returns the pixel rect of the first start tile, or null when the grid
	 * has none.
	 */
	public Rect getStartingPoint() {
		for (int j = 0; j < mapSizeY; j++) {
			for (int i = 0; i < mapSizeX; i++) {

				if (GameObject.levelData[i][j] == ObjectType.STARTING_POINT)  // get location to put the human at
					return new Rect(LevelPosX[i], LevelPosY[j], LevelPosX[i] + BrickSizeX, LevelPosY[j] + BrickSizeY);


			}
		}
		return null; // no starting tile in the level
	}

	/**
	 * The Died guard makes sound and vibration fire once per death.
	 */
	public void kill() {
		if (!Died) {  // makes sure this only gets run once
			playSound(SOUND_DIE);
			Died = true;
			vibrate(50, 100);

		}
	}

	/**
	 * Runs on the draw thread when Died is seen. The checkpoint state is read before the loop
	 * pauses; every object is reset except checkpoints, and except switches when a checkpoint is
	 * active, so switch progress is kept. The human respawns at the active checkpoint or the start
	 * tile, and the loop restarts even if Died was already false.
	 */
	public void reset() {

		boolean activeCheckpoint = Checkpoint.hasCheckpointActivated(gameObjects);
		pauseUpdateLoop();
		if (Died) {
			Died = false;
			//Pass through all the objects using the ArrayList
			for (GameObject gameobject : gameObjects) {

				if (!(gameobject instanceof Checkpoint) && !(gameobject instanceof Switch && activeCheckpoint)) {  // don't reset checkpoint or switches if there is an active checkpoint
					gameobject.reset();
				}
			}

			if (activeCheckpoint) {
				setStartingPoint(Checkpoint.getActiveCheckpoint(gameObjects).tileBody);
			} else
				setStartingPoint(getStartingPoint());

		}
		startUpdateLoop();
	}

	/**
	 * Re-anchors the drag so that its target equals the human's center, which stops drag movement.
	 */
	public void recenterDrag() {
		if (ControlType == R.id.control_drag) {
			DragEnd.x = human.getRect().left + BrickSizeX / 2;
			DragEnd.y = human.getRect().top + BrickSizeY / 2;
			DragStart.x = human.getRect().left + BrickSizeX / 2;
			DragStart.y = human.getRect().top + BrickSizeY / 2;
			FingerStart.x = FingerEnd.x;
			FingerStart.y = FingerEnd.y;

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		FingerX = (int) event.getX();
		FingerY = (int) event.getY();

		if (FingerX < fifty && FingerY < fifty) {
			//Bring up Pause Menu
			Intent intent = new Intent(this, PauseMenuActivity.class);
			pauseUpdateLoop();
			startActivityForResult(intent, REQUEST_PAUSE_MENU);
			return false;
		} else {
			switch (ControlType) {
				case R.id.control_drag:
					FingerEnd.x = (int) event.getX();
					FingerEnd.y = (int) event.getY();
					// DragEnd follows the finger's offset from the press point; with DragStart
					// (200,300) and a finger moving from (500,500) to (530,480), DragEnd becomes
					// (230,280).
					DragEnd.x = DragStart.x + (FingerEnd.x - FingerStart.x);
					DragEnd.y = DragStart.y + (FingerEnd.y - FingerStart.y);


					break;

				case R.id.control_joystick:
				case R.id.control_joystick_stationary:

					if (joyStick != null)
					{
						// Finger offset from the joystick center.
						int changeX = (int) event.getX() - (joyStick.left + joyStick.width() / 2);
						int changeY = (int) event.getY() - (joyStick.top + joyStick.height() / 2);

						int deadZoneX = 10;
						int deadZoneY = 20;
						if (ControlActive) {
							// Speed grows with the offset and is divided by half the width on both
							// axes; with MaxHumanSpeed 7 and width 200, changeX 50 gives 7 * 50 /
							// 100 = 3.
							JoyStickXSpeed = MaxHumanSpeed * Math.abs(changeX) / (joyStick.width() / 2);
							JoyStickYSpeed = MaxHumanSpeed * Math.abs(changeY) / (joyStick.width() / 2);


							if (JoyStickXSpeed > MaxHumanSpeed)
								JoyStickXSpeed = MaxHumanSpeed;

							if (JoyStickYSpeed > MaxHumanSpeed)
								JoyStickYSpeed = MaxHumanSpeed;

							// Offsets within 10 px horizontally or 20 px vertically count as no
							// movement.
							if (changeX < -deadZoneX || changeX > deadZoneX) {
								if (changeX < 0) {
									distanceX = -JoyStickXSpeed;
								} else {
									distanceX = JoyStickXSpeed;
								}
							} else {
								distanceX = 0;
							}

							if (changeY < -deadZoneY || changeY > deadZoneY) {
								if (changeY < 0) {
									distanceY = -JoyStickYSpeed;
								} else {
									distanceY = JoyStickYSpeed;
								}
							} else {
								distanceY = 0;
							}

						}
						// Vibrates only on a change between still and moving.
						if (distanceX == 0 && distanceY == 0) {
							if (joystickSpeedisZero == false) {
								joystickSpeedisZero = true;
								vibrate(50, 20);
							}
						} else if (joystickSpeedisZero == true) {
							joystickSpeedisZero = false;
							vibrate(50, 20);
						}
					}
					break;
			}
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:

					distanceX = 0;
					distanceY = 0;
					ControlActive = false;
					break;
				// Runs after the control switch above, so on a press it resets the anchors that
				// the drag case just used; ControlActive is still false at that point for the
				// joysticks, so no speed was computed.
				case MotionEvent.ACTION_DOWN:
					switch (ControlType) {
						case R.id.control_drag:
							DragStart.x = human.getRect().left + BrickSizeX / 2;
							DragStart.y = human.getRect().top + BrickSizeY / 2;
							FingerStart.x = (int) event.getX();
							FingerStart.y = (int) event.getY();
							FingerEnd.x = (int) event.getX();
							FingerEnd.y = (int) event.getY();
							DragEnd.x = DragStart.x + (FingerEnd.x - FingerStart.x);
							DragEnd.y = DragStart.y + (FingerEnd.y - FingerStart.y);
							ControlActive = true;

							break;

						case R.id.control_joystick:
							// The movable joystick recenters under the finger on each new press.
							joyStick.offsetTo((int) event.getX() - joyStick.width() / 2, (int) event.getY() - joyStick.height() / 2);
							ControlActive = true;
							break;

						case R.id.control_joystick_stationary:
							ControlActive = true;
							break;
					}

					break;

			}

		}

		// Returning true keeps the later events of the gesture coming to this listener.
		return true;
	}

	/**
	 * Runs on a new thread and checks the "vibrations" preference; from API 26, amp is used as the
	 * VibrationEffect amplitude, while older devices get only the duration.
	 */
	public void vibrate(int duration, int amp) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (prefs.getBoolean("vibrations", true)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(duration, amp));
					} else {
						((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(duration);
					}
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

			//----------------pause menu --------------------------
			case REQUEST_PAUSE_MENU:
				switch (resultCode) {
					case RESULT_OK:
						if (data.getExtras().getInt("selection") == R.id.menu_level_select)
							finish();
						if (data.getExtras().getInt("selection") == R.id.menu_restart) {
							pauseUpdateLoop();
							Died = false;
                            for (GameObject go:gameObjects) {
                                go.resetEverything();
                            }
							setStartingPoint(getStartingPoint());
							startUpdateLoop();
							timePassed = 0;
						}
						break;
				}
				break;
			//-----------------------------------------------------

		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		SensorX = event.values[1];
		SensorY = event.values[0];

		distanceX = (int) (SensorX * (MaxHumanSpeed / 4));
		distanceY = (int) (SensorY * (MaxHumanSpeed / 4));

		//Check speed being added
		if (distanceX > MaxHumanSpeed)
			distanceX = MaxHumanSpeed;

		if (distanceX < -MaxHumanSpeed)
			distanceX = -MaxHumanSpeed;

		if (distanceY > MaxHumanSpeed)
			distanceY = MaxHumanSpeed;

		if (distanceY < -MaxHumanSpeed)
			distanceY = -MaxHumanSpeed;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}


	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	public void finish() {
		try {
			if (mp != null) {
				mp.stop();
				mp.release();
				mp = null;
			}
		} catch (Exception e) {
			// ignored

		}
		try {
			if (soundPool != null) {
				soundPool.autoPause();
				soundPool.release();
				soundPool = null;
			}
		} catch (Exception e) {
			// ignored

		}

		super.finish();
	}

	/**
	 * Builds a pool of up to 5 streams on the music stream and loads the samples only once, keyed
	 * by the sound constants.
	 */
	private void initSounds() {
		SoundEffectsEnabled = prefs.getBoolean("sound_effects", true);

		if (soundPool == null)
		{
			soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 1);
		}

		if(soundPoolMap==null) {
			soundPoolMap = new HashMap<Integer, Integer>();

			soundPoolMap.put(GameActivity.SOUND_BOUNCE, soundPool.load(getBaseContext(), R.raw.bounce, 1));
			soundPoolMap.put(GameActivity.SOUND_SWITCH, soundPool.load(getBaseContext(), R.raw.switchactive, 1));
			soundPoolMap.put(GameActivity.SOUND_BOMB, soundPool.load(getBaseContext(), R.raw.explode, 1));
			soundPoolMap.put(GameActivity.SOUND_CHECKPOINT, soundPool.load(getBaseContext(), R.raw.checkpoint, 1));
			soundPoolMap.put(SOUND_TELEPORT, soundPool.load(getBaseContext(), R.raw.teleport, 1));
			soundPoolMap.put(SOUND_WIN, soundPool.load(getBaseContext(), R.raw.win, 1));
			soundPoolMap.put(SOUND_DIE, soundPool.load(getBaseContext(), R.raw.die, 1));
			soundPoolMap.put(SOUND_WIND, soundPool.load(getBaseContext(), R.raw.wind, 1));
			soundPoolMap.put(SOUND_LASER, soundPool.load(getBaseContext(), R.raw.laser, 1));
			soundPoolMap.put(SOUND_BOMB_SWITCH, soundPool.load(getBaseContext(), R.raw.bomb_switch, 1));
		}
	}

	/**
	 * Volume is the music stream's level over its maximum, so 7 of 15 gives about 0.47. Playback
	 * runs on a new thread, which checks soundPool again because finish may have cleared it.
	 */
	public void playSound(final int sound) {
		if (SoundEffectsEnabled && soundPool != null) {
			float volume = (float) audio.getStreamVolume(AudioManager.STREAM_MUSIC) // the music stream is how we hear the sound effects
					/ audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			try {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (soundPool != null)
							soundPool.play(soundPoolMap.get(sound), volume, volume, 1, 0, 1f);
					}
				}).start();
			}
			catch(Exception e){
				//rejected task
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("mazeg","KK:"+keyCode);
		int scrollSpeed=0;

		switch (speedMode){
			case 0:
				scrollSpeed = MaxHumanSpeed/4;//SiDe Scroller Slow
				break;
			case 1:
				scrollSpeed = MaxHumanSpeed/2;//SiDe Scroller Medium
				break;
			case 2:
				scrollSpeed = MaxHumanSpeed ;//SiDe Scroller Fast
				break;
		}

		switch (keyCode){

			case KeyEvent.KEYCODE_ENTER:	// cycle speed mode
			case KeyEvent.KEYCODE_SPACE:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				if(speedMode<2)
					speedMode++;
				else speedMode=0;
				displaySpeedMode();
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN: // DOWN
				distanceY = scrollSpeed;
				break;

			case KeyEvent.KEYCODE_DPAD_UP: //UP
				distanceY = -scrollSpeed;
				break;

			case KeyEvent.KEYCODE_DPAD_LEFT://LEFT
				distanceX = -scrollSpeed;
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT: // RIGHT
				distanceX = scrollSpeed;
				break;



		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode){

			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE://Pause Menu
				Intent intent = new Intent(this, PauseMenuActivity.class);
				pauseUpdateLoop();
				startActivityForResult(intent, REQUEST_PAUSE_MENU);
				break;

			case KeyEvent.KEYCODE_ESCAPE:
				finish();
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:		// DOWN
				distanceY = 0;
				break;

			case KeyEvent.KEYCODE_DPAD_UP: //UP
				distanceY = 0;
				break;

			case KeyEvent.KEYCODE_DPAD_LEFT://LEFT
				distanceX = 0;
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT: // RIGHT
				distanceX = 0;
				break;

		}
		return super.onKeyUp(keyCode, event);
	}

	//----------------------------------------------------------
	public class OurView extends SurfaceView implements Runnable {

		/**
		 * Transparent surface drawn by its own thread, which runs while drawThreadRunning is true.
		 */
		Thread t = null;
		/**
		 * Surface holder used to lock and post each frame's canvas.
		 */
		SurfaceHolder holder;

		/**
		 * A transparent pixel format lets views behind the surface show through the cleared areas.
		 */
		public OurView(Context context) {
			super(context);
			holder = getHolder();
			// make background transparent
			holder.setFormat(PixelFormat.TRANSPARENT);

		}

		Canvas canvas;

		@Override
		public void run() {
			while (drawThreadRunning) {

				if (!holder.getSurface().isValid()) {
					continue;
				}
				canvas = holder.lockCanvas();

					if(lastDrawTime!=0)
					    timePassed += System.currentTimeMillis() - lastDrawTime;
					lastDrawTime = System.currentTimeMillis();

				// Level build: the update loop is paused and the motion state cleared so that no
				// thread acts on half-built objects; then init_level runs, the loop restarts and
				// the surface size completes scale.
				if (!CanvasInit) {
					pauseUpdateLoop();
					distanceX = 0;
					distanceY = 0;

					FinishActivated = false;
					ControlActive = false;
					if(human!=null) {
						human.HumanMoveX = false;
						human.HumanMoveY = false;
					}

					init_level(LevelNumber);
					startUpdateLoop();
					timeGameStarted = System.currentTimeMillis();

					actualHeight = canvas.getHeight();
					actualWidth = canvas.getWidth();

					// Adds the width ratio to the map-size term from init_level; with a small map
					// on a 1920 px wide surface, −0.05 + 1.5 = 1.45.
					scale += actualWidth / (float) Width;

					if (!OneTimeInit) {


						// On a 1920×1080 surface the joystick is 308 px square (1080 / 7 = 154 on
						// each side); offsetTo puts its top-left at (1920 − 274 − 154, 1080 − 270
						// − 154) = (1492, 656).
						joyStick = new Rect(
								actualWidth - actualWidth / 5 - actualHeight / 7,
								actualHeight - actualHeight / 4 - actualHeight / 7,
								actualWidth - actualWidth / 5 + actualHeight / 7,
								actualHeight - actualHeight / 4 + actualHeight / 7);

						joyStick.offsetTo(actualWidth - actualWidth / 7 - joyStick.width() / 2, actualHeight - actualHeight / 4 - joyStick.height() / 2);
						// The finger marker starts at the joystick center, so the joystick is
						// drawn at rest.
						FingerX = joyStick.left + joyStick.width() / 2;
						FingerY = joyStick.top + joyStick.height() / 2;
						if (ControlType == R.id.control_joystick_stationary)
							JoyStickRadius = joyStick.height() / 2;

						paint.setDither(false);
						paint.setAntiAlias(false);

						JoyStickPaint.setColor(human.HumanColor);
						JoyStickPaint.setStrokeWidth(Math.min(4,Tools.dpToPx(4,getContext())));
						JoyStickPaint.setStyle(Paint.Style.STROKE);

						//Background

						clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

					}
					//last Init
					doBackgroundUpdate(true);
					OneTimeInit = true;
					// Set last, so the update loop starts only after the build and the forced
					// background pass have run.
					CanvasInit = true;
				}
				// Clears every pixel to transparent each frame rather than painting a background.
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				if (human != null && human.getRect() != null) {

					// Death is handled on this thread, between frames.
					if (Died) {
						reset();
					}

					for (int i = 0; i < 5; i++) {  // draw background stars

						paint.setStrokeWidth(two);
						paint.setColor(Color.WHITE);
						canvas.drawPoint(GameObject.r.nextInt(actualWidth), GameObject.r.nextInt(actualHeight), paint);
					}

					//----------------------------------------------------------
					if(scale!=1f) {
						// Scaling first and translating second means the camera offset is in
						// logical world units.
						canvas.save();
						canvas.scale(scale, scale);
						canvas.translate(canvasOffsetX, canvasOffsetY);
					}
					if (gameObjects != null && gameObjects.size() > 0) {
						//Print from the list using foreach
						for (GameObject gameobject : gameObjects) {
							// shouldDraw lets each object skip itself.
							if (gameobject.shouldDraw(GameActivity.this)) {
								gameobject.draw(canvas);
							}
						}
					}

					if (ControlType == R.id.control_drag && ControlActive) {
						// Draw the stick position up to the max if necessary
						canvas.drawCircle(DragEnd.x, DragEnd.y, BrickSizeX / 8, JoyStickPaint);

						//Human position > Stick
						if (human.getRect().left + BrickSizeX / 2 < DragEnd.x) {//Right
							// Drag steering runs per frame: each axis moves at full speed toward
							// DragEnd, or at 1 when closer than MaxHumanSpeed, and stops within 2
							// px. With MaxHumanSpeed 7 and a human center x of 100, DragEnd 105
							// gives 1 and DragEnd 101 gives 0.
							if (DragEnd.x - (human.getRect().left + BrickSizeX / 2) < MaxHumanSpeed) {
								distanceX = 1;
							} else
								distanceX = MaxHumanSpeed;
						}

						if (human.getRect().left + BrickSizeX / 2 > DragEnd.x) {//Left
							if (human.getRect().left + BrickSizeX / 2 - DragEnd.x < MaxHumanSpeed) {
								distanceX = -1;
							} else
								distanceX = -MaxHumanSpeed;
						}

						if (human.getRect().top + BrickSizeY / 2 < DragEnd.y) {//Down .y axis increases downwards
							if (DragEnd.y - (human.getRect().top + BrickSizeY / 2) < MaxHumanSpeed) {
								distanceY = 1;
							} else
								distanceY = MaxHumanSpeed;
						}

						if (human.getRect().top + BrickSizeY / 2 > DragEnd.y) {// Up
							if (human.getRect().top + BrickSizeY / 2 - DragEnd.y < MaxHumanSpeed) {
								distanceY = -1;
							} else
								distanceY = -MaxHumanSpeed;
						}

						//Human position ~ Stick
						if (Math.abs(human.getRect().left + BrickSizeX / 2 - DragEnd.x) < 2) {//Right
							distanceX = 0;
						}
						if (Math.abs(human.getRect().top + BrickSizeY / 2 - DragEnd.y) < 2) {//Down .y axis increases downwards
							distanceY = 0;
						}

					}
					//-------------------------------------------------------------------------------
					//End scale
					if(scale!=1f)
						canvas.restore();

					// Drawn after restore, so drawScaled receives the unscaled canvas.
					human.drawScaled(canvas,paint);

					paint.setTextSize(BrickSizeX);
					// Float division shows milliseconds as seconds, so 12345 ms reads "12.345s".
					canvas.drawText((timePassed)/1000 + "s", BrickSizeX+twentyEight, BrickSizeY, paint);
					canvas.drawBitmap(pauseBitmap,five,0,paint); // draw pause button

					if (System.currentTimeMillis() - timeGameStarted < 3000) {  // draw title for a few seconds
						DrawTitle.Draw(canvas, paint, levelTitle, getContext());
					}

					switch (ControlType) {
						case R.id.control_joystick:
							DrawJoyStick.draw(canvas, FingerX, FingerY);
							break;

						case R.id.control_joystick_stationary:
							DrawJoyStick.draw(canvas, FingerX, FingerY);
							break;
					}
					if(showSpeedView)
						speedView.draw(canvas);
				}

				// Posts the frame; the canvas locked above is released on every pass through the
				// loop.
				holder.unlockCanvasAndPost(canvas);
			}
		}

		/**
		 * Clears the loop flag and joins, so the draw thread has ended before onPause goes on; t
		 * is nulled so that resume creates a new thread.
		 */
		public void pause() {
			drawThreadRunning = false;
			try {
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			t = null;
		}

		/**
		 * On return from a forced ad the game advances without another ad if fullscreenAds still
		 * reports an ad showing; on return from an upgrade it advances if the player is pro and
		 * closes the screen if not. A new draw thread then starts.
		 */
		public void resume() {
			if (waitingForAd) {
				if (fullscreenAds.isShowingAd()) {
					goTonextLevel(true);
					waitingForAd = false;
				}

			}
			if (isTryingToUpgrade) {  // user returned from purchase screen
				isTryingToUpgrade = false;
				if (Tools.isPro(GameActivity.this)) {  // if we have paid, continue onto next level
					goTonextLevel(true);
				} else  // if we did not end up paying, finish activity
				{
					finish();
				}
			}
			drawThreadRunning = true;
			t = new Thread(this);
			t.setPriority(Thread.MAX_PRIORITY);
			t.start();
		}
	}

	/**
	 * Object.toString of the array, meaning its type name and identity hash, not its contents.
	 */
	public String getInstance() {
		return GameObject.levelData.toString();
	}
	/**
	 * Inflates a new TextView that is never attached, so it is laid out by hand at 300×60dp; the
	 * draw thread draws it while showSpeedView is true, and a runnable posted for 1000 ms later
	 * clears the flag.
	 */
	public void displaySpeedMode(){


		speedView = (TextView)getLayoutInflater().inflate(R.layout.speed_change,null);
		speedView.layout(0,0,Tools.dpToPx(300,this),Tools.dpToPx(60,this));
		switch (speedMode){
			case 0:
				speedView.setText(R.string.speed_slow);//SiDe Scroller Slow
				break;
			case 1:
				speedView.setText(R.string.speed_medium);//SiDe Scroller Medium
				break;
			case 2:
				speedView.setText(R.string.speed_quick);//SiDe Scroller Fast
				break;
		}
		showSpeedView = true;
		content.postDelayed(new Runnable() {
			@Override
			public void run() {
				showSpeedView = false;
			}
		},1000);
	}

	/**
	 * Written by the update loop each pass and read by the draw thread in its translate call.
	 */
	float canvasOffsetX;
	float canvasOffsetY;

	Map<String, Integer> interactCountMap;
}
