package com.alrera.maze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Test helper: follows the app from screen to screen and waits for its threads. */
final class Drive {
	private Drive() {}

	/** The activity that {@code from} started last, asserted to be {@code type}, set up and resumed. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = started(from, type);
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The intent of the activity that {@code from} started last, asserted to be {@code type}. */
	static Intent started(Activity from, Class<?> type) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Runs the main looper, with short sleeps for the app's other threads, until the condition holds. */
	static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// the main looper's clock moves on too, so that delayed posts run
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The first view under root, in tree order, that matches. */
	static <T extends View> T find(View root, Class<T> type, Predicate<T> match) {
		if (type.isInstance(root) && match.test(type.cast(root))) return type.cast(root);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type, match);
				if (found != null) return found;
			}
		}
		return null;
	}
}
