/*
 * Runs the engine on a 480×800 bitmap holder with a shadow accelerometer: before each test a Blue
 * scene is built past the package check and taken through create, surface-created and
 * surface-changed; tests then flip private flags by reflection and draw single frames on the test
 * thread, checking pixels, wave and bubble state, surface format and the lifecycle of listeners
 * and the render thread.
 */
package com.lanravo.livewallpaper.waterwave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterWaveEngineTest {

	/**
	 * What WaveColors gives for "Blue" as background and as wave colour.
	 */
	private static final int BLUE_BACKGROUND = 0xff44a9da;
	private static final int BLUE_WAVE = 0xff5bbff0;

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	private final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private final BitmapHolder holder = new BitmapHolder(480, 800);
	private WaterWaveEngine engine;

	@Before
	public void setUp() {
		shadowOf(sensors).addSensor(accelerometer);
		engine = BitmapHolder.engineBehindCheck("Blue", "Blue");
		// System order: onSurfaceCreated sets holder.format, which is then passed to
		// onSurfaceChanged.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, holder.format, 480, 800);
	}

	@After
	public void tearDown() {
		// Stops drawing and unregisters listeners so no render thread outlives the test.
		engine.onDestroy();
	}

	private WaveState frontWave() {
		// Index 2 is the front wave, the one painted in the plain wave colour.
		return ReflectionHelpers.<WaveState[]>getField(engine, "waves")[2];
	}

	private Bubble[] bubbles() {
		return ReflectionHelpers.getField(engine, "bubbles");
	}

	private RenderThread renderThread() {
		return ReflectionHelpers.getField(engine, "renderThread");
	}

	private Bitmap drawFrame() {
		engine.drawFrame(holder.lockCanvas());
		return holder.bitmap;
	}

	private void touch(int action, float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void settingsChangeStopsDrawingAndOwnPackageNeverRestartsIt() {
		engine.onVisibilityChanged(true);
		assertNotNull(renderThread());
		// Blue is set first so the last check shows the stored Red theme was not applied.
		WaveColors.setBackgroundColor("Blue");
		prefs.edit().putString("theme", "Red").commit();
		engine.onSharedPreferenceChanged(prefs, "theme");
		assertNull(renderThread());
		assertEquals(BLUE_BACKGROUND, WaveColors.backgroundColor);
	}

	@Test
	public void frameShowsBackgroundFrontWaveAndBubbles() {
		// Still waves give fixed pixels: (400,100) is above the water, (400,700) inside the front
		// wave, (124,120) on the bubble moved to (100,100).
		ReflectionHelpers.setField(engine, "movementEnabled", false);
		bubbles()[0].position.set(100, 100);
		Bitmap frame = drawFrame();
		assertEquals(BLUE_BACKGROUND, frame.getPixel(400, 100));
		assertEquals(BLUE_WAVE, frame.getPixel(400, 700));
		assertNotEquals(BLUE_BACKGROUND, frame.getPixel(124, 120));
	}

	@Test
	public void backWavesAreLighterAndClamped() {
		WaveState[] waves = ReflectionHelpers.getField(engine, "waves");
		// Each back layer adds 0x10 per channel to 0x5bbff0, clamped at 0xff: 0xf0+0x10 becomes
		// 0xff for waves[1], and waves[0] adds 0x20.
		assertEquals(0xff7bdfff, waves[0].paint.getColor());
		assertEquals(0xff6bcfff, waves[1].paint.getColor());
		assertEquals(BLUE_WAVE, waves[2].paint.getColor());
	}

	@Test
	public void wavesSwayOnlyWhileMovementIsOn() {
		drawFrame();
		// One frame with movement on: sin(1.6°)×1.6, about 0.0447.
		assertEquals(Math.sin(Math.toRadians(1.6)) * 1.6, frontWave().offset, 1e-5);
		ReflectionHelpers.setField(engine, "movementEnabled", false);
		float offset = frontWave().offset;
		drawFrame();
		// With movement off the offset only decays, by 0.94 per frame.
		assertEquals(offset * 0.94f, frontWave().offset, 1e-6);
	}

	@Test
	public void tiltPushesWavesAlongTheAxisThatTheRotationPicks() {
		ReflectionHelpers.setField(engine, "movementEnabled", false);
		// Readings x=2, y=5 at rotation 0: one frame sets the offset to 6×2×0.06 = 0.72, so x
		// drives it.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {2, 5, 0}).build());
		drawFrame();
		assertEquals(6 * 2 * 0.06f, frontWave().offset, 1e-5);

		// At rotation 1 the stored tilt x is the negated y reading, -5.
		shadowOf(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(1);
		engine.onSurfaceChanged(holder, holder.format, 800, 480);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {2, 5, 0}).build());
		assertEquals(-5, ReflectionHelpers.<PointF>getField(engine, "tilt").x, 0);
	}

	@Test
	public void touchPullsWaveSurfaceAndReleaseEasesItBack() {
		touch(MotionEvent.ACTION_DOWN, 240, 200);
		drawFrame();
		// A press at y=200 pulls the surface point to 380 in one frame; after release the next
		// frame eases it only 2 pixels back, to 382.
		assertEquals(380, frontWave().surfacePoint.y, 1e-3);
		touch(MotionEvent.ACTION_UP, 240, 200);
		drawFrame();
		assertEquals(382, frontWave().surfacePoint.y, 1e-3);

		// With touch off a press leaves the point unmoved.
		ReflectionHelpers.setField(engine, "touchEnabled", false);
		touch(MotionEvent.ACTION_DOWN, 240, 200);
		drawFrame();
		assertEquals(382, frontWave().surfacePoint.y, 1e-3);
	}

	@Test
	public void gradientFadesFrontWaveToBackgroundFromWaterLevelDown() {
		ReflectionHelpers.setField(engine, "movementEnabled", false);
		ReflectionHelpers.setField(engine, "gradientEnabled", true);
		WaveColors.setBackgroundColor("White");
		WaveColors.setWaveColor("Black");
		ReflectionHelpers.callInstanceMethod(engine, "initWaves");
		ReflectionHelpers.callInstanceMethod(engine, "updateWaveLayout");
		Bitmap frame = drawFrame();
		// Just below the water level the front wave is nearly pure black.
		assertTrue(Color.red(frame.getPixel(240, 402)) < 4);
		// the gradient spans the screen height, so half way to white at the bottom
		assertEquals(127, Color.red(frame.getPixel(240, 799)), 4);
	}

	@Test
	public void frameWithBubblesDrawsAndMovesEveryBubble() {
		float[] before = new float[24];
		// One frame must move each of the first 24 bubbles up, to a smaller y.
		for (int i = 0; i < 24; i++) before[i] = bubbles()[i].position.y;
		drawFrame();
		for (int i = 0; i < 24; i++) assertTrue(bubbles()[i].position.y < before[i]);
	}

	@Test
	public void bubbleAboveTheTopComesBackFromBelow() {
		bubbles()[0].position.set(100, -40);
		drawFrame();
		// From y=-40 the bubble wraps to 832, past the 800-pixel bottom.
		assertEquals(832, bubbles()[0].position.y, 0);
	}

	@Test
	public void touchPushesOnlyNearBubblesAway() {
		Bubble near = bubbles()[0];
		near.position.set(200, 400);
		near.velocity.set(0, 0);
		float farVelocity = bubbles()[1].velocity.x;
		touch(MotionEvent.ACTION_DOWN, 240, 400);
		// Set at once by the press, before any frame: -(200 + 248 - 240) × 0.02 = -4.16; bubble 1
		// keeps its velocity.
		assertEquals(-(200 + 248 - 240) * 0.02f, near.velocity.x, 1e-4);
		assertEquals(farVelocity, bubbles()[1].velocity.x, 0);
	}

	@Test
	public void surfaceFormatFollowsGradientAndSmooth() {
		// RGBA_8888 only appears with both gradient and smooth on; gradient alone keeps RGB_565.
		assertEquals(PixelFormat.RGB_565, holder.format);
		ReflectionHelpers.setField(engine, "gradientEnabled", true);
		engine.onSurfaceCreated(holder);
		assertEquals(PixelFormat.RGB_565, holder.format);
		ReflectionHelpers.setField(engine, "smoothEnabled", true);
		engine.onSurfaceCreated(holder);
		assertEquals(PixelFormat.RGBA_8888, holder.format);
	}

	@Test
	public void surfaceChangeSetsWaterLevelFromPosition() {
		prefs.edit().putString("position", "1").commit();
		engine.onSurfaceChanged(holder, holder.format, 1080, 1920);
		// Position 1 on 1080×1920 puts x at the centre, 540, and y three quarters down, 1440;
		// position -1 gives one quarter down, 480.
		assertEquals(540, frontWave().surfacePoint.x, 0);
		assertEquals(1440, frontWave().surfacePoint.y, 0);
		prefs.edit().putString("position", "-1").commit();
		engine.onSurfaceChanged(holder, holder.format, 1080, 1920);
		assertEquals(480, frontWave().surfacePoint.y, 0);
	}

	@Test
	public void visibilityStartsAndStopsDrawingAndTilt() {
		// While hidden no accelerometer listener exists; showing starts a live render thread and
		// registers one, and hiding clears the field, stops that thread and unregisters.
		engine.onVisibilityChanged(false);
		assertFalse(shadowOf(sensors).hasListener(engine));
		engine.onVisibilityChanged(true);
		RenderThread thread = renderThread();
		assertTrue(thread.running && thread.isAlive());
		assertTrue(shadowOf(sensors).hasListener(engine));
		engine.onVisibilityChanged(false);
		assertNull(renderThread());
		assertFalse(thread.running);
		assertFalse(shadowOf(sensors).hasListener(engine));
	}

	@Test
	public void destroyStopsDrawingAndRemovesListeners() {
		engine.onVisibilityChanged(true);
		RenderThread thread = renderThread();
		engine.onDestroy();
		assertNull(renderThread());
		assertFalse(thread.running);
		assertFalse(shadowOf(sensors).hasListener(engine));
	}

}
