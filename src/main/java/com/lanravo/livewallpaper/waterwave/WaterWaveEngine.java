package com.lanravo.livewallpaper.waterwave;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Shader;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

/**
 * Wallpaper engine: reads settings, tracks tilt and touch, and keeps the waves and bubbles that
 * RenderThread draws through drawFrame.
 */
class WaterWaveEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener, SensorEventListener {

	// wallpaper instance
	final WaterWave wallpaper;
	
	// sensor manager
	private SensorManager sensorManager;

	// render thread for drawing graphics
	private RenderThread renderThread;

	// app preferences
	private SharedPreferences prefs;

	// visible state
	private boolean visible = false;

	// water level
	private int waterLevel = 0;

	// movement enabled state (default true)
	private boolean movementEnabled = true;
	
	// touch enabled state (default true)
	private boolean touchEnabled = true;
	
	// element enabled state (default true)
	private boolean elementsEnabled = true;

	// gradient enabled state (default false)
	private boolean gradientEnabled = false;
	
	// antialiasing enabled state (default false)
	private boolean smoothEnabled = false;
	// gradient
	private LinearGradient gradient;

	// touch coordinates
	private float touchX = -1;
	/**
	 * Both at -1 means no finger is down. pullWaveToTouch tests for exactly this pair.
	 */
	private float touchY = -1;
	
	// screen dimensions and orientation
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Display rotation 0-3. It picks the accelerometer axis in onSensorChanged.
	 */
	private int orientation = 0;

	// tilt sensor events
	private PointF tilt = new PointF(0, 0);

	// wave rendering objects
	private WaveState[] waves;

	// elements
	private Bubble[] bubbles;
	
	// surface holder
	private SurfaceHolder holder = null;

	public WaterWaveEngine(WaterWave wallpaper) {
		// Engine is an inner class of WallpaperService, so the outer wallpaper instance must be
		// passed explicitly.
		wallpaper.super();
		this.wallpaper = wallpaper;

		// set screen size
		Display display = ((WindowManager) wallpaper.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Display size is only a starting value. onSurfaceChanged replaces it with the real
		// surface size.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// get preferences
		prefs = wallpaper.getSharedPreferences("settings", Context.MODE_PRIVATE);

		// Later settings changes are picked up only when the running package name equals this
		// literal.
		if (wallpaper.getPackageName().equals("co" + "m." + "x" + "llu" + "sio" + "n." + "liv" + "ewa" + "llp" + "aper." + "water" + "wave")) {
			prefs.registerOnSharedPreferenceChangeListener(this);
		}

		// set preferences
		onSharedPreferenceChanged(prefs, "");
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String str) {
		// stop rendering thread
		stopRenderThread();

		// Unless the package name's hash equals this fixed value, no setting is read and the
		// thread stopped above stays stopped.
		if (wallpaper.getPackageName().hashCode() != -186276919) return;

		// get preferences
		waterLevel = (screenHeight / 2) + (screenHeight / 4) * Integer.valueOf(prefs.getString("position", "0"));
		movementEnabled = prefs.getBoolean("movement", true);
		gradientEnabled = prefs.getBoolean("gradient", false);
		smoothEnabled = prefs.getBoolean("smooth", false);
		// holder is null until onSurfaceCreated, so the first call from the constructor skips
		// this. onSurfaceCreated applies the same rule.
		if (holder != null) {
			if (gradientEnabled && smoothEnabled)
				holder.setFormat(PixelFormat.RGBA_8888);	
			else
				holder.setFormat(PixelFormat.RGB_565);
		}
		touchEnabled = prefs.getBoolean("touch", true);
		elementsEnabled = prefs.getBoolean("element", true);
		// The colors must be set before initWaves, which reads them.
		WaveColors.setBackgroundColor(prefs.getString("theme", "Blue"));
		WaveColors.setWaveColor(prefs.getString("color", "Blue"));

		// Locks the same holder the render thread locks around drawFrame, so the arrays are not
		// swapped during a frame.
		synchronized (getSurfaceHolder()) {
			try {
				// recreate objects to reflect new background and wave colors
				initWaves();
				updateWaveLayout();
				
				// init bubbles
				if (elementsEnabled) {
					// initBubbles must run first because resetBubbles walks the new array. With
					// elements off, drawFrame skips bubbles entirely.
					initBubbles();
					resetBubbles();
				}
				
			} catch (Exception ex) {
			}
		}

		// re-enable rendering thread
		if (("https://play.google.com/store/apps/details?id=com." + "xllu" + "sion" +
				".liv" + 
				"ewal" +
				"lpaper." +
				"waterwave").substring(46).equals(wallpaper.getPackageName())) {
			// Restarts drawing only while shown and only if the package name equals the tail of
			// this string from index 46.
			if (visible) startRenderThread();
		}
	}

	@Override
	public void onCreate(SurfaceHolder holder) {
		super.onCreate(holder);

		// register sensor listener for tilt
		sensorManager = (SensorManager) wallpaper.getSystemService(Context.SENSOR_SERVICE);
		// Listens to every accelerometer. onVisibilityChanged registers again each time the
		// wallpaper is shown.
		for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER)) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}

		// enable touch events
		setTouchEventsEnabled(true);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// stop thread
		stopRenderThread();

		// collect garbage
		collectGarbage();

		// remove sensor listener
		sensorManager.unregisterListener(this);

		// remove preference listener
		prefs.unregisterOnSharedPreferenceChangeListener(this);

	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		// Stored so a settings change restarts drawing only while visible.
		this.visible = visible;
		if (visible) {
			// register sensor listener for tilt
			sensorManager = (SensorManager) wallpaper.getSystemService(Context.SENSOR_SERVICE);
			for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER)) {
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}

			// start rendering thread
			startRenderThread();
		} else {
			// remove sensor listener
			sensorManager.unregisterListener(this);

			// stop thread
			stopRenderThread();

		}
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.onSurfaceChanged(holder, format, width, height);

		// waterLevel depends on height, so it is recomputed below. Height 1920 with position "1"
		// gives 960 + 480 = 1440. A non-integer position throws NumberFormatException.
		screenWidth = width;
		screenHeight = height;

		// get orientation
		this.orientation = ((WindowManager) wallpaper.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();

		// get waterlevel
		waterLevel = (screenHeight / 2) + (screenHeight / 4) * Integer.valueOf(prefs.getString("position", "0"));

		// update values
		updateWaveLayout();
		
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder);
		
		// set surface holder
		this.holder = holder;
		
		// set surface holder format to allow alpha values in background
		if (gradientEnabled && smoothEnabled)
			holder.setFormat(PixelFormat.RGBA_8888);	
		else
			holder.setFormat(PixelFormat.RGB_565);
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		super.onSurfaceDestroyed(holder);

		// stopRenderThread clears the flag and interrupts, but it does not wait for the loop to
		// exit.
		stopRenderThread();
	}
	
	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
			int xPixelOffset, int yPixelOffset) {
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		// DOWN sets the pull point and pushes nearby bubbles. MOVE only updates the point. Any
		// other action, such as up or cancel, releases it to -1.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			touchX = event.getX();
			touchY = event.getY();
			
			try {
				// bubbles stays null if elements were never enabled. The resulting exception is
				// caught here.
				disturbBubbles(event.getX(), event.getY());
			} catch (Exception ex) {
			}
			
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			touchX = event.getX();
			touchY = event.getY();

		} else {

			touchX = -1;
			touchY = -1;

		}
		super.onTouchEvent(event);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// get g pull direction
		if (orientation == 0) {
			// Rotations 1 and 3 swap the axes, and the signs turn the device's axes into the
			// screen's. The waves only use tilt.x.
			this.tilt.x = event.values[0];
			this.tilt.y = event.values[1];
			
		} else if (orientation == 1) {
			this.tilt.x = -event.values[1];
			this.tilt.y = event.values[0];
		
		} else if (orientation == 2) {
			this.tilt.x = -event.values[0];
			this.tilt.y = -event.values[1];
		
		} else if (orientation == 3) {
			this.tilt.x = event.values[1];
			this.tilt.y = -event.values[0];
		}
	}

	@Override
	public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
		return super.onCommand(action, x, y, z, extras, resultRequested);
	}

	public void drawFrame(Canvas canvas) {
		// waves is null until settings load once. Until then nothing is drawn.
		if (waves != null) {
			// clear screen and fill with background color
			canvas.drawColor(WaveColors.backgroundColor);

			// draw animation
			drawWaves(canvas);
			
			// draw elements
			if (elementsEnabled) {
				drawBubbles(canvas);
			}

		}
	}

	private void collectGarbage() {
		// request garbage collection
		System.gc();
	}

	private void startRenderThread() {
		// The null check prevents a second thread. stopRenderThread clears the field so a later
		// start creates a new one.
		if (renderThread == null) {
			renderThread = new RenderThread(this, getSurfaceHolder(), wallpaper.getApplicationContext());
			renderThread.running = true;
			renderThread.start();
		}
	}

	private void stopRenderThread() {
		if (renderThread != null) {
			// The loop reads this flag only between frames.
			renderThread.running = false;
			RenderThread thread = renderThread;
			renderThread = null;
			thread.interrupt();
		}
	}

	private void initWaves() {
		// init wave state objects to configure and contain all wave related
		// values
		waves = new WaveState[3];
		// Index 0 is the back wave and 2 the front, drawn last. Stiffness runs 0.12, 0.09, 0.06
		// and tiltFactor runs 4, 5, 6.
		for (int i = 0; i < 3; i++) {
			// create wavestate object
			waves[i] = new WaveState();

			// take the wave color and lighten it for each wave
			int color = WaveColors.waveColor;
			// The arithmetic shift gives -1 for alpha 0xff, and <<24 below restores 0xff.
			int colorAlpha = (color >> 24);
			int colorRed = (color >> 16) & 0xFF;
			int colorGreen = (color >> 8) & 0xFF;
			int colorBlue = (color) & 0xFF;
			// Back waves are lighter by 32, 16, 0 per channel. For 0xff5bbff0 with i=0, the result
			// is 0xff7bdfff, with blue clamped from 272.
			colorRed += (2 - i) * 16;
			colorGreen += (2 - i) * 16;
			colorBlue += (2 - i) * 16;
			// The clamp keeps a channel from spilling into its neighbour's bits.
			if (colorRed >= 255) colorRed = 255;
			if (colorGreen >= 255) colorGreen = 255;
			if (colorBlue >= 255) colorBlue = 255;
			color = (colorAlpha << 24) | (colorRed << 16) | (colorGreen << 8) | colorBlue;

			// set wave color
			waves[i].paint.setColor(color);

			// set anti-aliasing
			waves[i].paint.setAntiAlias(true);
			waves[i].paint.setDither(true);
			waves[i].paint.setStyle(Paint.Style.FILL);

			// set stiffness (fast most background <-> slow most front)
			waves[i].stiffness = 0.12f - 0.03f * i;

			// set how reactive on tilt (subtle most background <-> reactive most
			// front)
			waves[i].tiltFactor = 6.f - 1.f * (2 - i);

		}
		
		// set gradient on the front wave
		if (gradientEnabled) {
			// The gradient spans 0..screenHeight and is shifted to waterLevel in updateWaveLayout.
			// That method uses gradient under the same flag, so it must run after this.
			gradient = new LinearGradient(0, 0, 0, screenHeight, WaveColors.waveColor, WaveColors.backgroundColor, Shader.TileMode.CLAMP);
			waves[2].paint.setShader(gradient);
		}

	}

	private void updateWaveLayout() {
		// update wave objects
		for (WaveState wave : waves) {
			wave.center.x = wave.width / 2;
			wave.center.y = wave.height / 2;
			wave.baseline.x = screenWidth / 2;
			wave.baseline.y = waterLevel;
			// The surface point is reset to the water level. Touch pulling moves it from here.
			wave.surfacePoint.x = screenWidth / 2;
			wave.surfacePoint.y = waterLevel;
		}
		
		// update gradient shader origin
		if (gradientEnabled) {
			Matrix m = new Matrix();
			m.setTranslate(0, waterLevel);
			gradient.setLocalMatrix(m);
		}
	}

	private void drawWaves(Canvas canvas) {
		for (WaveState wave : waves) {
			// Each wave is advanced once per frame, before it is drawn.
			advanceWave(wave);
			drawWave(canvas, wave);
		}
	}

	/**
	 * angle grows 1.6 degrees per frame, giving ±1.6 of sway. offset moves a stiffness fraction
	 * toward tiltFactor*tilt.x. From 0 with tilt.x 2, factor 6 and stiffness 0.06, it becomes
	 * 0.72. offset is in degrees. At width 1080, 30 degrees lifts the left edge 270 px and drops
	 * the right 270 px.
	 */
	private void advanceWave(WaveState wave) {
		float accelFactor = 0;
		if (movementEnabled) {
			// perpetually increase angle
			wave.angle += 1.6;

			// advance accelFactor using the perpetually increasing angle
			accelFactor = (float) Math.sin(Math.toRadians(wave.angle)) * 1.6f;
		}

		// add (tiltFactor * tilt sensor) to accelFactor and reduce using
		// stiffness and velocity
		wave.offset = accelFactor + (wave.tiltFactor * tilt.x - wave.offset) * wave.stiffness + wave.offset;

		// scale the sine (-1..1) of the offset angle by half the screen width
		float sineOffset = (float) (Math.sin(Math.toRadians(wave.offset)) * screenWidth / 2);

		// create modifier values for left quadTo
		float waveOffsetLeft = wave.surfacePoint.y - sineOffset;
		
		// create modifier values for right quadTo
		float waveOffsetRight = wave.surfacePoint.y + sineOffset;

		// clear path
		wave.path.reset();

		// set initial path position to waterlevel
		wave.path.moveTo(0, waveOffsetLeft);

		// quad from 0 to middle using waveOffsetLeft as Y
		wave.path.quadTo(screenWidth * 0.25f, waveOffsetLeft, wave.surfacePoint.x, wave.surfacePoint.y);

		// quad from middle to screen width, using waveOffsetRight
		wave.path.quadTo(screenWidth * 0.75f, waveOffsetRight, screenWidth, waveOffsetRight);

		// then draw line to bottom right > bottom left > start and close path
		wave.path.lineTo(screenWidth, screenHeight);
		wave.path.lineTo(0, screenHeight);
		wave.path.close();
		
		// on touch?
		if (touchEnabled) {
			// This changes surfacePoint after the path is built, so the change appears next frame.
			pullWaveToTouch(wave);
		}
	}

	private void pullWaveToTouch(WaveState wave) {
		if (touchX == -1 && touchY == -1) {
			// Closes 10% of the remaining gap per frame, so 100 px becomes 90. With touch off, the
			// point stays where it is.
			wave.surfacePoint.y += (waterLevel - wave.surfacePoint.y) * 0.1f;
		
		} else {
			// rise/fall wave else to where finger last touched
			wave.surfacePoint.y += (touchY - wave.surfacePoint.y) * 0.1f;
		
		}
	}

	private void drawWave(Canvas canvas, WaveState wave) {
		// draw path
		canvas.drawPath(wave.path, wave.paint);
	}
	
	/**
	 * 24 bubbles. The first two are full size and the rest are 0.4-1.0 scale, with alpha 150-249.
	 */
	private void initBubbles() {
		// create bubble objects
		bubbles = new Bubble[24];
		
		// create bubbles
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = true;
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap source = BitmapFactory.decodeResource(wallpaper.getResources(), R.drawable.bubble, options);
		for (int i = 0; i < 24; i++) {

			// get random scale and bitmap
			double scale = Math.random() * 0.6 + 0.4;
			if (i < 2) scale = 1f;
			Bubble bubble = new Bubble();
			bubble.bitmap = Bitmap.createScaledBitmap(source, (int) (source.getWidth() * scale), (int) (source.getHeight() * scale), true);
			bubble.width = bubble.bitmap.getWidth();
			bubble.height = bubble.bitmap.getHeight();
			bubble.position = new PointF(0, 0);
			bubble.velocity = new PointF(0, 0);
			
			// set random alpha value
			bubble.paint.setAlpha((int) (Math.random() * 100 + 150));
			
			// set bitmap options
			bubble.paint.setDither(true);
			bubble.paint.setFilterBitmap(true);

			// add new element
			bubbles[i] = bubble;

		}

		// source is not recycled: the full-size bubbles draw it, as createScaledBitmap hands it back
	}

	private void resetBubbles() {
		// reset all bubbles
		for (Bubble bubble : bubbles) {
			// set velocity
			bubble.velocity.x = (float) (Math.random() * 0.4 - 0.2);
			// Rises 2-6 px per frame with ±0.2 drift. It starts 32 px below the bottom so it
			// enters from off screen.
			bubble.velocity.y = (float) -(Math.random() * 4 + 2);
			
			// set position
			bubble.position.x = (float) (Math.random() * screenWidth);
			bubble.position.y = screenHeight + 32;
		}
	}
	
	private void drawBubbles(Canvas canvas) {
		// animate and draw all bubbles
		for (Bubble bubble : bubbles) {
			
			// continue animation
			advanceBubble(bubble);
			
			// draw bubble
			drawBubble(canvas, bubble);
			
		}
	}
	
	private void advanceBubble(Bubble bubble) {
		// apply random velocity
		bubble.velocity.x += Math.random() * 0.2 - 0.1;
		// Upward speed grows 0.01 px per frame, every frame.
		bubble.velocity.y += -0.01;
		
		// set position
		bubble.position.x += bubble.velocity.x;
		bubble.position.y += bubble.velocity.y;
		
		// hidden and must reset?
		respawnBubbleIfAboveTop(bubble);
	}
	
	/**
	 * Bubbles within width+200 px of the touch are pushed away, harder when closer. Width 40 with
	 * the touch 40 px to the right subtracts 0.02*200 = 4 from velocity.x.
	 */
	private void disturbBubbles(float x, float y) {
		// touch disturbance on bubbles
		for (Bubble bubble : bubbles) {
			float offsetX = x - bubble.position.x;
			float offsetY = y - bubble.position.y;
			double distance = Math.sqrt(offsetX * offsetX + offsetY * offsetY);
			float maxDistance = bubble.width + 200;
			if (distance < maxDistance) {
				double direction = Math.atan2(offsetY, offsetX);
				double dx = (bubble.position.x + Math.cos(direction) * maxDistance - x) * 0.02f;
				double dy = (bubble.position.y + Math.sin(direction) * maxDistance - y) * 0.01f;
				if (dy >= 1.) dy = 1f;
				// Only the vertical push is clamped: at most 1 upward and 0.1 downward.
				if (dy <= -0.1) dy = -0.1f;
				
				bubble.velocity.x -= dx;
				bubble.velocity.y -= dy;
			}
		}
	}
	
	private void respawnBubbleIfAboveTop(Bubble bubble) {
		// must reset bubble?
		if (bubble.position.y + 32 < 0) {
			// set velocity
			bubble.velocity.x = (float) (Math.random() * 0.4 - 0.2);
			bubble.velocity.y = (float) -(Math.random() * 4 + 2);
			
			// set position
			bubble.position.x = (float) (Math.random() * screenWidth);
			bubble.position.y = screenHeight + 32;
		}
	}
	
	private void drawBubble(Canvas canvas, Bubble bubble) {
		// draw bubble bitmap
		canvas.drawBitmap(bubble.bitmap, bubble.position.x, bubble.position.y, bubble.paint);
	}
	
}
