/*
 * Launches the player on one of three songs in a shared folder and checks how the folder is
 * walked; each song gets its own size and modification date in the media store. A launch carrying
 * key_filename and sort_order for a stored file runs in LAUNCH_MYFILES mode. There, previous and
 * next move through the folder in that order and wrap at both ends. A file the store does not know
 * falls back to LAUNCH_PREVIEW. The last test queries the Mx list methods for position, path and
 * count under each sort order.
 */
package com.sec.android.app.soundplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {
	/**
	 * Sort order values as the launch intent's sort_order extra and the Mx list methods take them.
	 */
	private static final int DATE_DESC = 0;
	private static final int SIZE_ASC = 3;
	private static final int NAME_ASC = 2;

	private File bravo;
	private File charlie;
	private File alpha;

	@Before
	public void setUp() throws Exception {
		Device.installMediaStore();
		// Name order alpha, bravo, charlie; date order (newest first) bravo, alpha, charlie;
		// size order charlie, alpha, bravo.
		bravo = song("Music/Folder/bravo.mp3", "Bravo", 20000, 300);
		charlie = song("Music/Folder/charlie.mp3", "Charlie", 900, 100);
		alpha = song("Music/Folder/alpha.mp3", "Alpha", 1000, 200);
	}

	@Test
	public void tapsAndMediaKeysWalkTheFolderWithWrapAround() throws Exception {
		SoundPlayer player = Device.start(folderLaunch(bravo, NAME_ASC)).get();
		assertEquals(player.LAUNCH_MYFILES, player.mLaunchMode);
		// In folder mode the two buttons show previous and next images rather than rewind and fast
		// forward.
		assertEquals(R.drawable.music_play_control_prev_btn_selector, Device.imageOf(player, R.id.ImageButtonREW));
		assertEquals(R.drawable.music_play_control_next_btn_selector, Device.imageOf(player, R.id.ImageButtonFF));
		assertPlaying(player, bravo, "Bravo");

		tap(player.findViewById(R.id.ImageButtonFF));
		assertPlaying(player, charlie, "Charlie");

		Device.context().getSystemService(AudioManager.class).setBluetoothA2dpOn(true);
		Device.mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
		// From charlie, the last song by name, NEXT wraps to alpha.
		assertPlaying(player, alpha, "Alpha");

		tap(player.findViewById(R.id.ImageButtonREW));
		// From alpha, the first song, a tap on the previous button wraps back to charlie.
		assertPlaying(player, charlie, "Charlie");

		Device.mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertPlaying(player, bravo, "Bravo");
	}

	@Test
	public void fileUnknownToTheStoreFallsBackToPreview() throws Exception {
		File stranger = Device.audioFile("Music/Folder/stranger.mp3");
		Device.decodes(Uri.fromFile(stranger), Device.DURATION);
		SoundPlayer player = Device.start(folderLaunch(stranger, NAME_ASC)).get();

		// The stranger has no store row, so the player runs as a preview with rewind and fast
		// forward images, and a tap on FF stays on the same file.
		assertEquals(player.LAUNCH_PREVIEW, player.mLaunchMode);
		assertEquals(R.drawable.music_play_control_rew_btn_selector, Device.imageOf(player, R.id.ImageButtonREW));
		assertEquals(R.drawable.music_play_control_ff_btn_selector, Device.imageOf(player, R.id.ImageButtonFF));
		tap(player.findViewById(R.id.ImageButtonFF));
		assertEquals(stranger.getPath(), player.mCurrentFilePth);
	}

	@Test
	public void ranksCountsAndPathsAgreePerSortOrder() throws Exception {
		// Same date as alpha but a later _id, so it ranks right after alpha by date.
		File delta = song("Music/Folder/delta.mp3", "Delta", 20000, 200);
		// Echo sits in another folder, so it falls outside this bucket and every count below is 4.
		song("Music/Other/echo.mp3", "Echo", 1, 999);
		SoundPlayer player = Device.start(folderLaunch(bravo, NAME_ASC)).get();
		String bucket = ListType.getBucketIDfromFilePath(bravo.getPath());

		assertOrder(player, bucket, NAME_ASC, alpha, bravo, charlie, delta);
		assertOrder(player, bucket, DATE_DESC, bravo, alpha, delta, charlie);
		// Delta ties bravo on size and ranks after it, as it ranks after alpha on date.
		assertOrder(player, bucket, SIZE_ASC, charlie, alpha, bravo, delta);

		assertEquals(4, player.getItemCountInMxList(bucket, null));
		// With no bucket, the count comes from the folder of the given path. With neither a bucket
		// nor a path, the count is 0.
		assertEquals(4, player.getItemCountInMxList(null, delta.getPath()));
		assertEquals(0, player.getItemCountInMxList(null, null));
		// Position 4 is one past the end and gives null. A path that is not in the store gives -1.
		assertNull(player.getItemFilePathMxList(NAME_ASC, bucket, 4));
		assertEquals(-1, player.getItemPositionMxList(NAME_ASC, bucket,
				new File(bravo.getParentFile(), "missing.mp3").getPath()));
	}

	/**
	 * Checks each file both ways: its position from its path, and its path from its position.
	 */
	private static void assertOrder(SoundPlayer player, String bucket, int sortOrder, File... files) {
		for (int i = 0; i < files.length; i++) {
			String path = files[i].getPath();
			assertEquals(path, i, player.getItemPositionMxList(sortOrder, bucket, path));
			assertEquals(path, player.getItemFilePathMxList(sortOrder, bucket, i));
		}
	}

	private static void assertPlaying(SoundPlayer player, File file, String title) {
		assertEquals(file.getPath(), player.mCurrentFilePth);
		assertEquals(title, ((TextView) player.findViewById(R.id.title)).getText().toString());
		assertTrue(player.mMediaPlayer.isPlaying());
	}

	/**
	 * Adds the row, sets size and date in a second update, and registers the file with the shadow
	 * decoder.
	 */
	private static File song(String path, String title, long size, long date) throws Exception {
		File file = Device.audioFile(path);
		Uri row = Device.addToStore(file, title, "Artist", "Album", 1);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.SIZE, size);
		values.put(MediaStore.Audio.Media.DATE_MODIFIED, date);
		Device.context().getContentResolver().update(row, values, null, null);
		Device.decodes(Uri.fromFile(file), Device.DURATION);
		return file;
	}

	private static Intent folderLaunch(File file, int sortOrder) {
		return Device.view(Uri.fromFile(file), "audio/mpeg")
				.putExtra("key_filename", file.getPath())
				.putExtra("sort_order", sortOrder);
	}

	/**
	 * Sends a real down and up 100 ms apart at one point, instead of performClick, so touch
	 * listeners on the button see the press. Idling then lets any posted work run.
	 */
	private static void tap(View view) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 5, 5, 0));
		Device.idle();
	}
}
