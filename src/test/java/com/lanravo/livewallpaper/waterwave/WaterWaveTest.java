/*
 * Checks the wiring a device relies on and what happens without the test-only setup: the
 * manifest's wallpaper service must require BIND_WALLPAPER and resolve to WaterWave, and an engine
 * created the plain way leaves the stored Red theme unapplied and draws nothing.
 */
package com.lanravo.livewallpaper.waterwave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WaterWaveTest {

	@Test
	public void systemStartsEngineAndPackageCheckRefusesSettings() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.getPackageName());
		// Finds this package's service for the wallpaper action with its metadata, which
		// WallpaperInfo needs to read the wallpaper description.
		ResolveInfo service = context.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA).get(0);
		assertEquals(Manifest.permission.BIND_WALLPAPER, service.serviceInfo.permission);
		assertEquals(WaterWave.class.getName(), new WallpaperInfo(context, service).getServiceName());

		// Blue is set first so an applied Red theme would show.
		WaveColors.setBackgroundColor("Blue");
		context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("theme", "Red").commit();
		WallpaperService.Engine engine = Robolectric.setupService(WaterWave.class).onCreateEngine();
		assertTrue(engine instanceof WaterWaveEngine);
		assertEquals(0xff44a9da, WaveColors.backgroundColor);
		Bitmap frame = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		((WaterWaveEngine) engine).drawFrame(new Canvas(frame));
		// Pixel 0 is fully transparent: drawFrame left the canvas untouched.
		assertEquals(0, frame.getPixel(24, 24));
	}

}
