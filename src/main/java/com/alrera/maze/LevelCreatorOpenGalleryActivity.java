package com.alrera.maze;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * Opens a level in the creator: premade, custom (saved files) or network levels. The chosen level
 * is loaded into LevelCreatorActivity.LCLevelData, its name into LevelCreatorPopoutActivity.LevelName,
 * and the screen finishes with RESULT_OK; the creator shows the level when it resumes. A large
 * level needs pro: without it NotProPopupActivity is shown and the level opens only on its
 * RESULT_OK.
 */
public class LevelCreatorOpenGalleryActivity extends AppCompatActivity {

	/**
	 * The level chosen in the lists. type 0: none (callers set it before starting this screen),
	 * 1: custom level, 2: premade level (set by GalleryPremadeItemAdapter), 3: network level;
	 * pos is the position in that list.
	 */
	static class ToOpen {
		static int type;
		static int pos;
	}

	static final int REQUEST_NOT_PRO = 41;

	ListView list;
	OpenCustomListAdapter customAdapter;
	GalleryPremadeItemAdapter premadeClicks = new GalleryPremadeItemAdapter();
	/**
	 * A large level waiting for NotProPopupActivity's answer.
	 */
	int[][] pendingLevel;
	String pendingName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_creator_open_gallery);

		// read by OpenPremadeListAdapter's constructor and by GalleryPremadeItemAdapter
		OpenPremadeListAdapter.mPrefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
		Monotization.paid = Tools.isPro(this);

		list = findViewById(R.id.gallery_list);
		list.setEmptyView(findViewById(R.id.gallery_empty));

		showCustom();
	}

	/**
	 * onClick of the premade, custom and network tabs.
	 */
	public void tabClicked(View v) {
		switch (v.getId()) {
			case R.id.gallery_premade:
				showPremade();
				break;
			case R.id.gallery_custom:
				showCustom();
				break;
			case R.id.gallery_network:
				showNetwork();
				break;
		}
	}

	void showPremade() {
		list.setAdapter(new OpenPremadeListAdapter(this));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the premade adapter decides: it sets ToOpen only for a level that may be opened
				ToOpen.type = 0;
				premadeClicks.onItemClick(parent, view, position, id);
				openChosen();
			}
		});
	}

	void showCustom() {
		customAdapter = new OpenCustomListAdapter(this);
		list.setAdapter(customAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ToOpen.type = 1;
				ToOpen.pos = position;
				LevelCreatorPopoutActivity.canBeatGame = false;
				openChosen();
			}
		});
	}

	void showNetwork() {
		final OpenNetworkListAdapter networkAdapter = new OpenNetworkListAdapter(this);
		list.setAdapter(networkAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ToOpen.type = 3;
				ToOpen.pos = position;
				LevelCreatorPopoutActivity.canBeatGame = false;
				openChosen();
			}
		});

		// The list is shared with the level select screen. When it has not been filled there,
		// the newest levels are fetched.
		if (OpenNetworkListAdapter.netLevels == null || OpenNetworkListAdapter.netLevels.isEmpty()) {
			findViewById(R.id.gallery_loader).setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final ArrayList<NetLevel> levels = new ArrayList<>();
					try {
						JSONArray j = JSONParser.makeHttpsRequestForArray("https://levels-api.example/getlevels.php?sort_mode=" + LevelSelectNetworkRecyclerAdapter.SORT_MODE_RECENT);
						if (j != null) {
							for (int i = 0; i < j.length(); i++) {
								levels.add(new NetLevel((JSONObject) j.get(i)));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.gallery_loader).setVisibility(View.GONE);
							if (OpenNetworkListAdapter.netLevels == null) {
								OpenNetworkListAdapter.netLevels = new ArrayList<>();
							}
							if (OpenNetworkListAdapter.netLevels.isEmpty()) {
								OpenNetworkListAdapter.netLevels.addAll(levels);
							}
							networkAdapter.notifyDataSetChanged();
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Loads the level ToOpen points at; a network level is downloaded first.
	 */
	void openChosen() {
		switch (ToOpen.type) {
			case 1: {
				String fileName = customAdapter.files[ToOpen.pos];
				int[][] levelData = null;
				try {
					levelData = GetMapFiles.getLevelFromFile(new File(getExternalFilesDir(null), fileName), this);
				} catch (IOException e) {
					e.printStackTrace();
				}
				levelLoaded(levelData, fileName.replace("_", " "));
				break;
			}
			case 2: {
				int[][] levelData = null;
				try {
					levelData = GetMapFiles.getPremadeLevel(ToOpen.pos, this);
				} catch (IOException e) {
					e.printStackTrace();
				}
				levelLoaded(levelData, getResources().getString(R.string.level) + " " + (ToOpen.pos + 1));
				break;
			}
			case 3: {
				final NetLevel netLevel = OpenNetworkListAdapter.netLevels.get(ToOpen.pos);
				findViewById(R.id.gallery_loader).setVisibility(View.VISIBLE);
				list.setEnabled(false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						int[][] levelData = null;
						try {
							levelData = downloadLevel(netLevel.getKey());
						} catch (Exception e) {
							e.printStackTrace();
						}
						final int[][] loaded = levelData;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								findViewById(R.id.gallery_loader).setVisibility(View.GONE);
								list.setEnabled(true);
								levelLoaded(loaded, netLevel.getSimpleName());
							}
						});
					}
				}).start();
				break;
			}
		}
	}

	/**
	 * Fetches a network level's file and reads it like a saved level.
	 */
	int[][] downloadLevel(String levelKey) throws IOException {
		URL url = new URL("https://storage.example/levels/" + levelKey);
		URLConnection connection = url.openConnection();
		connection.setRequestProperty("Accept-Encoding", "identity");
		File file = new File(getCacheDir(), "NetLevel");
		try (InputStream in = connection.getInputStream()) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return GetMapFiles.getLevelFromFile(file, this);
	}

	void levelLoaded(int[][] levelData, String name) {
		if (levelData == null) {
			Toast.makeText(this, R.string.gallery_open_failed, Toast.LENGTH_LONG).show();
			return;
		}
		if (levelData.length == GetMapFiles.MAP_LARGE_X && !Tools.isPro(this)) {
			pendingLevel = levelData;
			pendingName = name;
			Intent intent = new Intent(this, NotProPopupActivity.class);
			intent.putExtra("message", R.string.requires_upgrade);
			startActivityForResult(intent, REQUEST_NOT_PRO);
			return;
		}
		Log.d("maze", "opening " + name + " in the creator");
		LevelCreatorActivity.LCLevelData = levelData;
		LevelCreatorPopoutActivity.LevelName = name;
		LevelCreatorPopoutActivity.canBeatGame = false;
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_NOT_PRO) {
			if (resultCode == RESULT_OK && pendingLevel != null) {
				Monotization.paid = Tools.isPro(this);
				LevelCreatorActivity.LCLevelData = pendingLevel;
				LevelCreatorPopoutActivity.LevelName = pendingName;
				LevelCreatorPopoutActivity.canBeatGame = false;
				setResult(RESULT_OK);
				finish();
			}
			pendingLevel = null;
			pendingName = null;
		}
	}
}
