/*
 * Checks the time format, the 0 to 1000 seek bar mapping in both directions, and the shuffle and
 * restore order of applyPlaylistOrder.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The time, seek bar and queue order rules the player and the service rest on. */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {
	@Test
	public void timesAreMinutesAndSecondsOrHoursFromOneHourOn() {
		// 999 ms floors to 0 seconds; 3 599 999 ms is 3599 s, the last value shown as minutes.
		assertEquals("0:00", BitmapUtils.milliSecondsToTimer(999));
		assertEquals("1:05", BitmapUtils.milliSecondsToTimer(65000));
		assertEquals("59:59", BitmapUtils.milliSecondsToTimer(3599999));
		assertEquals("1:00:00", BitmapUtils.milliSecondsToTimer(3600000));
		// 7 384 000 ms is 7384 s: 2 h, 3 min, 4 s.
		assertEquals("2:03:04", BitmapUtils.milliSecondsToTimer(7384000));
	}

	@Test
	public void seekBarValueIsOutOfAThousandBothWays() {
		assertEquals(250, BitmapUtils.getProgressPercentage(1000, 4000));
		assertEquals(1000, BitmapUtils.getProgressPercentage(4000, 4000));
		// A zero duration returns 0 instead of dividing.
		assertEquals(0, BitmapUtils.getProgressPercentage(1000, 0));
		assertEquals(1000, BitmapUtils.progressToTimer(250, 4000));
		// a three-hour song: progress times duration is beyond an int
		assertEquals(5400000, BitmapUtils.progressToTimer(500, 10800000));
		// 5 400 000 × 1000 also passes the int range and relies on the long arithmetic.
		assertEquals(500, BitmapUtils.getProgressPercentage(5400000, 10800000));
	}

	@Test
	public void shuffleOrderFollowsTheIndexesAndRestoreUndoesIt() {
		ArrayList<Song> songs = new ArrayList<Song>();
		for (String title : new String[]{"A", "B", "C", "D"}) {
			Song song = new Song();
			song.title = title;
			songs.add(song);
		}
		ArrayList<Song> original = new ArrayList<Song>(songs);
		// Shuffle sets songs[i] = old[indexes[i]], giving C, A, D, B; restore sets
		// songs[indexes[i]] = old[i], putting C back at 2, A at 0, D at 3 and B at 1.
		ArrayList<Integer> indexes = new ArrayList<Integer>(Arrays.asList(2, 0, 3, 1));
		BitmapUtils.applyPlaylistOrder(songs, indexes, false);
		assertEquals(Arrays.asList(original.get(2), original.get(0), original.get(3), original.get(1)), songs);
		BitmapUtils.applyPlaylistOrder(songs, indexes, true);
		assertEquals(original, songs);
	}
}
