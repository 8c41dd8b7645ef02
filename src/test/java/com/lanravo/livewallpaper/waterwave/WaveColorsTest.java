/*
 * Checks the name-to-ARGB mapping held in WaveColors's static fields, including that a name not
 * accepted for a role falls back to Blue.
 */
package com.lanravo.livewallpaper.waterwave;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WaveColorsTest {

	private static final int BLUE_BACKGROUND = 0xff44a9da;
	private static final int BLUE_WAVE = 0xff5bbff0;

	@Test
	public void namesMapToArgbAndUnknownNamesAreBlue() {
		WaveColors.setBackgroundColor("Green");
		WaveColors.setWaveColor("Green");
		assertEquals(0xff62b35b, WaveColors.backgroundColor);
		assertEquals(0xff7cc576, WaveColors.waveColor);
		// Teal has no mapping, so both fields fall back to the Blue colours.
		WaveColors.setBackgroundColor("Teal");
		WaveColors.setWaveColor("Teal");
		assertEquals(BLUE_BACKGROUND, WaveColors.backgroundColor);
		assertEquals(BLUE_WAVE, WaveColors.waveColor);
	}

	@Test
	public void blackIsOnlyForWavesAndWhiteOnlyForTheBackground() {
		// Black is refused as a background and White as a wave colour; each refused name gives the
		// Blue value.
		WaveColors.setBackgroundColor("Black");
		WaveColors.setWaveColor("Black");
		assertEquals(BLUE_BACKGROUND, WaveColors.backgroundColor);
		assertEquals(0xff000000, WaveColors.waveColor);
		WaveColors.setBackgroundColor("White");
		WaveColors.setWaveColor("White");
		assertEquals(0xffffffff, WaveColors.backgroundColor);
		assertEquals(BLUE_WAVE, WaveColors.waveColor);
	}

}
