/*
 * Edits a custom maze level held in the static grid LCLevelData, where each cell holds an
 * ObjectType code, and draws that grid on a transparent SurfaceView from a background thread.
 * Cells are painted by touch or, on Android TV, with a D-pad cursor and the Enter key. onResume
 * re-reads the map size, clears CreatorInitialized and starts the draw thread, whose first frame
 * lays out the cell positions and bounds from the canvas size that touch hit-testing then depends
 * on. The popout activity returns the selected object and may ask to play the level, which starts
 * GameActivity with the grid; a successful play sets canBeatGame true and any later edit sets it
 * false. The UI thread and the draw thread read and write the same fields directly.
 */
package com.alrera.maze;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.alrera.FullscreenAds;

public class LevelCreatorActivity extends AppCompatActivity implements View.OnTouchListener {

    /**
     * Request code for the popout menu; onActivityResult tells it apart from REQUEST_PLAY by this
     * value.
     */
    static final int REQUEST_LC_POPOUT = 5;
    static final int REQUEST_PLAY = 65;
    /**
     * Indexed [x][y], each entry an ObjectType code. Being static, it outlives any one instance of
     * this activity, and setMapSizeFromLevelData swaps in a fresh array only when
     * GetMapFiles.hasLevelData reports none.
     */
    static int[][] LCLevelData = new int[GetMapFiles.MAP_SMALL_X][GetMapFiles.MAP_SMALL_Y];
    /**
     * False until the draw thread has computed sizes, positions and bounds from the canvas;
     * onResume resets it so the next frame redoes the layout for the current map size.
     */
    boolean CreatorInitialized;
    LevelCreatorGridView v;
    int Width, Height;
    int BrickSizeX, BrickSizeY;
    int mapSizeX, mapSizeY;
    /**
     * Pixel start of each column and row, used both as cell origins and as the positions of the
     * grid lines; resized by setMapSizeFromLevelData.
     */
    int[] LevelPosX = new int[GetMapFiles.MAP_SMALL_X], LevelPosY = new int[GetMapFiles.MAP_SMALL_Y];
    /**
     * Pixel rectangle of each cell, used for drawing and for touch hit-testing; reallocated with
     * all entries null on each setMapSizeFromLevelData and filled by the draw thread's first
     * frame.
     */
    Rect[][] LevelBounds = new Rect[25][25];

    MediaPlayer mp;
    /**
     * The ObjectType code written into a cell by a touch or by Enter; it starts as WALL and is
     * replaced by whatever the popout returns.
     */
    int ObjectSelected = ObjectType.WALL;
    SharedPreferences prefs;
    FullscreenAds fullscreenAds;
    /**
     * Sent to the popout and read back from it, so the popout's scroll position carries over
     * between openings.
     */
    int PopupScrollY;

    /**
     * Stays null except on TV, and onKeyDown and the draw loop both treat null as the sign that
     * there is no cursor.
     */
    Point focusedBrick; // Track the currently focused and positioned brick on the level creator through x and y


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The grid view is built before the layout is set so it can be added to its holder below;
        // its draw thread only starts in onResume.
        v = new LevelCreatorGridView(this);

        setContentView(R.layout.activity_level_creator);
        // Sizes the grid and its arrays before onResume starts the draw thread that reads them.
        setMapSizeFromLevelData();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // if this is android TV set the focusedBrick to 0, 0
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            focusedBrick = new Point(0, 0);
        }

        prefs = getSharedPreferences("pref", MODE_PRIVATE);
        // Reads the stored premium flag into Monotization.paid, defaulting to false.
        Monotization.paid = prefs.getBoolean("premium", false);

        LinearLayout levelcreateholder = findViewById(R.id.levelcreateviewholder);
        levelcreateholder.addView(v);

        // Together with the transparent surface format, keeps the grid surface drawn above the
        // window.
        v.setZOrderOnTop(true);
        v.setOnTouchListener(this);

        prefs = getSharedPreferences("pref", MODE_PRIVATE);

        Intent i = getIntent();
        boolean promptOpenLevel = i.getBooleanExtra("promptOpenLevel", false);
        // When the caller asks for it, the gallery is opened at once on top of the creator, with
        // ToOpen.type set to 0 first.
        if (promptOpenLevel) {
            LevelCreatorOpenGalleryActivity.ToOpen.type = 0;
            Intent openIntent = new Intent(LevelCreatorActivity.this, LevelCreatorOpenGalleryActivity.class);
            startActivity(openIntent);
        }

        View menu = findViewById(R.id.open_creator_menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu_btn_pressed(v);
            }
        });

        fullscreenAds = new FullscreenAds(this);
        fullscreenAds.init();
    }

    // get the mapSizeX and mapSizeY from the intent and LCLevelData and setup the arrays
    private void setMapSizeFromLevelData() {
        // The size comes from the intent and the current LCLevelData.
        Point mapSize = GetMapFiles.getMapSizeFromLevelData(getIntent(), LCLevelData);
        mapSizeX = mapSize.x;
        mapSizeY = mapSize.y;

        // Existing level data is kept; only when there is none does the grid get a new empty array
        // of the read size.
        if (!GetMapFiles.hasLevelData(LCLevelData)) {
            LCLevelData = new int[mapSizeX][mapSizeY];
        }

        // The fresh LevelBounds holds only nulls until the draw thread lays it out, which is why
        // onTouch checks each entry for null.
        LevelBounds = new Rect[mapSizeX][mapSizeY];
        LevelPosX = new int[mapSizeX];
        LevelPosY = new int[mapSizeY];
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Blocks until the draw thread has left its loop, so no frame is drawn while the activity
        // is paused.
        v.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The order matters: the arrays must be resized and CreatorInitialized cleared before
        // v.resume starts the thread, so that its first frame lays out cells for the current size.
        setMapSizeFromLevelData();
        CreatorInitialized = false;
        v.resume();
        menuMusic();
        // If an ad was on screen when the activity paused, the ad helper is told it has resumed.
        if (fullscreenAds.isShowingAd()) {
            fullscreenAds.resumed(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only paused here, so menuMusic can restart the same player on the next resume.
        if (mp != null) {
            mp.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the player paused on stop is let go with the screen
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    /**
     * Creates the looping menu player lazily when the "music" preference is on (true by default)
     * and starts it if it is not already playing; when the preference is off, it only pauses an
     * existing player.
     */
    public void menuMusic() {
        if (prefs.getBoolean("music", true)) {
            if (mp == null) {
                mp = MediaPlayer.create(this, R.raw.menu_music);
            }
            mp.setLooping(true);
            if (!mp.isPlaying()) {
                mp.start();
            }
        } else {
            if (mp != null) {
                mp.pause();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // The superclass handler runs first for every key, and most branches below call it again
        // for their return value.
        super.onKeyDown(keycode, e);

        if (focusedBrick == null) {
            // if focusedBrick null that means that this isn't android tv
            return super.onKeyDown(keycode, e);
        }
        // The cursor is clamped at the top, bottom and left edges. Left from column 0 and right
        // from the last column both move focus to the menu button; the right edge also wraps x to
        // 0 and consumes the event. For example, with mapSizeX 15 and x at 14, DPAD_RIGHT sets x
        // to 0 and focuses the menu.
        switch (keycode) {
            // The menu key opens the popout, as the on-screen menu button does.
            case KeyEvent.KEYCODE_MENU:
                menu_btn_pressed(null);
                return super.onKeyDown(keycode, e);
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (focusedBrick.x != 0) {
                    focusedBrick.x--;
                    return true;
                }
                findViewById(R.id.open_creator_menu).requestFocus();
                return super.onKeyDown(keycode, e);
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (focusedBrick.x != mapSizeX - 1) {
                    focusedBrick.x++;
                } else {
                    Log.d("maze", "focus");
                    focusedBrick.x = 0;
                    findViewById(R.id.open_creator_menu).requestFocus();
                    return true;
                }
                return super.onKeyDown(keycode, e);
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (focusedBrick.y != mapSizeY - 1) {
                    focusedBrick.y++;
                }
                return super.onKeyDown(keycode, e);
            case KeyEvent.KEYCODE_DPAD_UP:
                if (focusedBrick.y != 0) {
                    focusedBrick.y--;
                }
                return super.onKeyDown(keycode, e);
            // Center and Enter place the selected object in the focused cell.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // check if a previous brick had the player brick, if it does, remove it
                if (ObjectSelected == ObjectType.STARTING_POINT) {
                    for (int y = 0; y < mapSizeY; y++) {
                        for (int x = 0; x < mapSizeX; x++) {
                            if (LCLevelData[x][y] == ObjectType.STARTING_POINT) {
                                LCLevelData[x][y] = ObjectType.NOTHING;
                            }
                        }
                    }
                }

                // An edit marks the level as not yet beaten, as a touched one does.
                LevelCreatorPopoutActivity.canBeatGame = false;
                LCLevelData[focusedBrick.x][focusedBrick.y] = ObjectSelected;

                return super.onKeyDown(keycode, e);
            // Other keys report as handled, although the superclass already saw them at the top.
            default:
                return true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touch coordinates are truncated to whole pixels before the bounds test.
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Handling MOVE as well as DOWN lets a drag paint every cell it passes over.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE) {

            // Loop through and check if the bounds contain the selected pixel. Until the first
            // frame after a resume has laid the cells out, they have no bounds and nothing is hit.
            for (int tempY = 0; tempY < mapSizeY; ++tempY) {
                for (int tempX = 0; tempX < mapSizeX; ++tempX) {
                    // Rect.contains excludes the right and bottom edges, and each cell's left edge
                    // is the previous cell's right edge, so a point falls in at most one cell.
                    // Column 0 and row 0 start at pixel 1, so a touch at x=0 or y=0 hits no cell.
                    if (LevelBounds[tempX][tempY] != null && LevelBounds[tempX][tempY].contains(x, y)) {
                        // only one player brick may exist, so clear any previous one
                        if (ObjectSelected == ObjectType.STARTING_POINT) {
                            for (int j = 0; j < mapSizeY; j++) {
                                for (int i = 0; i < mapSizeX; i++) {
                                    if (LCLevelData[i][j] == ObjectType.STARTING_POINT) {
                                        LCLevelData[i][j] = ObjectType.NOTHING;
                                    }
                                }
                            }
                        }
                        // Any placed object clears the beaten flag, so the level must be played
                        // again.
                        LevelCreatorPopoutActivity.canBeatGame = false;

                        // The loop keeps scanning after a hit, but because bounds do not overlap,
                        // only one cell is written per event.
                        LCLevelData[tempX][tempY] = ObjectSelected;
                    }
                }
            }
        }
        // Always returns true, so the view keeps getting the MOVE events of the gesture.
        return true;
    }

    public void menu_btn_pressed(View v) {
        // Sends the current scroll position and selection so the popout opens showing them.
        Intent i = new Intent(this, LevelCreatorPopoutActivity.class)
                .putExtra("ScrollY", PopupScrollY)
                .putExtra("ObjectSelected", ObjectSelected);
        startActivityForResult(i, REQUEST_LC_POPOUT);
        // The popout slides in from the left with no exit animation for this screen.
        overridePendingTransition(R.anim.slide_in_left, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the play session marks the level as beaten.
        if (requestCode == REQUEST_PLAY) {
            if (resultCode == RESULT_OK) {
                LevelCreatorPopoutActivity.canBeatGame = true;
                Log.d("maze", "canBeatGame");
            }

        } else if (requestCode == REQUEST_LC_POPOUT) {
            Log.d("maze", "got a result from " + requestCode);
            // Reads back the scroll position and selection, defaulting to 0 and WALL when the
            // extras are absent.
            PopupScrollY = data.getIntExtra("ScrollY", 0);
            ObjectSelected = data.getIntExtra("ObjectSelected", ObjectType.WALL);

            // Play sets GameActivity's static fields to level 1 in custom mode, wraps LCLevelData
            // in a parcel, and uses the returned level name or the custom_level string. The game
            // is started with REQUEST_PLAY, so its result comes back to the branch above.
            if (data.getBooleanExtra("play", false)) {
                GameActivity.LevelNumber = 1;
                GameActivity.GameMode = GameActivity.GAME_MODE_CUSTOM;

                ParcelableCustomData headerParcel = new ParcelableCustomData();
                headerParcel.setLevelData(LCLevelData);

                Intent i = new Intent(this, GameActivity.class).putExtra("parcel", headerParcel);
                String levelName = data.getStringExtra("levelname");
                if (levelName == null) {
                    levelName = getResources().getString(R.string.custom_level);
                }
                i.putExtra("levelname", levelName);
                startActivityForResult(i, REQUEST_PLAY);
            } else if (data.getBooleanExtra("showAd", false)) {
                // Reached only when play was not asked for; shows a fullscreen ad on request.
                fullscreenAds.showAdForced();
            }
        }
    }

    /**
     * Inner class, so its draw loop reads and writes the activity's fields directly. pause and
     * resume stop and start the thread that runs run().
     */
    public class LevelCreatorGridView extends SurfaceView implements Runnable {
        /**
         * Volatile so that the UI thread's write in pause is seen by the draw loop, which then
         * ends.
         */
        volatile boolean drawThreadRunning = true;
        Thread thread = null;
        SurfaceHolder holder;
        Paint paint, defaultPaint = new Paint();

        public LevelCreatorGridView(Context context) {
            super(context);
            holder = getHolder();

            // A transparent surface, cleared every frame, leaves the window behind it visible
            // through empty cells.
            holder.setFormat(PixelFormat.TRANSPARENT);

            paint = new Paint();
            // Stroke width of one dp for the grid lines.
            paint.setStrokeWidth(Tools.dpToPx(1, getContext()));
        }

        @Override
        public void run() {
            // While the surface is not valid, the loop spins without drawing until it becomes
            // valid or pause stops it.
            while (drawThreadRunning) {
                if (!holder.getSurface().isValid()) {
                    continue;
                }

                Canvas c = holder.lockCanvas();
                // Clears the previous frame, since empty cells draw nothing over it.
                c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                if (!CreatorInitialized) {
                    // Runs on the first frame after each resume, so the layout follows the canvas
                    // size and the current mapSizeX and mapSizeY.
                    Width = c.getWidth();
                    Height = c.getHeight();

                    // BrickSizeX is truncated, so a cell's bounds end where the next cell starts
                    // rather than BrickSizeX past its own start. For example, Width 1000 and
                    // mapSizeX 15 give BrickSizeX 66, but LevelPosX runs 0, 66, 133: cell 1 spans
                    // 67..133, so a touch at x=133 hits it.
                    BrickSizeX = (int) (Width / (float) mapSizeX);
                    BrickSizeY = (int) (Height / (float) mapSizeY);

                    for (int x = 0; x < mapSizeX; x++) {
                        // Each position is computed from its fraction of the width rather than as
                        // x times BrickSizeX, so truncation error does not add up across columns.
                        // With Width 1000 and mapSizeX 15, column 14 starts at 933 rather than
                        // 924.
                        LevelPosX[x] = (int) (Width * ((float) x / mapSizeX));
                    }
                    for (int y = 0; y < mapSizeY; y++) {
                        LevelPosY[y] = (int) (Height * ((float) y / mapSizeY));
                    }

                    for (int y = 0; y < mapSizeY; ++y) {
                        for (int x = 0; x < mapSizeX; ++x) {
                            // Each rect runs from one pixel past its own line to one pixel past
                            // the next line. With Width 1000 and mapSizeX 15, column 0 is left 1,
                            // right 67 and column 14 is left 934, right 1001.
                            LevelBounds[x][y] = new Rect(LevelPosX[x] + 1, LevelPosY[y] + 1, (int) (Width * ((x + 1) / (float) mapSizeX)) + 1, (int) (Height * ((y + 1) / (float) mapSizeY)) + 1);
                        }
                    }

                    CreatorInitialized = true;
                }

                // Each non-empty cell is drawn in two passes, first choosing a colour by type and
                // then a shape by type; the cursor highlight is drawn after the cell.
                for (int y = 0; y < mapSizeY; ++y) {
                    for (int x = 0; x < mapSizeX; ++x) {
                        if (LCLevelData[x][y] != ObjectType.NOTHING) {
                            // A code with no case here keeps whatever colour the paint last held.
                            switch (LCLevelData[x][y]) {
                                case ObjectType.WALL:
                                    paint.setColor(Color.CYAN);
                                    break;
                                case ObjectType.FINISH:
                                    paint.setColor(Color.GREEN);
                                    break;
                                case ObjectType.STARTING_POINT:
                                    paint.setColor(Color.WHITE);
                                    break;
                                case ObjectType.LEFT_PROJECTILE:
                                    paint.setColor(Color.RED);
                                    break;
                                case ObjectType.RIGHT_PROJECTILE:
                                    paint.setColor(Color.RED);
                                    break;
                                case ObjectType.NORTH_PROJECTILE:
                                    paint.setColor(Color.RED);
                                    break;
                                case ObjectType.SOUTH_PROJECTILE:
                                    paint.setColor(Color.RED);
                                    break;
                                case ObjectType.RANDOM_PROJECTILE:
                                    paint.setColor(Color.RED);
                                    break;
                                case ObjectType.CLOCKWISE_PROJECTILE:
                                    paint.setColor(Color.RED);
                                    break;
                                case ObjectType.CC_PROJECTILE:
                                    paint.setColor(Color.RED);
                                    break;
                                case ObjectType.SHIFTED_WALL:
                                    paint.setColor(Color.CYAN);
                                    break;
                                case ObjectType.CHECKPOINT:
                                    paint.setColor(Color.argb(100, 0, 255, 0));
                                    break;
                                case ObjectType.DOOR:
                                    paint.setColor(Color.YELLOW);
                                    break;
                                case ObjectType.SWITCH:
                                    paint.setColor(Color.rgb(255, 174, 33));
                                    break;
                                case ObjectType.FOLLOW_PROJECTILE:
                                    paint.setColor(Color.RED);
                                    break;
                                case ObjectType.INVISABLE_WALL:
                                    paint.setColor(Color.CYAN);
                                    break;
                                case ObjectType.VORTEX:
                                    paint.setColor(Color.RED);
                                    break;
                                case ObjectType.LEFT_LASER:
                                    paint.setColor(Color.RED);
                                    break;
                                case ObjectType.RIGHT_LASER:
                                    paint.setColor(Color.RED);
                                    break;
                                case ObjectType.NORTH_LASER:
                                    paint.setColor(Color.RED);
                                    break;
                                case ObjectType.SOUTH_LASER:
                                    paint.setColor(Color.RED);
                                    break;
                                case ObjectType.PORTAL_A:
                                    paint.setColor(Color.GREEN);
                                    break;
                                case ObjectType.PORTAL_AA:
                                    paint.setColor(Color.GREEN);
                                    break;
                                case ObjectType.PORTAL_B:
                                    paint.setColor(Color.GREEN);
                                    break;
                                case ObjectType.PORTAL_BB:
                                    paint.setColor(Color.GREEN);
                                    break;
                                case ObjectType.BOMB:
                                    paint.setColor(Color.RED);
                                    break;
                                case ObjectType.SMALL_RED_WALL:
                                case ObjectType.RED_WALL:
                                case ObjectType.TURRET:
                                case ObjectType.MISSLE_TURRET:
                                    paint.setColor(Color.RED);
                                    break;
                                case ObjectType.PUSHABLE_WALL:
                                    paint.setColor(Colors.WALL_COLOR_DARK);
                                    break;
                                case ObjectType.SMALL_WALL:
                                    paint.setColor(Color.CYAN);
                                    break;
                            }
                            // Projectiles and small walls are insets of a quarter cell on each
                            // side, round objects are circles of radius half BrickSizeX centred in
                            // the cell, and all other codes fill the whole bounds. With BrickSizeX
                            // 66, the inset is 16 px and the radius 33 px.
                            switch (LCLevelData[x][y]) {
                                case ObjectType.CC_PROJECTILE:
                                    c.drawRect(LevelBounds[x][y].left + (BrickSizeX / 4), LevelBounds[x][y].top + (BrickSizeY / 4), LevelBounds[x][y].right - (BrickSizeX / 4), LevelBounds[x][y].bottom - (BrickSizeY / 4), paint);
                                    break;
                                case ObjectType.LEFT_PROJECTILE:
                                    c.drawRect(LevelBounds[x][y].left + (BrickSizeX / 4), LevelBounds[x][y].top + (BrickSizeY / 4), LevelBounds[x][y].right - (BrickSizeX / 4), LevelBounds[x][y].bottom - (BrickSizeY / 4), paint);
                                    break;
                                case ObjectType.RIGHT_PROJECTILE:
                                    c.drawRect(LevelBounds[x][y].left + (BrickSizeX / 4), LevelBounds[x][y].top + (BrickSizeY / 4), LevelBounds[x][y].right - (BrickSizeX / 4), LevelBounds[x][y].bottom - (BrickSizeY / 4), paint);
                                    break;
                                case ObjectType.NORTH_PROJECTILE:
                                    c.drawRect(LevelBounds[x][y].left + (BrickSizeX / 4), LevelBounds[x][y].top + (BrickSizeY / 4), LevelBounds[x][y].right - (BrickSizeX / 4), LevelBounds[x][y].bottom - (BrickSizeY / 4), paint);
                                    break;
                                case ObjectType.SOUTH_PROJECTILE:
                                    c.drawRect(LevelBounds[x][y].left + (BrickSizeX / 4), LevelBounds[x][y].top + (BrickSizeY / 4), LevelBounds[x][y].right - (BrickSizeX / 4), LevelBounds[x][y].bottom - (BrickSizeY / 4), paint);
                                    break;
                                case ObjectType.RANDOM_PROJECTILE:
                                    c.drawRect(LevelBounds[x][y].left + (BrickSizeX / 4), LevelBounds[x][y].top + (BrickSizeY / 4), LevelBounds[x][y].right - (BrickSizeX / 4), LevelBounds[x][y].bottom - (BrickSizeY / 4), paint);
                                    break;
                                case ObjectType.CLOCKWISE_PROJECTILE:
                                    c.drawRect(LevelBounds[x][y].left + (BrickSizeX / 4), LevelBounds[x][y].top + (BrickSizeY / 4), LevelBounds[x][y].right - (BrickSizeX / 4), LevelBounds[x][y].bottom - (BrickSizeY / 4), paint);
                                    break;
                                case ObjectType.VORTEX:
                                    c.drawCircle(LevelBounds[x][y].left + (BrickSizeX / 2), LevelBounds[x][y].top + (BrickSizeY / 2), (BrickSizeX / 2), paint);
                                    break;
                                case ObjectType.PORTAL_A:
                                    c.drawCircle(LevelBounds[x][y].left + (BrickSizeX / 2), LevelBounds[x][y].top + (BrickSizeY / 2), (BrickSizeX / 2), paint);
                                    break;
                                case ObjectType.PORTAL_AA:
                                    c.drawCircle(LevelBounds[x][y].left + (BrickSizeX / 2), LevelBounds[x][y].top + (BrickSizeY / 2), (BrickSizeX / 2), paint);
                                    break;
                                case ObjectType.PORTAL_B:
                                    c.drawCircle(LevelBounds[x][y].left + (BrickSizeX / 2), LevelBounds[x][y].top + (BrickSizeY / 2), (BrickSizeX / 2), paint);
                                    break;
                                case ObjectType.PORTAL_BB:
                                    c.drawCircle(LevelBounds[x][y].left + (BrickSizeX / 2), LevelBounds[x][y].top + (BrickSizeY / 2), (BrickSizeX / 2), paint);
                                    break;
                                case ObjectType.BOMB:
                                    c.drawCircle(LevelBounds[x][y].left + (BrickSizeX / 2), LevelBounds[x][y].top + (BrickSizeY / 2), (BrickSizeX / 2), paint);
                                    break;
                                case ObjectType.SMALL_RED_WALL:
                                    c.drawRect(LevelBounds[x][y].left + (BrickSizeX / 4), LevelBounds[x][y].top + (BrickSizeY / 4), LevelBounds[x][y].right - (BrickSizeX / 4), LevelBounds[x][y].bottom - (BrickSizeY / 4), paint);
                                    break;
                                case ObjectType.SWITCH:
                                    c.drawCircle(LevelBounds[x][y].left + (BrickSizeX / 2), LevelBounds[x][y].top + (BrickSizeY / 2), (BrickSizeX / 2), paint);
                                    break;
                                case ObjectType.FOLLOW_PROJECTILE:
                                    c.drawRect(LevelBounds[x][y].left + (BrickSizeX / 4), LevelBounds[x][y].top + (BrickSizeY / 4), LevelBounds[x][y].right - (BrickSizeX / 4), LevelBounds[x][y].bottom - (BrickSizeY / 4), paint);
                                    break;
                                case ObjectType.TURRET:
                                case ObjectType.MISSLE_TURRET:
                                    // A turret is a body circle of radius BrickSizeX/4 slightly
                                    // below centre, then a lighter circle of radius BrickSizeX/6
                                    // near the top. With BrickSizeY 66, the body centre is 36 px
                                    // down and the head is at 16 px with radius 11.
                                    c.drawCircle(LevelBounds[x][y].left + (BrickSizeX / 2), LevelBounds[x][y].top + (int)(BrickSizeY / 1.8f), (BrickSizeX / 4), paint);
                                    paint.setColor(Color.rgb(255, 80, 80));
                                    c.drawCircle(LevelBounds[x][y].left + (BrickSizeX / 2), LevelBounds[x][y].top + (BrickSizeY / 4), (BrickSizeX / 6), paint);
                                    break;
                                case ObjectType.SMALL_WALL:
                                    c.drawRect(LevelBounds[x][y].left + (BrickSizeX / 4), LevelBounds[x][y].top + (BrickSizeY / 4), LevelBounds[x][y].right - (BrickSizeX / 4), LevelBounds[x][y].bottom - (BrickSizeY / 4), paint);
                                    break;
                                default:
                                    c.drawRect(LevelBounds[x][y], paint);
                                    break;
                            }
                        }
                        // The translucent white cursor covers the whole cell over whatever was
                        // drawn, so it shows on empty cells too.
                        if (focusedBrick != null && x == focusedBrick.x && y == focusedBrick.y) {
                            paint.setColor(Color.argb(150, 255, 255, 255));
                            c.drawRect(LevelBounds[x][y].left, LevelBounds[x][y].top, LevelBounds[x][y].right, LevelBounds[x][y].bottom, paint);
                        }
                    }
                }
                // Grid lines are drawn last, over the cells, one at the start of each row and
                // column; no line is drawn at the far right or bottom edge.
                paint.setColor(0xFFCCCCCC);
                for (int i = 0; i < mapSizeY; ++i) {
                    c.drawLine(0, LevelPosY[i], Width, LevelPosY[i], paint);
                }
                for (int i = 0; i < mapSizeX; ++i) {
                    c.drawLine(LevelPosX[i], 0, LevelPosX[i], Height, paint);
                }
                // Posting the canvas shows the frame and releases the lock taken by lockCanvas.
                holder.unlockCanvasAndPost(c);
            }
        }

        /**
         * Clears the flag and then waits for the loop to end, so once pause returns no frame is
         * drawing while the arrays are resized.
         */
        public void pause() {
            drawThreadRunning = false;
            try {
                thread.join();
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
            thread = null;
        }

        /**
         * A new Thread is made on each resume because a finished Java thread cannot be started
         * again.
         */
        public void resume() {
            drawThreadRunning = true;
            thread = new Thread(this);
            thread.start();
        }
    }
}
