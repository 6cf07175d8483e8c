/*
 * Stateless conversions between milliseconds, timer text and the seek bar value.
 */
package com.app.biblemusic;

/**
 * Time helpers for the player's labels and seek bar, whose range is 0 to 100.
 */
public class Utilities {
	/**
	 * 65000 gives "1:05"; from one hour on the hours lead, 3725000 gives "1:02:05".
	 */
	public String milliSecondsToTimer(long milliseconds) {
		long hours = milliseconds / 3600000;
		long minutes = milliseconds % 3600000 / 60000;
		long seconds = milliseconds % 60000 / 1000;
		// Minutes are padded only after hours: 65000 gives "1" here, 3725000 gives "1:02".
		String timer = hours > 0 ? hours + ":" + String.format("%02d", minutes) : "" + minutes;
		return timer + ":" + String.format("%02d", seconds);
	}

	/**
	 * The whole percent played; 0 while the total is not known.
	 */
	public int getProgressPercentage(long currentDuration, long totalDuration) {
		// Multiplying before dividing keeps the whole percent exact: 45000 of 180000 gives 25.
		return totalDuration > 0 ? (int) (currentDuration * 100 / totalDuration) : 0;
	}

	/**
	 * The position in milliseconds for a bar value from 0 to 100.
	 */
	public int progressToTimer(int progress, int totalDuration) {
		// The long cast avoids int overflow: 100 × 30000000 is 3e9, past the int range, and still
		// yields 30000000.
		return (int) ((long) progress * totalDuration / 100);
	}
}
