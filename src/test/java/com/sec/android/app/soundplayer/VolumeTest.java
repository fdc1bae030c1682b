/*
 * Robolectric tests for the player's volume controls. setUp sets the music stream to 7 before
 * opening the player, so one up key gives 8 and one down key gives 6. key sends a down and up pair
 * and then idles. assertPanel checks that the bubble's visibility, the seek bar progress and the
 * bubble text agree. volumeChanged delivers the system volume-changed broadcast, and volumeImage
 * reads the drawable on the top volume button.
 */
package com.sec.android.app.soundplayer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VolumeTest {
	private SoundPlayer player;
	private AudioManager audio;

	@Before
	public void setUp() throws Exception {
		Device.installMediaStore();
		File file = Device.audioFile("Music/song.mp3");
		Device.addToStore(file, "Song", "Artist", "Album", 3);
		audio = Device.context().getSystemService(AudioManager.class);
		// Flag 0 asks for no system volume UI.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		player = Device.open(Uri.fromFile(file));
	}

	@Test
	public void keysButtonDragAndBroadcastDriveTheVolume() {
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(8, music());
		assertPanel(View.VISIBLE, 8);

		// Three seconds after the last key, the bubble is hidden again.
		Device.idleFor(3000);
		assertEquals(View.INVISIBLE, bubble().getVisibility());

		View button = player.findViewById(R.id.ImageButtonTopVolume);
		// The button toggles the panel: the first click shows it at the current level 8, and the
		// second hides it.
		button.performClick();
		assertPanel(View.VISIBLE, 8);
		button.performClick();
		assertEquals(View.INVISIBLE, bubble().getVisibility());

		SeekBar bar = player.findViewById(R.id.volumeseekbar);
		// The touch goes down mid-bar and slides to x = 0 before lifting, which drags the music
		// volume to 0.
		long down = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 0, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 0, y, 0));
		assertEquals(0, music());

		// The icon follows the music stream value: 0 shows mute, and 4 switches back to the normal
		// volume image.
		volumeChanged(AudioManager.STREAM_MUSIC, 0);
		assertEquals(R.drawable.music_play_mute_button, volumeImage());
		volumeChanged(AudioManager.STREAM_MUSIC, 4);
		assertEquals(R.drawable.music_play_volume_button, volumeImage());
	}

	@Test
	public void volumeRules() {
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(6, music());
		assertPanel(View.VISIBLE, 6);

		// Every key restarts the 3 s timer.
		Device.idleFor(2000);
		key(KeyEvent.KEYCODE_VOLUME_UP);
		Device.idleFor(2000);
		assertEquals(View.VISIBLE, bubble().getVisibility());
		Device.idleFor(1000);
		assertEquals(View.INVISIBLE, bubble().getVisibility());

		volumeChanged(AudioManager.STREAM_MUSIC, 0);
		// A change on the ring stream does not switch the icon back from mute.
		volumeChanged(AudioManager.STREAM_RING, 5);
		assertEquals(R.drawable.music_play_mute_button, volumeImage());
	}

	private void key(int keyCode) {
		// Both halves of the key press are sent, and the idle runs any work they post.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		Device.idle();
	}

	private int music() {
		return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	private View bubble() {
		return player.findViewById(R.id.volumeseekbubble);
	}

	/**
	 * The level must show both as the seek bar progress and as the bubble's text.
	 */
	private void assertPanel(int visibility, int level) {
		assertEquals(visibility, bubble().getVisibility());
		assertEquals(level, ((SeekBar) player.findViewById(R.id.volumeseekbar)).getProgress());
		assertEquals(Integer.toString(level), ((TextView) bubble()).getText().toString());
	}

	private void volumeChanged(int stream, int value) {
		Device.send(new Intent(AudioManager.VOLUME_CHANGED_ACTION)
				.putExtra(AudioManager.EXTRA_VOLUME_STREAM_TYPE, stream)
				.putExtra(AudioManager.EXTRA_VOLUME_STREAM_VALUE, value));
	}

	private int volumeImage() {
		return Device.imageOf(player, R.id.ImageButtonTopVolume);
	}

}
