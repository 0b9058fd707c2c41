package com.alrera.maze;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The level creator's menu. It gets "ScrollY" and "ObjectSelected" from the creator and always
 * hands back an intent with both (the creator reads it unchecked, also after back), plus "play"
 * and "levelname" for a play-test or "showAd" after a save.
 */
public class LevelCreatorPopoutActivity extends AppCompatActivity {

	/**
	 * True once the level being edited has been won in a play-test. Any edit in the creator and
	 * any newly opened level clear it. Uploading needs it.
	 */
	static boolean canBeatGame;
	/**
	 * The name of the level being edited; null or empty while it has none.
	 */
	static String LevelName;

	static final int REQUEST_OPEN = 12;

	/**
	 * Every cell code of ObjectType, in the order of the palette and of R.array.lc_object_names.
	 */
	static final int[] PALETTE = {
			ObjectType.NOTHING, ObjectType.WALL, ObjectType.FINISH, ObjectType.STARTING_POINT,
			ObjectType.LEFT_PROJECTILE, ObjectType.RIGHT_PROJECTILE, ObjectType.NORTH_PROJECTILE,
			ObjectType.SOUTH_PROJECTILE, ObjectType.RANDOM_PROJECTILE, ObjectType.CLOCKWISE_PROJECTILE,
			ObjectType.CC_PROJECTILE, ObjectType.SHIFTED_WALL, ObjectType.CHECKPOINT, ObjectType.DOOR,
			ObjectType.SWITCH, ObjectType.FOLLOW_PROJECTILE, ObjectType.INVISABLE_WALL, ObjectType.VORTEX,
			ObjectType.LEFT_LASER, ObjectType.RIGHT_LASER, ObjectType.NORTH_LASER, ObjectType.SOUTH_LASER,
			ObjectType.PORTAL_A, ObjectType.PORTAL_AA, ObjectType.PORTAL_B, ObjectType.PORTAL_BB,
			ObjectType.BOMB, ObjectType.SMALL_RED_WALL, ObjectType.RED_WALL, ObjectType.TURRET,
			ObjectType.MISSLE_TURRET, ObjectType.PUSHABLE_WALL, ObjectType.SMALL_WALL
	};

	int ObjectSelected;
	int ScrollY;
	ScrollView paletteScroll;
	EditText nameField;
	/**
	 * Handed back by finish(), whatever closes this screen.
	 */
	Intent result = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_creator_popout);

		Intent intent = getIntent();
		ScrollY = intent.getIntExtra("ScrollY", 0);
		ObjectSelected = intent.getIntExtra("ObjectSelected", ObjectType.WALL);

		nameField = findViewById(R.id.lc_level_name);
		if (LevelName != null) {
			nameField.setText(LevelName);
		}

		buildPalette();

		// back where the palette was left the last time
		paletteScroll = findViewById(R.id.lc_palette_scroll);
		paletteScroll.post(new Runnable() {
			@Override
			public void run() {
				paletteScroll.scrollTo(0, ScrollY);
			}
		});
	}

	/**
	 * One row per cell code: the cell as the creator's grid shows it, in the game's colours, and
	 * its short name. A click selects it and goes back to the creator.
	 */
	void buildPalette() {
		LinearLayout palette = findViewById(R.id.lc_palette);
		String[] names = getResources().getStringArray(R.array.lc_object_names);
		int cellSize = Tools.dpToPx(32, this);
		int padding = Tools.dpToPx(4, this);

		for (int i = 0; i < PALETTE.length; i++) {
			final int code = PALETTE[i];

			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padding, padding, padding, padding);
			if (code == ObjectSelected) {
				row.setBackgroundColor(Color.argb(90, 255, 255, 255));
			}

			PreviewView cell = new PreviewView(this);
			cell.setLevelData(new int[][]{{code}});
			row.addView(cell, new LinearLayout.LayoutParams(cellSize, cellSize));

			TextView name = new TextView(this);
			name.setText(names[i]);
			name.setTextColor(Color.WHITE);
			name.setTextSize(18);
			name.setPadding(padding * 3, 0, 0, 0);
			row.addView(name);

			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ObjectSelected = code;
					finish();
				}
			});
			palette.addView(row);
		}
	}

	/**
	 * onClick of the save, play, open and upload buttons.
	 */
	public void menuClicked(View v) {
		switch (v.getId()) {
			case R.id.lc_save:
				if (saveLevel()) {
					result.putExtra("showAd", true);
					finish();
				}
				break;
			case R.id.lc_play:
				// GameActivity needs a start to place the human
				if (!GameActivity.okayToPlay(LevelCreatorActivity.LCLevelData)) {
					Toast.makeText(this, R.string.lc_incomplete, Toast.LENGTH_LONG).show();
					break;
				}
				// the creator starts the game and sets canBeatGame when it is won
				result.putExtra("play", true);
				String name = getEnteredName();
				if (name.length() > 0) {
					result.putExtra("levelname", name);
				}
				finish();
				break;
			case R.id.lc_open:
				LevelCreatorOpenGalleryActivity.ToOpen.type = 0;
				startActivityForResult(new Intent(this, LevelCreatorOpenGalleryActivity.class), REQUEST_OPEN);
				break;
			case R.id.lc_upload:
				uploadLevel(v);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A level was loaded into LevelCreatorActivity.LCLevelData: back to the creator, which
		// shows it when it resumes.
		if (requestCode == REQUEST_OPEN && resultCode == RESULT_OK) {
			nameField.setText(LevelName == null ? "" : LevelName);
			finish();
		}
	}

	String getEnteredName() {
		return nameField.getText().toString().trim();
	}

	/**
	 * Writes the level to getExternalFilesDir(null), named by the level name with _ for spaces,
	 * in GetMapFiles' plaintext format.
	 */
	boolean saveLevel() {
		String name = getEnteredName();
		if (name.length() == 0) {
			Toast.makeText(this, R.string.lc_name_needed, Toast.LENGTH_LONG).show();
			return false;
		}
		LevelName = name;

		File dir = getExternalFilesDir(null);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, name.replace(" ", "_"));
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(levelToText(LevelCreatorActivity.LCLevelData).getBytes("UTF-8"));
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.lc_save_failed, Toast.LENGTH_LONG).show();
			return false;
		}
		Log.d("maze", "saved " + file.getAbsolutePath());
		Toast.makeText(this, R.string.lc_saved, Toast.LENGTH_SHORT).show();
		return true;
	}

	/**
	 * The plaintext level format GetMapFiles reads: the cell codes row by row, separated by spaces,
	 * one line per row.
	 */
	static String levelToText(int[][] levelData) {
		StringBuilder text = new StringBuilder();
		for (int y = 0; y < levelData[0].length; y++) {
			for (int x = 0; x < levelData.length; x++) {
				if (x > 0) {
					text.append(' ');
				}
				text.append(levelData[x][y]);
			}
			text.append('\n');
		}
		return text.toString();
	}

	static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, hash));
		} catch (NoSuchAlgorithmException | IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Sends the level to the level server. Only a level that has been beaten, by a signed-in
	 * player, with a name.
	 */
	void uploadLevel(final View button) {
		if (!canBeatGame) {
			Toast.makeText(this, R.string.lc_upload_beat_first, Toast.LENGTH_LONG).show();
			return;
		}
		// signed in: a user with a key (Firebase uid)
		User user = Properties.getUser(this);
		if (user == null || user.key == null) {
			Toast.makeText(this, R.string.lc_upload_sign_in, Toast.LENGTH_LONG).show();
			return;
		}
		String name = getEnteredName();
		if (name.length() == 0) {
			Toast.makeText(this, R.string.lc_name_needed, Toast.LENGTH_LONG).show();
			return;
		}
		LevelName = name;

		String userName = getString(R.string.anonymous);
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
		if (account != null && account.getDisplayName() != null) {
			userName = account.getDisplayName();
		}

		String levelText = levelToText(LevelCreatorActivity.LCLevelData);
		Map<String, String> params = new LinkedHashMap<>();
		params.put("name", name);
		params.put("leveldata", levelText);
		params.put("md5", md5(levelText));
		params.put("userid", user.key);
		params.put("username", userName);
		params.put("token", Properties.getToken(this));
		params.put("appkey", Properties.APP_KEY);

		button.setEnabled(false);
		Toast.makeText(this, R.string.lc_uploading, Toast.LENGTH_SHORT).show();
		PostRequestAsyncTask task = new PostRequestAsyncTask(this, params, "https://levels-api.example/uploadlevel.php");
		task.setOnPostExecuteListener(new OnPostExecuteListener() {
			@Override
			public void onPostExecute(String response) {
				Log.d("maze", "upload: " + response);
				button.setEnabled(true);
				if (response != null) {
					Toast.makeText(LevelCreatorPopoutActivity.this, R.string.lc_uploaded, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(LevelCreatorPopoutActivity.this, R.string.lc_upload_failed, Toast.LENGTH_LONG).show();
				}
			}
		});
		task.execute();
	}

	/**
	 * Every way out (a palette pick, save, play, open, back) hands the creator its intent.
	 */
	@Override
	public void finish() {
		String name = getEnteredName();
		if (name.length() > 0) {
			LevelName = name;
		}
		result.putExtra("ScrollY", paletteScroll.getScrollY());
		result.putExtra("ObjectSelected", ObjectSelected);
		setResult(RESULT_OK, result);
		super.finish();
		overridePendingTransition(0, R.anim.slide_out_left);
	}
}
