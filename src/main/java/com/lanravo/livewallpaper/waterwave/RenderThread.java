/*
 * Repeatedly locks the surface's canvas, has the engine draw one frame into it and posts it, for
 * as long as the running flag stays true. The engine sets running before start() and clears it to
 * stop the loop. Drawing holds the holder's monitor, which the engine also takes while rebuilding
 * its waves.
 */
package com.lanravo.livewallpaper.waterwave;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class RenderThread extends Thread {

	final WaterWaveEngine engine;

	/**
	 * The engine's thread writes this flag and this loop reads it on every pass, so volatile lets
	 * a cleared flag end the loop.
	 */
	public volatile boolean running;

	private long startTime;
	private int frameCount = 0;
	private SurfaceHolder holder;
	private Context context;

	public RenderThread(WaterWaveEngine engine,
			SurfaceHolder holder, Context context) {
		this.engine = engine;
		this.holder = holder;
		this.context = context;
		this.startTime = System.currentTimeMillis();
	}

	public void run() {
		while (running) {
			if (holder.getSurface().isValid()) {
				Canvas canvas = null;
				try {

					canvas = holder.lockCanvas(null);
					synchronized (holder) {
						engine.drawFrame(canvas);
					}

				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					// Only a canvas that was actually locked is posted, and any error from posting
					// is ignored.
					if (canvas != null) {
						try {
							holder.unlockCanvasAndPost(canvas);

						} catch (Exception ex) {
						}
					}
				}
			}
		}
	}

}
