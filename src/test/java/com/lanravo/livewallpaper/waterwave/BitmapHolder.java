package com.lanravo.livewallpaper.waterwave;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the wallpaper system's part for the tests and the start example: a SurfaceHolder whose
 * surface is valid and whose canvas draws on a bitmap, as a device hands one to the engine.
 */
class BitmapHolder implements SurfaceHolder {

	final Bitmap bitmap;
	int format = PixelFormat.UNKNOWN;
	volatile int frames = 0;

	private final Surface surface = new Surface() {
		@Override
		public boolean isValid() {
			return true;
		}
	};

	BitmapHolder(int width, int height) {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Begins behind the package check: creates the engine as the system does and builds its scene
	 * with its own private methods, as the code past the check does, in the colours named.
	 */
	static WaterWaveEngine engineBehindCheck(String theme, String color) {
		WaterWaveEngine engine = (WaterWaveEngine) Robolectric.setupService(WaterWave.class).onCreateEngine();
		WaveColors.setBackgroundColor(theme);
		WaveColors.setWaveColor(color);
		ReflectionHelpers.callInstanceMethod(engine, "initWaves");
		ReflectionHelpers.callInstanceMethod(engine, "initBubbles");
		ReflectionHelpers.callInstanceMethod(engine, "resetBubbles");
		return engine;
	}

	@Override
	public Canvas lockCanvas() {
		return new Canvas(bitmap);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
		frames++;
	}

	@Override
	public void setFormat(int format) {
		this.format = format;
	}

	@Override
	public Surface getSurface() {
		return surface;
	}

	@Override
	public Rect getSurfaceFrame() {
		return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}

}
