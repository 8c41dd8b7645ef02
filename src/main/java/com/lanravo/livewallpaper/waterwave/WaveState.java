/*
 * Holds one wave's animation state, which the engine changes every frame: a smoothed offset, the
 * path rebuilt from it, its paint, and the surface point pulled toward a touch.
 */
package com.lanravo.livewallpaper.waterwave;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

public class WaveState {

	public int height = 0;
	public int width = 0;
	/**
	 * Offset in degrees. At 30 degrees on a 1080-wide screen, sin gives 0.5, times 540 is 270, so
	 * the left edge sits 270 above the surface point and the right edge 270 below.
	 */
	public float offset = 0;
	public float angle = 0;
	public float stiffness = 0.06f;
	public float tiltFactor = 6f;
	public Paint paint = new Paint();
	public Path path = new Path();
	public PointF center = new PointF(0, 0);
	public PointF baseline = new PointF(0, 0);
	public PointF surfacePoint = new PointF(0, 0);
	public PointF scratch1 = new PointF(0, 0);
	public PointF scratch2 = new PointF(0, 0);

}
