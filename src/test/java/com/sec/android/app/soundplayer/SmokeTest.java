package com.sec.android.app.soundplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void opensFile() throws Exception {
		Device.installMediaStore();
		File f = Device.audioFile("Music/song.mp3");
		Device.addToStore(f, "Song", "Artist", "Album", 3);
		Uri uri = Uri.fromFile(f);
		Device.decodes(uri, Device.DURATION);
		SoundPlayer player = Device.start(Device.view(uri, "audio/mpeg")).get();
		assertEquals("Song", ((TextView) player.findViewById(R.id.title)).getText().toString());
		assertTrue(player.mMediaPlayer.isPlaying());
	}
}
