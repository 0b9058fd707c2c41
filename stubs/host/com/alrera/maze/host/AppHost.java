/*
 * The app's host (stand-in for a device that launches the app): starts MainMenuActivity under
 * Robolectric, prints the texts of the screen's views and saves a screenshot of the screen to
 * target/screens/main_menu.png; then taps Start game and level 1, and saves the game's screen,
 * with the frame its drawing thread posted (DeviceSurfaceView), to target/screens/game.png. Run by the README's start command; not part of the test suite.
 * It first starts the level server stand-in (LevelServer) for the network levels.
 */
package com.alrera.maze.host;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alrera.maze.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land")
public class AppHost {

	@Test
	public void start() throws Exception {
		Device.setUp();
		// the level server stand-in, on target/levels, seeded once with levels of two publishers
		File levels = new File("target/levels");
		LevelServer server = LevelServer.start(levels);
		if (levels.list().length == 0) {
			server.addLevel("Corridor", map(1), LevelServer.userIdFor("ann"), "Ann");
			server.addLevel("Spiral", map(2), LevelServer.userIdFor("bob"), "Bob");
		}
		MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName());
		print(root, "");
		screenshot(root, new File("target/screens/main_menu.png"));

		// Start game, then level 1: the game draws its level on its SurfaceView's own thread.
		activity.findViewById(com.alrera.maze.R.id.start_game).performClick();
		Activity select = next(activity);
		GridView grid = find(select.getWindow().getDecorView(), GridView.class);
		grid.performItemClick(grid, 0, 0);
		Activity game = next(select);
		SurfaceView surface = find(game.getWindow().getDecorView(), SurfaceView.class);
		for (int i = 0; i < 20; i++) DeviceSurfaceView.awaitFrame(surface);
		print(game.getWindow().getDecorView(), "");
		Bitmap frame = DeviceSurfaceView.lastFrame(surface);
		screenshot(game.getWindow().getDecorView(), new File("target/screens/game.png"), frame);
		game.finish();
	}

	/** Starts, the way Android would, the activity that from asked for last. */
	static Activity next(Activity from) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + type.getSimpleName());
		print(activity.getWindow().getDecorView(), "");
		return activity;
	}

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	static String map(int n) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(new File("src/main/res/raw/map_" + n + ".txt").toPath()), "UTF-8");
	}

	static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		String id = "";
		if (view.getId() != View.NO_ID) {
			try {
				id = " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (Resources.NotFoundException e) {
				id = "";
			}
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + id + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
		}
	}

	static void screenshot(View root, File file) throws Exception {
		screenshot(root, file, null);
	}

	/** Draws the screen and, over it as a device composes it, the last frame of its surface. */
	static void screenshot(View root, File file, Bitmap surfaceFrame) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (surfaceFrame != null) canvas.drawBitmap(surfaceFrame, 0, 0, null);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
