/*
 * Drives the render thread directly on a bitmap-backed holder, with only a surface size given to
 * the engine, and checks that it draws repeatedly while its running flag is set and ends once the
 * flag is cleared.
 */
package com.lanravo.livewallpaper.waterwave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderThreadTest {

	@Test(timeout = 20000)
	public void drawsFramesBackToBackWhileRunning() throws Exception {
		WaterWaveEngine engine = BitmapHolder.engineBehindCheck("Red", "Blue");
		BitmapHolder holder = new BitmapHolder(480, 800);
		engine.onSurfaceChanged(holder, holder.format, 480, 800);
		RenderThread thread = new RenderThread(engine, holder, RuntimeEnvironment.getApplication());
		thread.running = true;
		thread.start();
		while (holder.frames < 3) Thread.sleep(1);
		thread.running = false;
		thread.join();
		assertFalse(thread.isAlive());
		assertEquals(0xffd3272e, holder.bitmap.getPixel(240, 100));
	}

}
