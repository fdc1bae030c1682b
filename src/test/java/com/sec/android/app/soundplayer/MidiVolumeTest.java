/*
 * Checks that a MIDI track's volume comes from the answer ShadowAudioHalParameters gives for the
 * MIDI volume keys, applied to both channels. The value is re-read on a headset plug broadcast and
 * when A2DP starts playing. When A2DP leaves the playing state, playback is paused.
 */
package com.sec.android.app.soundplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.net.Uri;

import com.android.host.ShadowAudioHalParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MidiVolumeTest {
	/**
	 * Compares both channels with zero tolerance, so the applied value must equal the answer
	 * exactly.
	 */
	private static void assertVolume(float volume, SoundPlayer player) {
		ShadowMediaPlayer shadow = shadowOf(player.mMediaPlayer);
		assertEquals(volume, shadow.getLeftVolume(), 0f);
		assertEquals(volume, shadow.getRightVolume(), 0f);
	}

	@Test
	public void midiVolumeComesFromTheDevice() throws Exception {
		Device.installMediaStore();
		Uri uri = Uri.fromFile(Device.audioFile("Music/tone.mid"));
		Device.decodes(uri, Device.DURATION);
		SoundPlayer player = Device.start(Device.view(uri, "audio/midi")).get();
		// Right after start, both channels read 0.5 without any answer set in this test.
		assertVolume(0.5f, player);

		// Resetting to 1 first proves the next broadcast re-applied the volume rather than leaving
		// an older value in place.
		player.mMediaPlayer.setVolume(1, 1);
		ShadowAudioHalParameters.setAnswer(ShadowAudioHalParameters.MIDI_VOLUME_KEYS, "0.8");
		Device.send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		assertVolume(0.8f, player);

		player.mMediaPlayer.setVolume(1, 1);
		ShadowAudioHalParameters.setAnswer(ShadowAudioHalParameters.MIDI_VOLUME_KEYS, "0.3");
		Device.send(new Intent(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED)
				.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothA2dp.STATE_PLAYING));
		assertVolume(0.3f, player);

		// Going from PLAYING to DISCONNECTED pauses the player instead of changing its volume.
		Device.send(new Intent(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED)
				.putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothA2dp.STATE_PLAYING)
				.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothA2dp.STATE_DISCONNECTED));
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player.mMediaPlayer).getState());
	}
}
