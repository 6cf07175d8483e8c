/*
 * Drives the song list that MusicActivity builds from the disc XML named by its Source extra: row
 * contents, taps that start PlayerActivity, the missing-asset and offline cases, play-all and
 * next/previous. Players come from PlayerActivityTest.startPlayer, so ShadowMediaPlayer supplies
 * each song's length. After a player closes, each test calls pause().resume() on the list and then
 * expects the following song's intent, or none.
 */
package com.app.biblemusic;

import static com.app.biblemusic.PlayerActivityTest.startPlayer;
import static com.app.biblemusic.PlayerActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.datasource.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {
	/** Opens the song list as the launcher does and waits for its parser thread. */
	static ActivityController<MusicActivity> songList(String source) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicActivity.class).putExtra("Source", source);
		ActivityController<MusicActivity> controller = Robolectric.buildActivity(MusicActivity.class, intent).setup();
		MusicActivity list = controller.get();
		ListView rows = list.findViewById(R.id.listview);
		// The adapter appears once parsing is done, while a missing asset finishes the list
		// instead; either ends the wait, which otherwise fails after about ten seconds.
		waitFor(() -> rows.getAdapter() != null || list.isFinishing());
		return controller;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String startedSong(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// getNextStartedActivity removes the intent it returns, so each call sees the next start,
		// and null means nothing was started.
		return intent == null ? null : ((Music) intent.getSerializableExtra("Music")).Title;
	}

	@Test
	public void showsTheNumberedSongsOrFinishesWithoutAsset() throws Exception {
		MusicActivity list = songList("disc1.xml").get();
		View page = list.getWindow().getDecorView();
		assertEquals("Songs", text(page, R.id.header));
		assertEquals("Disc 1", text(page, R.id.disc_title));
		ListView rows = list.findViewById(R.id.listview);
		assertEquals(3, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(1, null, rows);
		// The number column counts from 1: position 1 shows 2.
		assertEquals("2", text(row, R.id.no));
		assertEquals("Song Two", text(row, R.id.title));

		list = songList("missing.xml").get();
		// A missing asset closes the list and toasts the file name.
		assertTrue(list.isFinishing());
		assertEquals("missing.xml", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowTapPlaysTheSongOnlyOnline() throws Exception {
		MusicActivity list = songList("disc1.xml").get();
		ListView rows = list.findViewById(R.id.listview);
		shadowOf(rows).performItemClick(1);
		assertEquals("Song Two", startedSong(list));
		// Besides the row itself, a child with the plain id 2 in the third row starts that row's
		// song.
		rows.getAdapter().getView(2, null, rows).findViewById(2).performClick();
		assertEquals("Song Three", startedSong(list));

		PlayerActivityTest.offline();
		shadowOf(rows).performItemClick(0);
		// The offline toast is read only after the main looper has run its pending work.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Check Your Internet Connection!", ShadowToast.getTextOfLatestToast());
		assertNull(startedSong(list));
	}

	@Test
	public void playAllGoesOnAtEachSongsEndAndStopsAfterTheLast() throws Exception {
		ActivityController<MusicActivity> controller = songList("disc1.xml");
		MusicActivity list = controller.get();
		list.findViewById(R.id.play_all_btn).performClick();
		for (String title : new String[] {"Song One", "Song Two", "Song Three"}) {
			// Peeking leaves the intent queued for startedSong, while this copy starts the player.
			Intent song = shadowOf(list).peekNextStartedActivity();
			assertEquals(title, startedSong(list));
			Activity player = startPlayer(song, 1000);
			// Advancing the clock by the song's 1000 ms lets the shadow player complete, and the
			// player then finishes itself.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			assertTrue(player.isFinishing());
			controller.pause().resume();
		}
		// After the third song nothing more starts and play-all is switched off.
		assertNull(startedSong(list));
		assertFalse(MusicActivity.PLAY_ALL_SONG_ENABLED);
	}

	@Test
	public void nextAndPreviousStartTheNeighbour() throws Exception {
		ActivityController<MusicActivity> controller = songList("disc1.xml");
		MusicActivity list = controller.get();
		shadowOf((ListView) list.findViewById(R.id.listview)).performItemClick(0);
		Intent first = shadowOf(list).getNextStartedActivity();

		// Previous on the first song starts nothing.
		startPlayer(first, 1000).findViewById(R.id.btnPrevious).performClick();
		controller.pause().resume();
		assertNull(startedSong(list));

		// The reused intent still carries song one, so Next must start Song Two.
		startPlayer(first, 1000).findViewById(R.id.btnNext).performClick();
		controller.pause().resume();
		Intent second = shadowOf(list).peekNextStartedActivity();
		assertEquals("Song Two", startedSong(list));

		// Previous from the second song goes back to Song One.
		startPlayer(second, 1000).findViewById(R.id.btnPrevious).performClick();
		controller.pause().resume();
		assertEquals("Song One", startedSong(list));
	}
}
