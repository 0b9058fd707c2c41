package com.alrera.maze;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.alrera.maze.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	@Test
	public void mainMenuStartsAndShowsItsButtons() {
		Device.setUp();
		MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		for (int id : new int[]{R.id.start_game, R.id.level_creator, R.id.settings, R.id.exit, R.id.prembtn}) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
	}
}
