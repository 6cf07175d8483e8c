/*
 * Starts the activity the manifest names as launcher, so the test fails if another activity takes
 * that role, and reads the real discs.xml asset, which it expects to hold Disc 1 and Disc 2.
 */
package com.app.biblemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher and goes through the disc list. */
@RunWith(RobolectricTestRunner.class)
public class DiscActivityTest {
	@Test
	public void launcherListsTheDiscsAndOpensOne() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(DiscActivity.class.getName(), launch.getComponent().getClassName());
		ListActivity discs = Robolectric.buildActivity(DiscActivity.class, launch).setup().get();
		ListAdapter adapter = discs.getListAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals("Disc 1", adapter.getItem(0));
		assertEquals("Disc 2", adapter.getItem(1));

		// Set to true first, so the false read after the tap shows the click cleared it.
		MusicActivity.PLAY_ALL_SONG_ENABLED = true;
		// Row 1 is the second disc; its Dir must land in the JW preferences as Folder and its
		// Source must ride on the MusicActivity intent.
		shadowOf(discs.getListView()).performItemClick(1);
		assertFalse(MusicActivity.PLAY_ALL_SONG_ENABLED);
		assertEquals("Disc2", app.getSharedPreferences("JW", Context.MODE_PRIVATE).getString("Folder", null));
		// Returns the intent the tap started without running MusicActivity.
		Intent songs = shadowOf(discs).getNextStartedActivity();
		assertEquals(MusicActivity.class.getName(), songs.getComponent().getClassName());
		assertEquals("disc2.xml", songs.getStringExtra("Source"));
	}
}
