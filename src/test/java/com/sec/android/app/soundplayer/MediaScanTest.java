/*
 * Checks that opening a track while a media scan of the external volume is running makes
 * SoundPlayer show the scanner-running toast, finish itself and leave its MediaPlayer not playing.
 */
package com.sec.android.app.soundplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MediaScanTest {
	@Test
	public void runningScanShowsItsToastAndCloses() throws Exception {
		Device.installMediaStore();
		// Inserting into the media scanner URI with the external volume set marks a scan as
		// running before the player is opened, which is the state under test.
		ContentValues scan = new ContentValues();
		scan.put(MediaStore.MEDIA_SCANNER_VOLUME, "external");
		Device.context().getContentResolver().insert(MediaStore.getMediaScannerUri(), scan);

		SoundPlayer player = Device.open(Uri.fromFile(Device.audioFile("Music/song.mp3")));
		assertEquals(Device.context().getString(R.string.media_scanner_is_running), ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
		assertFalse(player.mMediaPlayer.isPlaying());
	}
}
