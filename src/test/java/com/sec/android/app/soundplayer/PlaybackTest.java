/*
 * Exercises the playback screen end to end under Robolectric. It opens stored, unknown, streamed
 * and unpreparable files and drives play/pause, seek bar drag and D-pad keys, and FF/REW holds and
 * taps. It also fires error callbacks, rotates the screen and presses back. The helpers store the
 * song with an 8x6 red album art, register its duration with the decoder through Device.decodes,
 * and open it with a VIEW intent. They then drain the album-art worker's looper and the main
 * looper before asserting. Durations come from Device.DURATION, which is shown as 03:00.
 */
package com.sec.android.app.soundplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/**
	 * Path relative to external storage, used both for the store row and for the file URI.
	 */
	private static final String SONG = "Music/song.mp3";
	/**
	 * Album id shared by the store row and the album art file albumthumbs/3.png.
	 */
	private static final int ALBUM = 3;

	@Test
	public void opensStoredFileFromFileUri() throws Exception {
		assertPlaysStoredSong(open(songUri(Device.DURATION)));
	}

	@Test
	public void opensStoredFileFromContentUri() throws Exception {
		Uri uri = storeSong();
		Device.decodes(uri, Device.DURATION);
		assertPlaysStoredSong(open(uri));
	}

	@Test
	public void opensUnknownFileByItsNameWithDefaultArt() throws Exception {
		Device.installMediaStore();
		// An unstored file: the title falls back to the file name, artist and album are empty, and
		// the default art is shown.
		Uri uri = Uri.fromFile(Device.audioFile("Download/memo.mp3"));
		Device.decodes(uri, 65000);
		SoundPlayer a = open(uri);
		assertEquals(State.STARTED, shadowOf(a.mMediaPlayer).getState());
		assertEquals("memo.mp3", Device.text(a, R.id.title));
		assertEquals("", Device.text(a, R.id.artist));
		assertEquals("", Device.text(a, R.id.album));
		// 65000 ms is 65 s, shown as 01:05.
		assertEquals("01:05", Device.text(a, R.id.MusicPlayerMediaDuration));
		assertTrue(art(a).sameAs(defaultArt(a)));
		assertEquals(R.drawable.music_play_control_pause_btn_selector, playImage(a));
	}

	@Test
	public void opensHttpStreamWithoutDurationInLiveMode() {
		Device.installMediaStore();
		Uri uri = Uri.parse("http://radio.example.com/live");
		// A duration of -1 puts the player in live mode: duration hidden, seek bar and skip
		// buttons disabled, and the full URI used as the title.
		ShadowMediaPlayer.MediaInfo live = new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0);
		live.duration = -1;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Device.context(), uri), live);
		SoundPlayer a = open(uri);
		assertEquals(State.STARTED, shadowOf(a.mMediaPlayer).getState());
		assertFalse(a.preparingDialog.isShowing());
		assertEquals(uri.toString(), Device.text(a, R.id.title));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.MusicPlayerMediaDuration).getVisibility());
		assertFalse(a.findViewById(R.id.MusicPlayerProgressBar).isEnabled());
		assertFalse(a.findViewById(R.id.ImageButtonFF).isEnabled());
		assertFalse(a.findViewById(R.id.ImageButtonREW).isEnabled());
		assertTrue(art(a).sameAs(defaultArt(a)));
		assertEquals(R.drawable.music_play_control_pause_btn_selector, playImage(a));

		// In live mode the play button stops the stream instead of pausing it.
		a.findViewById(R.id.ImageButtonPlay).performClick();
		assertEquals(State.STOPPED, shadowOf(a.mMediaPlayer).getState());
	}

	@Test
	public void playButtonPausesAndResumesAndTheTrackEndsAndRewinds() throws Exception {
		SoundPlayer a = openSong(100000);
		SeekBar bar = a.findViewById(R.id.MusicPlayerProgressBar);
		View play = a.findViewById(R.id.ImageButtonPlay);
		// After 2700 ms of a 100000 ms track the clock shows 00:02 while the 0..100 bar reads 3,
		// so the bar does not truncate the way the time text does.
		Device.idleFor(2700);
		assertEquals("00:02", Device.text(a, R.id.MusicPlayerPlayedTime));
		assertEquals(3, bar.getProgress());

		play.performClick();
		int paused = Device.position(a);
		assertEquals(State.PAUSED, shadowOf(a.mMediaPlayer).getState());
		assertEquals(R.drawable.music_play_control_play_btn_selector, playImage(a));
		// While paused, neither the position nor the time text moves over 5 s.
		Device.idleFor(5000);
		assertEquals(paused, Device.position(a));
		assertEquals("00:02", Device.text(a, R.id.MusicPlayerPlayedTime));

		play.performClick();
		assertEquals(State.STARTED, shadowOf(a.mMediaPlayer).getState());
		// Resuming continues from the paused position, allowing under 100 ms of drift.
		assertTrue("resumes where it paused", Device.position(a) >= paused && Device.position(a) < paused + 100);
		assertEquals(R.drawable.music_play_control_pause_btn_selector, playImage(a));
		// Runs 100 ms past the remaining length: completed, bar full, and 100 s shown as 01:40.
		Device.idleFor(100000 - paused + 100);
		assertEquals(State.PLAYBACK_COMPLETED, shadowOf(a.mMediaPlayer).getState());
		assertEquals(100, bar.getProgress());
		assertEquals("01:40", Device.text(a, R.id.MusicPlayerPlayedTime));

		// 300 ms after completion the player rewinds to 0 and shows the play icon again.
		Device.idleFor(300);
		assertEquals(0, Device.position(a));
		assertEquals(0, bar.getProgress());
		assertEquals("00:00", Device.text(a, R.id.MusicPlayerPlayedTime));
		assertEquals(R.drawable.music_play_control_play_btn_selector, playImage(a));
	}

	@Test
	public void draggingTheProgressBarSeeks() throws Exception {
		SoundPlayer a = openSong(Device.DURATION);
		SeekBar bar = a.findViewById(R.id.MusicPlayerProgressBar);
		// Touch x values lie inside the bar's padded track, so a quarter and a half of width map
		// to 25% and 50% of the track.
		int left = bar.getPaddingLeft();
		int width = bar.getWidth() - left - bar.getPaddingRight();
		float y = bar.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(bar, MotionEvent.ACTION_DOWN, down, down, left + width / 4f, y);
		touch(bar, MotionEvent.ACTION_MOVE, down, down + 50, left + width / 2f, y);
		touch(bar, MotionEvent.ACTION_UP, down, down + 100, left + width / 2f, y);
		Device.idle();
		// 50% of Device.DURATION (03:00, 180000 ms) is 90000 ms, shown as 01:30.
		assertEquals(50, bar.getProgress());
		assertEquals(90000, Device.position(a));
		assertEquals("01:30", Device.text(a, R.id.MusicPlayerPlayedTime));
	}

	@Test
	public void dpadOnTheProgressBarStepsAndHoldingSkipsFurther() throws Exception {
		SoundPlayer a = openSong(Device.DURATION);
		SeekBar bar = a.findViewById(R.id.MusicPlayerProgressBar);
		// The song starts playing on open, so this click pauses it and the positions below move
		// only through key handling.
		a.findViewById(R.id.ImageButtonPlay).performClick();

		key(bar, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 0);
		Device.idle();
		// The first press moves the bar by one key increment, converted to ms as one hundredth of
		// the duration per unit.
		int stepped = Device.position(a);
		assertEquals(Device.DURATION / 100 * bar.getKeyProgressIncrement(), stepped);
		// Holding the key then skips by growing steps every 300 ms: +1000 ms, then +2000 ms, for
		// +3000 ms in total.
		Device.idleFor(300);
		assertEquals(stepped + 1000, Device.position(a));
		Device.idleFor(300);
		int held = stepped + 3000;
		assertEquals(held, Device.position(a));
		key(bar, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT, 0);
		// After release the position stays put.
		Device.idleFor(600);
		assertEquals(held, Device.position(a));

		key(bar, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0);
		Device.idle();
		int back = Device.position(a);
		assertTrue(back < held);
		Device.idleFor(300);
		// A new hold starts over at a 1 s step rather than continuing the earlier growth.
		assertEquals("a new hold starts again at 1 s", back - 1000, Device.position(a));
		key(bar, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT, 0);
	}

	@Test
	public void holdingFfSkipsByGrowingStepsAndShortRewTapRestarts() throws Exception {
		SoundPlayer a = openSong(Device.DURATION);
		View ff = a.findViewById(R.id.ImageButtonFF);
		View rew = a.findViewById(R.id.ImageButtonREW);
		a.findViewById(R.id.ImageButtonPlay).performClick();

		// FF hold steps double every 300 ms: +1000, +2000, +4000 ms, giving totals of 1000, 3000
		// and 7000.
		int start = Device.position(a);
		long down = SystemClock.uptimeMillis();
		touch(ff, MotionEvent.ACTION_DOWN, down, down, 1, 1);
		Device.idleFor(300);
		assertEquals(start + 1000, Device.position(a));
		Device.idleFor(300);
		assertEquals(start + 3000, Device.position(a));
		Device.idleFor(300);
		assertEquals(start + 7000, Device.position(a));
		// The progress panel is visible while skipping.
		assertEquals(View.VISIBLE, a.mViewProgressBar.getVisibility());
		touch(ff, MotionEvent.ACTION_UP, down, SystemClock.uptimeMillis(), 1, 1);
		// After release no further skipping happens.
		Device.idleFor(900);
		assertEquals(start + 7000, Device.position(a));

		down = SystemClock.uptimeMillis();
		// REW holds grow the same way: -1000 ms, then -2000 ms by release, ending 3000 ms back at
		// start+4000.
		touch(rew, MotionEvent.ACTION_DOWN, down, down, 1, 1);
		Device.idleFor(300);
		assertEquals(start + 6000, Device.position(a));
		Device.idleFor(300);
		touch(rew, MotionEvent.ACTION_UP, down, SystemClock.uptimeMillis(), 1, 1);
		assertEquals(start + 4000, Device.position(a));

		down = SystemClock.uptimeMillis();
		// A 100 ms tap on REW at or past start+4000 ms restarts the track at 0.
		touch(rew, MotionEvent.ACTION_DOWN, down, down, 1, 1);
		touch(rew, MotionEvent.ACTION_UP, down, down + 100, 1, 1);
		Device.idle();
		assertEquals(0, Device.position(a));
	}

	@Test
	public void skipsStopAtTheTracksEnds() throws Exception {
		SoundPlayer a = openSong(Device.DURATION);
		View ff = a.findViewById(R.id.ImageButtonFF);
		View rew = a.findViewById(R.id.ImageButtonREW);
		a.findViewById(R.id.ImageButtonPlay).performClick();

		// Near the end, a +1000 ms FF step is clamped to the duration instead of overshooting.
		a.mMediaPlayer.seekTo(Device.DURATION - 500);
		Device.idle();
		long down = SystemClock.uptimeMillis();
		touch(ff, MotionEvent.ACTION_DOWN, down, down, 1, 1);
		Device.idleFor(300);
		touch(ff, MotionEvent.ACTION_UP, down, SystemClock.uptimeMillis(), 1, 1);
		assertEquals(Device.DURATION, Device.position(a));

		// Near the start, a REW step is clamped to 0.
		a.mMediaPlayer.seekTo(500);
		Device.idle();
		down = SystemClock.uptimeMillis();
		touch(rew, MotionEvent.ACTION_DOWN, down, down, 1, 1);
		Device.idleFor(300);
		touch(rew, MotionEvent.ACTION_UP, down, SystemClock.uptimeMillis(), 1, 1);
		assertEquals(0, Device.position(a));

		// At 2500 ms a short REW tap leaves the position unchanged, so the restart seen earlier
		// needs a later position.
		a.mMediaPlayer.seekTo(2500);
		Device.idle();
		down = SystemClock.uptimeMillis();
		touch(rew, MotionEvent.ACTION_DOWN, down, down, 1, 1);
		touch(rew, MotionEvent.ACTION_UP, down, down + 100, 1, 1);
		Device.idle();
		assertEquals("a tap within 3 s does not restart", 2500, Device.position(a));
	}

	@Test
	public void unpreparableFileFailsWithZeroLengthTrack() throws Exception {
		Device.installMediaStore();
		// No media info is registered for this file, so preparing it fails.
		Uri uri = Uri.fromFile(Device.audioFile("Music/broken.mp3"));
		SoundPlayer a = open(uri);
		assertEquals(a.getString(R.string.playback_failed), ShadowToast.getTextOfLatestToast());
		assertEquals("00:00", Device.text(a, R.id.MusicPlayerMediaDuration));
		assertFalse(a.findViewById(R.id.MusicPlayerProgressBar).isEnabled());
		assertEquals(R.drawable.music_play_control_play_btn_selector, playImage(a));
		assertFalse(a.mMediaPlayer.isPlaying());
	}

	@Test
	public void errorCallbacksShowTheirMessageAndGiveAFreshPlayer() throws Exception {
		SoundPlayer a = openSong(Device.DURATION);
		// Each error code is paired with the message at the same index.
		int[] codes = { -4, -10, MediaPlayer.MEDIA_ERROR_UNKNOWN };
		int[] messages = { R.string.IDS_MF_POP_UNSUPPORTED_FILE_TYPE, R.string.IDS_MP_POP_INCORRECTDATA,
				R.string.playback_failed };
		for (int i = 0; i < codes.length; i++) {
			MediaPlayer failed = a.mMediaPlayer;
			assertTrue(failed.isPlaying());
			shadowOf(failed).invokeErrorListener(codes[i], 0);
			Device.idle();
			assertEquals(a.getString(messages[i]), ShadowToast.getTextOfLatestToast());
			// After each error the activity holds a different MediaPlayer in IDLE state and shows
			// the play icon.
			assertNotSame(failed, a.mMediaPlayer);
			assertEquals(State.IDLE, shadowOf(a.mMediaPlayer).getState());
			assertEquals(R.drawable.music_play_control_play_btn_selector, playImage(a));

			// Pressing play on the fresh player starts it again, so the next iteration begins from
			// a playing player.
			a.findViewById(R.id.ImageButtonPlay).performClick();
			Device.idle();
		}
		assertTrue(a.mMediaPlayer.isPlaying());
	}

	@Test
	public void rotationKeepsTrackPositionArtAndPanel() throws Exception {
		// Starts the controller directly so the same controller can apply the configuration change
		// below.
		ActivityController<SoundPlayer> controller = Device.start(Device.view(songUri(Device.DURATION), "audio/mpeg"));
		SoundPlayer a = controller.get();
		artworkDone(a);
		Device.idleFor(1500);
		MediaPlayer player = a.mMediaPlayer;
		Bitmap artwork = art(a);
		assertEquals(View.VISIBLE, a.mViewProgressBar.getVisibility());

		Configuration landscape = new Configuration(a.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The activity instance, MediaPlayer and art bitmap must all survive the change unchanged.
		controller.configurationChange(landscape);

		assertSame(artwork, art(a));
		assertSame(a, controller.get());
		assertSame(player, a.mMediaPlayer);
		assertTrue(player.isPlaying());
		assertEquals("Song", Device.text(a, R.id.title));
		// 1500 ms of play shows as 00:01; another 1000 ms after rotating shows 00:02, so the clock
		// keeps running across the change.
		assertEquals("00:01", Device.text(a, R.id.MusicPlayerPlayedTime));
		assertEquals("03:00", Device.text(a, R.id.MusicPlayerMediaDuration));
		assertEquals(View.VISIBLE, a.findViewById(R.id.MusicPlayerProgressBarRelativeLayout).getVisibility());
		assertEquals(R.drawable.music_play_control_pause_btn_selector, playImage(a));
		Device.idleFor(1000);
		assertEquals("00:02", Device.text(a, R.id.MusicPlayerPlayedTime));
	}

	@Test
	public void backStopsPlayback() throws Exception {
		SoundPlayer a = openSong(Device.DURATION);
		MediaPlayer player = a.mMediaPlayer;
		Device.idleFor(1000);
		// Back key down alone stops the player and switches to the play icon; the activity
		// finishes on key up.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(State.STOPPED, shadowOf(player).getState());
		assertEquals(R.drawable.music_play_control_play_btn_selector, playImage(a));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	/**
	 * Expects the metadata from storeSong's row, 03:00 for Device.DURATION, and its 8x6 red art
	 * with a red centre pixel.
	 */
	private static void assertPlaysStoredSong(SoundPlayer a) {
		assertEquals(State.STARTED, shadowOf(a.mMediaPlayer).getState());
		assertEquals("Song", Device.text(a, R.id.title));
		assertEquals("Artist", Device.text(a, R.id.artist));
		assertEquals("Album", Device.text(a, R.id.album));
		assertEquals("03:00", Device.text(a, R.id.MusicPlayerMediaDuration));
		Bitmap art = art(a);
		assertEquals(8, art.getWidth());
		assertEquals(6, art.getHeight());
		assertEquals(Color.RED, art.getPixel(4, 3));
		assertEquals(R.drawable.music_play_control_pause_btn_selector, playImage(a));
	}

	/** Puts SONG and its album's art in the store and returns its content URI. */
	private static Uri storeSong() throws IOException {
		Device.installMediaStore();
		Uri uri = Device.addToStore(Device.audioFile(SONG), "Song", "Artist", "Album", ALBUM);
		Bitmap art = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		art.eraseColor(Color.RED);
		// The art is written as a PNG under albumthumbs, then an albumart row links the album id
		// to that path so the player can find it. PNG is lossless, so the quality argument has no
		// effect.
		File png = new File(Environment.getExternalStorageDirectory(), "albumthumbs/" + ALBUM + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			art.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ContentValues values = new ContentValues();
		values.put("album_id", ALBUM);
		values.put("_data", png.getPath());
		Device.context().getContentResolver().insert(Uri.parse("content://media/external/audio/albumart"), values);
		return uri;
	}

	/** SONG's file URI; the decoder knows the content URI too, which the app switches to for its menu. */
	private static Uri songUri(int durationMs) throws IOException {
		// Registers the duration for both the content URI and the file URI, so whichever one the
		// player prepares is known to the decoder.
		Device.decodes(storeSong(), durationMs);
		Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), SONG));
		Device.decodes(uri, durationMs);
		return uri;
	}

	private static SoundPlayer openSong(int durationMs) throws IOException {
		return open(songUri(durationMs));
	}

	/**
	 * Opens the URI with a VIEW intent typed audio/mpeg and waits for the album art before
	 * returning.
	 */
	private static SoundPlayer open(Uri uri) {
		SoundPlayer a = Device.start(Device.view(uri, "audio/mpeg")).get();
		artworkDone(a);
		return a;
	}

	/**
	 * Drains the album-art worker's looper first, then the main looper, so anything the worker
	 * queued on the main thread has also run before assertions.
	 */
	private static void artworkDone(SoundPlayer a) {
		shadowOf(a.mAlbumArtWorker.getLooper()).idle();
		Device.idle();
	}

	/**
	 * The casts require the album image to hold an ImageView with a BitmapDrawable; anything else
	 * throws ClassCastException.
	 */
	private static Bitmap art(SoundPlayer a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.ImageViewAlbumImage)).getDrawable()).getBitmap();
	}

	/**
	 * Decodes the bundled default thumbnail so tests can compare it with Bitmap.sameAs.
	 */
	private static Bitmap defaultArt(SoundPlayer a) {
		return BitmapFactory.decodeStream(a.getResources().openRawResource(R.drawable.music_player_thumb_00));
	}

	/**
	 * Resource id of the image the play button currently shows; the pause icon means playing and
	 * the play icon means paused or stopped.
	 */
	private static int playImage(SoundPlayer a) {
		return Device.imageOf(a, R.id.ImageButtonPlay);
	}

	/**
	 * Events of one gesture share downTime; each event is recycled after dispatch.
	 */
	private static void touch(View v, int action, long downTime, long eventTime, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
		v.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Down and event time are both the current uptime; the repeat count is passed as given, and
	 * every caller passes 0.
	 */
	private static void key(View v, int action, int code, int repeat) {
		long now = SystemClock.uptimeMillis();
		v.dispatchKeyEvent(new KeyEvent(now, now, action, code, repeat));
	}
}
