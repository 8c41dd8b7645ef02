package com.lanravo.livewallpaper.waterwave;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The start example, not a test: plays the wallpaper system's part under Robolectric, which
 * stands in for the device, and writes the last frame to target/frame.png.
 * Run: mvn -q test -Dtest=WaterWaveStart [-Dtheme=Green] [-Dcolor=Pink]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterWaveStart {

	@Test
	public void run() throws Exception {
		// begins behind the package check, which refuses this package name
		WaterWaveEngine engine = BitmapHolder.engineBehindCheck(System.getProperty("theme", "Blue"), System.getProperty("color", "Blue"));
		BitmapHolder holder = new BitmapHolder(1080, 1920);

		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, holder.format, 1080, 1920);
		engine.onVisibilityChanged(true);
		engine.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] {3, 0, 9.8f}).build());

		// about a second of frames, a finger down for the first half
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 700, 0));
		for (int frame = 0; frame < 60; frame++) {
			if (frame == 30) engine.onTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 540, 700, 0));
			Canvas canvas = holder.lockCanvas();
			engine.drawFrame(canvas);
			holder.unlockCanvasAndPost(canvas);
		}

		engine.onVisibilityChanged(false);
		engine.onDestroy();

		File file = new File("target/frame.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			holder.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(file.getAbsolutePath());
	}

}
