package com.lanravo.livewallpaper.waterwave;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * Per-bubble state. initBubbles sets the bitmap, its size and the points.
 */
public class Bubble {

	public Bitmap bitmap;
	public int width = 0;
	public int height = 0;
	public PointF position;
	public PointF velocity;
	public Paint paint = new Paint();

}
