package com.alrera.maze;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Chooses the size of a new level: small 25x15, medium 42x24 or large 63x36. The creator is
 * opened with the cell count as "map_size" (what GetMapFiles.getMapSizeFromLevelData compares).
 * Large needs pro: without it this screen finishes with RESULT_OK, on which the main menu opens
 * the upgrade.
 */
public class LevelSizeSelectActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_size_select);
	}

	/**
	 * onClick of the three size buttons.
	 */
	public void sizeClicked(View v) {
		int sizeX, sizeY, mapSize;
		switch (v.getId()) {
			case R.id.size_large:
				if (!Tools.isPro(this)) {
					// the main menu reads RESULT_OK as "open the upgrade"
					setResult(RESULT_OK);
					finish();
					return;
				}
				sizeX = GetMapFiles.MAP_LARGE_X;
				sizeY = GetMapFiles.MAP_LARGE_Y;
				mapSize = GetMapFiles.MAP_SIZE_LARGE;
				break;
			case R.id.size_medium:
				sizeX = GetMapFiles.MAP_MEDIUM_X;
				sizeY = GetMapFiles.MAP_MEDIUM_Y;
				mapSize = GetMapFiles.MAP_SIZE_MEDIUM;
				break;
			default:
				sizeX = GetMapFiles.MAP_SMALL_X;
				sizeY = GetMapFiles.MAP_SMALL_Y;
				mapSize = GetMapFiles.MAP_SIZE_SMALL;
				break;
		}

		// a new level: an empty grid, so the creator takes its size from map_size; it has no
		// name yet and has not been beaten
		LevelCreatorActivity.LCLevelData = new int[sizeX][sizeY];
		LevelCreatorPopoutActivity.LevelName = null;
		LevelCreatorPopoutActivity.canBeatGame = false;

		Intent intent = new Intent(this, LevelCreatorActivity.class);
		intent.putExtra("map_size", mapSize);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		finish();
	}
}
