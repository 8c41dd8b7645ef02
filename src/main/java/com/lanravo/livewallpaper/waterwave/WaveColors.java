/*
 * Maps a theme name to an opaque ARGB color, kept in two static fields. The engine reads these
 * fields when it builds the waves and when it clears each frame. Names must match exactly, case
 * included. Any other name, "Blue" among them, falls to the last branch. A null name throws, since
 * equals is called on it.
 */
package com.lanravo.livewallpaper.waterwave;

public class WaveColors {
	
	// background colors
	public static int backgroundColor = 0;
	
	// wave colors
	public static int waveColor = 0;
	
	/**
	 * Sets the color that drawFrame fills the screen with. "White" is offered here but not for
	 * waves.
	 */
	public static void setBackgroundColor(String color) {
		if (color.equals("Green")) {
			backgroundColor = 0xff62b35b;
		} else if (color.equals("Pink")) {
			backgroundColor = 0xffe484af;
		} else if (color.equals("Red")) {
			backgroundColor = 0xffd3272e;
		} else if (color.equals("Orange")) {
			backgroundColor = 0xffdf994e;
		} else if (color.equals("White")) {
			backgroundColor = 0xffffffff;
		} else if (color.equals("Purple")) {
			backgroundColor = 0xff552579;
		} else if (color.equals("Yellow")) {
			backgroundColor = 0xffcfc400;
		} else if (color.equals("Brown")) {
			backgroundColor = 0xff8c6239;
		} else if (color.equals("Gray")) {
			backgroundColor = 0xff959595;
		} else {
			backgroundColor = 0xff44a9da; // Blue
		}
	}
	
	/**
	 * Sets the base wave color. initWaves lightens it for each back wave, and the gradient on the
	 * front wave fades from it to the background color. "Black" is offered only here.
	 */
	public static void setWaveColor(String color) {
		if (color.equals("Green")) {
			waveColor = 0xff7cc576;
		} else if (color.equals("Pink")) {
			waveColor = 0xfff49ac2;
		} else if (color.equals("Red")) {
			waveColor = 0xfff23a41;
		} else if (color.equals("Orange")) {
			waveColor = 0xfffbaf5d;
		} else if (color.equals("Black")) {
			waveColor = 0xff000000;
		} else if (color.equals("Purple")) {
			waveColor = 0xff662d91;
		} else if (color.equals("Yellow")) {
			waveColor = 0xffe2d600;
		} else if (color.equals("Brown")) {
			waveColor = 0xffa67c52;
		} else if (color.equals("Gray")) {
			waveColor = 0xffa1a1a1;
		} else {
			waveColor = 0xff5bbff0; // Blue
		}
	}

}
