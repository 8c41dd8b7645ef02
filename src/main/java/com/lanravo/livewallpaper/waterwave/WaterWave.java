package com.lanravo.livewallpaper.waterwave;

import android.service.wallpaper.WallpaperService;

/**
 * The wallpaper service that the system starts from the manifest. Each engine draws the waves.
 */
public class WaterWave extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new WaterWaveEngine(this);
	}

}
