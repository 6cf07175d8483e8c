/*
 * Checks the boundaries of Utilities: 3599999 ms still shows 59:59 without an hour, a nonpositive
 * total gives 0 percent, and the bar-to-time conversion survives a product beyond the int range.
 */
package com.app.biblemusic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilitiesTest {
	private final Utilities utils = new Utilities();

	@Test
	public void timerShowsHoursOnlyFromOneHour() {
		assertEquals("0:00", utils.milliSecondsToTimer(0));
		assertEquals("1:05", utils.milliSecondsToTimer(65000));
		assertEquals("59:59", utils.milliSecondsToTimer(3599999));
		assertEquals("1:02:05", utils.milliSecondsToTimer(3725000));
	}

	@Test
	public void progressMapsBothWays() {
		assertEquals(25, utils.getProgressPercentage(45000, 180000));
		assertEquals(0, utils.getProgressPercentage(0, -1));
		assertEquals(30000000, utils.progressToTimer(100, 30000000));
	}
}
