/*
 * Stand-in for a device's SurfaceView surface, which Robolectric (the device's stand-in here)
 * lacks: a Robolectric shadow of SurfaceView whose holder hands out a surface that is valid once
 * the view has a size, and a canvas backed by a Bitmap of the view's size. Each posted frame is
 * kept, so that a test or the start can wait for frames and save a screenshot of what the game
 * drew. Registered for every run in src/test/resources/robolectric.properties.
 */
package com.alrera.maze.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class DeviceSurfaceView extends ShadowSurfaceView {
	@RealObject
	SurfaceView view;
	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** Number of frames the view's thread has posted so far. */
	public static int frames(SurfaceView view) {
		Holder holder = ((DeviceSurfaceView) Shadow.extract(view)).holder;
		synchronized (holder) {
			return holder.frames;
		}
	}

	/** Waits until the view's thread has posted a frame more than it had, or fails after 10 s. */
	public static void awaitFrame(SurfaceView view) throws InterruptedException {
		int start = frames(view);
		long end = System.currentTimeMillis() + 10000;
		while (frames(view) <= start) {
			if (System.currentTimeMillis() > end) throw new AssertionError("no frame drawn");
			Thread.sleep(5);
		}
	}

	/** A copy of the last posted frame, or null before the first one. */
	public static Bitmap lastFrame(SurfaceView view) {
		Holder holder = ((DeviceSurfaceView) Shadow.extract(view)).holder;
		synchronized (holder) {
			return holder.posted == null ? null : holder.posted.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	private class Holder implements SurfaceHolder {
		private final Surface surface = new Surface() {
			// Synchronized as a device's surface is, so that a thread polling it sees its own
			// fields change.
			@Override
			public synchronized boolean isValid() {
				return view.getWidth() > 0 && view.getHeight() > 0;
			}
		};
		private Bitmap drawing;
		private Bitmap posted;
		private int frames;

		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public Canvas lockCanvas() {
			if (!surface.isValid()) return null;
			synchronized (this) {
				if (drawing == null || drawing.getWidth() != view.getWidth() || drawing.getHeight() != view.getHeight()) {
					drawing = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				}
				return new Canvas(drawing);
			}
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (this) {
				Bitmap done = drawing;
				drawing = posted;
				posted = done;
				frames++;
			}
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, view.getWidth(), view.getHeight());
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void addCallback(Callback callback) {}

		@Override
		public void removeCallback(Callback callback) {}

		@Override
		public void setType(int type) {}

		@Override
		public void setFixedSize(int width, int height) {}

		@Override
		public void setSizeFromLayout() {}

		@Override
		public void setFormat(int format) {}

		@Override
		public void setKeepScreenOn(boolean screenOn) {}
	}
}
