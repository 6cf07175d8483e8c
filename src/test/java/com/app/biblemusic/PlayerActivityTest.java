/*
 * Exercises PlayerActivity against Robolectric's ShadowMediaPlayer, whose per-URL media info gives
 * each song its length, and against a local HttpServer for downloads. The static helpers
 * startPlayer, song, waitFor and offline are shared with MusicActivityTest. The tests cover
 * playback controls and the seek bar, failing sources and no network, downloads into the disc
 * folder with success, HTTP failure and cancel, sharing the installed APK, and the store search.
 */
package com.app.biblemusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.datasource.Music;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
	/**
	 * Nothing listens on this address; ShadowMediaPlayer only matches it against the media info a
	 * test registers.
	 */
	static final String URL = "http://localhost:8000/disc1/song1.mp3";

	/** Registers the intent's song with the host's media player, then starts the player with it. */
	static Activity startPlayer(Intent intent, int duration) {
		Music music = (Music) intent.getSerializableExtra("Music");
		// Each URL needs registered media info before the shadow player accepts it; the second
		// argument is a zero preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.URL), new ShadowMediaPlayer.MediaInfo(duration, 0));
		Activity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		// Idling runs the callbacks the player queued, so callers get it after its start-up work
		// has run.
		shadowOf(Looper.getMainLooper()).idle();
		return player;
	}

	/** The player's intent as MusicActivity makes it. */
	static Intent song(String title, String url) {
		Music music = new Music();
		music.Title = title;
		music.URL = url;
		return new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("Music", music);
	}

	static Activity startPlayer(String title, String url, int duration) {
		return startPlayer(song(title, url), duration);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Real sleeps let worker threads progress while idle runs what they posted to the main
		// thread, for at most 1000 rounds of 10 ms.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static void offline() {
		Context context = RuntimeEnvironment.getApplication();
		// A null active network makes the app treat the device as offline.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void playsAndControlsTheSong() {
		Activity player = startPlayer("Song One", URL, 180000);
		MediaPlayer mp = ReflectionHelpers.getField(player, "mp");
		// A further 100 ms of clock lets playback start.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		assertTrue(mp.isPlaying());
		assertEquals("Song One", ((TextView) player.findViewById(R.id.songTitle)).getText().toString());
		// 180000 ms goes through milliSecondsToTimer as 3:00, and the button shows pause while
		// playing.
		assertEquals("3:00", ((TextView) player.findViewById(R.id.songTotalDurationLabel)).getText().toString());
		ImageButton play = player.findViewById(R.id.btnPlay);
		assertEquals(R.drawable.button_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

		play.performClick();
		assertFalse(mp.isPlaying());
		assertEquals(R.drawable.button_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		assertTrue(mp.isPlaying());

		// The song is at its start, so stepping back clamps to 0 instead of going negative.
		player.findViewById(R.id.btnBackward).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, mp.getCurrentPosition());
		player.findViewById(R.id.btnForward).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Forward steps by 5000 ms.
		assertEquals(5000, mp.getCurrentPosition());
		mp.seekTo(178000);
		shadowOf(Looper.getMainLooper()).idle();
		// 178000 plus 5000 would pass the end, so the position stops at the 180000 ms duration.
		player.findViewById(R.id.btnForward).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(180000, mp.getCurrentPosition());

		SeekBar bar = player.findViewById(R.id.songProgressBar);
		bar.setProgress(50);
		((PlayerActivity) player).onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(90000, mp.getCurrentPosition());
	}

	@Test
	public void offlineOrBadSourceToasts() {
		String bad = "http://localhost:8000/bad.mp3";
		// addException makes setting this source throw, which the player reports with a toast.
		ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new java.io.IOException("bad source"));
		Activity player = startPlayer("Song One", bad, 1000);
		assertEquals("Failed to Play Music.Try Again", ShadowToast.getTextOfLatestToast());

		String failing = "http://localhost:8000/failing.mp3";
		// A negative preparation delay keeps this song from preparing, so only the error injected
		// below ends the wait.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(failing), new ShadowMediaPlayer.MediaInfo(1000, -1));
		player = Robolectric.buildActivity(PlayerActivity.class, song("Song One", failing)).setup().get();
		shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "mp")).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The error hides the progress layout and adds a second toast to the earlier one.
		assertEquals(View.GONE, player.findViewById(R.id.progressLayout).getVisibility());
		assertEquals(2, ShadowToast.shownToastCount());

		// With no network the player toasts and closes before playing.
		offline();
		player = startPlayer("Song One", URL, 1000);
		assertEquals("No Internet Connection Found!", ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}

	@Test
	public void downloadsIntoTheDiscFolder() throws Exception {
		byte[] song = "song bytes".getBytes();
		// Port 0 lets the system choose a free port, read back below for the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A thread pool keeps the ten-second slow response from holding up other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/song.mp3", exchange -> {
			exchange.sendResponseHeaders(200, song.length);
			exchange.getResponseBody().write(song);
			exchange.close();
		});
		server.createContext("/slow.mp3", exchange -> {
			// Length 0 sends a chunked body of unknown size, so the client cannot know the file's
			// length in advance.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream body = exchange.getResponseBody()) {
				for (int i = 0; i < 1000; i++) { // goes on for ten seconds while the client reads
					body.write(song);
					body.flush();
					Thread.sleep(10);
				}
			} catch (Exception e) {
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The Folder preference picks the target folder, JW-Music/Disc1 under external storage.
		RuntimeEnvironment.getApplication().getSharedPreferences("JW", Context.MODE_PRIVATE).edit().putString("Folder", "Disc1").commit();
		File folder = new File(Environment.getExternalStorageDirectory(), "JW-Music/Disc1");
		try {
			// AsyncTasks run on the calling thread, so the download has finished once the looper
			// is idled.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			Activity player = startPlayer("Song One", base + "/song.mp3", 1000);
			player.findViewById(R.id.download_btn).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The file is named Song_ plus the title's hashCode plus .mp3.
			assertArrayEquals(song, Files.readAllBytes(new File(folder, "Song_" + "Song One".hashCode() + ".mp3").toPath()));
			assertEquals("Downloaded Successfully!", ShadowToast.getTextOfLatestToast());

			// No context serves /missing.mp3, so the server answers 404 and the download fails.
			player = startPlayer("Missing", base + "/missing.mp3", 1000);
			player.findViewById(R.id.download_btn).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Download Failed.Try Again.", ShadowToast.getTextOfLatestToast());

			ExecutorService worker = Executors.newSingleThreadExecutor();
			// A real worker thread lets the slow download run while the test reaches its dialog.
			ShadowPausedAsyncTask.overrideExecutor(worker);
			player = startPlayer("Slow", base + "/slow.mp3", 1000);
			player.findViewById(R.id.download_btn).performClick();
			File partial = new File(folder, "Song_" + "Slow".hashCode() + ".mp3");
			// Waits until the first bytes are on disk, so the cancel hits a file already begun.
			waitFor(() -> partial.length() > 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
			// Cancelling deletes the partial file.
			assertFalse(partial.exists());
			assertEquals("Download Canceled", ShadowToast.getTextOfLatestToast());
			worker.shutdown();
			// The worker must come back from the cancelled task within five seconds.
			assertTrue(worker.awaitTermination(5, TimeUnit.SECONDS));
		} finally {
			// Stops the server even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void sharesTheApk() throws Exception {
		Activity player = startPlayer("Song One", URL, 1000);
		player.findViewById(R.id.share_btn).performClick();
		// The chooser appears only after the APK is copied, so the test polls for it.
		waitFor(() -> shadowOf(player).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(player).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		File copy = new File(Environment.getExternalStorageDirectory(), "JW-Music.apk");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared stream is the copied file, which must match the installed APK's length.
		assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(new File(player.getPackageCodePath()).length(), copy.length());
	}

	@Test
	public void moreOpensTheStoreSearch() {
		Activity player = startPlayer("Song One", URL, 1000);
		player.findViewById(R.id.more_btn).performClick();
		// Building MoreAppsActivity with the intent the button started runs its onCreate.
		Activity more = Robolectric.buildActivity(MoreAppsActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
		Intent search = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		// app_name resolves to JW-Music here.
		assertEquals("market://search?q=JW-Music", search.getDataString());
		assertTrue(more.isFinishing());
	}
}
