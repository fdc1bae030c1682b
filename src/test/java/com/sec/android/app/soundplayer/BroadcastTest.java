/*
 * Checks how a playing SoundPlayer answers outside events. These are command broadcasts from other
 * players and from its own package, media keys sent through MediaButtonIntentReceiver, audio
 * becoming noisy, phone call states, storage eject and mount, and low battery. Each test registers
 * a track in the media store and the shadow decoder, launches the player on it and sends the
 * event. It then lets the main looper run and reads the shadow MediaPlayer's state, or the latest
 * toast or dialog and the finishing flag.
 */
package com.sec.android.app.soundplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {
	private final Context context = Device.context();

	@Before
	public void setUp() {
		Device.installMediaStore();
	}

	/**
	 * Registers name both as a media store row and with the shadow decoder at the shared duration,
	 * so the player can find the track and prepare it.
	 */
	private static Uri track(String name) throws Exception {
		File file = Device.audioFile("Music/" + name);
		Device.addToStore(file, name, "Artist", "Album", 1);
		Uri uri = Uri.fromFile(file);
		Device.decodes(uri, Device.DURATION);
		return uri;
	}

	/**
	 * Fails at once unless the launched player is already playing, so later state checks start
	 * from STARTED.
	 */
	private static SoundPlayer play(String name) throws Exception {
		SoundPlayer player = Device.start(Device.view(track(name), "audio/mpeg")).get();
		assertTrue(player.mMediaPlayer.isPlaying());
		return player;
	}

	/**
	 * The verb travels in the command extra of a broadcast on the given action.
	 */
	private static void command(String action, String command) {
		Device.send(new Intent(action).putExtra("command", command));
	}

	private static State state(SoundPlayer player) {
		return shadowOf(player.mMediaPlayer).getState();
	}

	@Test
	public void otherPlayersPauseTogglePauseAndStop() throws Exception {
		SoundPlayer player = play("song.mp3");
		String music = "com.android.music.musicservicecommand";

		// A pause whose from and playingUri extras carry the player's own package text and current
		// URI leaves it playing. The bare pause that follows does pause it.
		Device.send(new Intent(music).putExtra("command", "pause")
				.putExtra("from", SoundPlayer.class.getPackage().toString())
				.putExtra("playingUri", player.mCurrentUri.toString()));
		assertTrue(player.mMediaPlayer.isPlaying());

		command(music, "pause");
		assertEquals(State.PAUSED, state(player));
		command(music, "togglepause");
		assertEquals(State.STARTED, state(player));
		command(music, "togglepause");
		assertEquals(State.PAUSED, state(player));
		// This togglepause resumes playback, so stop is applied to a started player and leaves it
		// STOPPED.
		command(music, "togglepause");
		command(music, "stop");
		assertEquals(State.STOPPED, state(player));
	}

	@Test
	public void ownPauseAndUnregisterCommands() throws Exception {
		SoundPlayer player = play("song.mp3");
		String own = "com.sec.android.app.soundplayer.command";

		command(own, "pause");
		assertEquals(State.PAUSED, state(player));
		Device.mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
		// After the player's own pause command, a headset hook press resumes playback.
		assertEquals(State.STARTED, state(player));

		command(own, "unregister_bt_receiver");
		// Once told unregister_bt_receiver, the player ignores the same press and keeps playing.
		Device.mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
		assertEquals(State.STARTED, state(player));
	}

	@Test
	public void aMediaKeyActsOnceAfterTheDetailsScreen() throws Exception {
		ActivityController<SoundPlayer> controller = Device.start(Device.view(track("song.mp3"), "audio/mpeg"));
		SoundPlayer player = controller.get();
		player.menuDetailsOnClickListener.onMenuItemClick(null);
		// The details menu is opened, and the activity is then taken through a full pause, stop,
		// start and resume cycle before the key press.
		controller.pause().stop().start().resume();
		Device.idle();
		assertEquals(State.STARTED, state(player));
		// Each mediaButton call sends a down and an up. One pair must pause exactly once, leaving
		// PAUSED rather than toggling back to STARTED.
		Device.mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
		assertEquals(State.PAUSED, state(player));
	}

	@Test
	public void noisyAudioPausesOnlyWithoutA2dp() throws Exception {
		SoundPlayer player = play("song.mp3");
		AudioManager audio = context.getSystemService(AudioManager.class);

		audio.setBluetoothA2dpOn(true);
		Device.send(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		// With A2DP on, the noisy broadcast is ignored.
		assertTrue(player.mMediaPlayer.isPlaying());

		audio.setBluetoothA2dpOn(false);
		Device.send(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		assertEquals(State.PAUSED, state(player));
	}

	@Test
	public void mediaButtons() throws Exception {
		Uri a = track("a.mp3");
		Uri b = track("b.mp3");
		Uri c = track("c.mp3");
		// The file path and sort order 2 extras launch the player on b, with a and c as its
		// neighbours. Sort order 2 is the name order used in the folder tests.
		SoundPlayer player = Device.start(Device.view(b, "audio/mpeg")
				.putExtra("key_filename", b.getPath()).putExtra("sort_order", 2)).get();

		Device.mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
		assertEquals(State.PAUSED, state(player));
		Device.mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
		// With A2DP off, NEXT leaves the track at b.
		assertEquals(b.getPath(), player.mCurrentFilePth);

		context.getSystemService(AudioManager.class).setBluetoothA2dpOn(true);
		Device.mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertEquals(State.STARTED, state(player));
		Device.mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
		// With A2DP on, NEXT and PREVIOUS step one track each way, and playback goes on.
		assertEquals(c.getPath(), player.mCurrentFilePth);
		Device.mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertEquals(b.getPath(), player.mCurrentFilePth);
		Device.mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertEquals(a.getPath(), player.mCurrentFilePth);
		assertTrue(player.mMediaPlayer.isPlaying());

		// Five seconds of playback put the position near 5000 ms. Fast forward and rewind then
		// move it by 1000 ms each, within 50 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		int at = Device.position(player);
		Device.mediaButton(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
		assertEquals(at + 1000, Device.position(player), 50);
		at = Device.position(player);
		Device.mediaButton(KeyEvent.KEYCODE_MEDIA_REWIND);
		assertEquals(at - 1000, Device.position(player), 50);
		// With playback some seconds into a, PREVIOUS stays on a and returns to position 0.
		Device.mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertEquals(a.getPath(), player.mCurrentFilePth);
		assertEquals(0, Device.position(player), 50);

		Device.mediaButton(KeyEvent.KEYCODE_MEDIA_STOP);
		assertEquals(State.STOPPED, state(player));
	}

	@Test
	public void ringingAndOffHookCallsPause() throws Exception {
		SoundPlayer player = play("song.mp3");
		TelephonyManager telephony = context.getSystemService(TelephonyManager.class);

		// A ringing call pauses playback.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		Device.idle();
		assertEquals(State.PAUSED, state(player));

		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Going back to idle does not resume playback by itself, so the play button is pressed
		// before the off-hook check.
		player.findViewById(R.id.ImageButtonPlay).performClick();
		Device.idle();
		assertEquals(State.STARTED, state(player));
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		Device.idle();
		assertEquals(State.PAUSED, state(player));
	}

	@Test
	public void ejectingTheStorageStopsAndCloses() throws Exception {
		SoundPlayer player = play("song.mp3");
		// The instance is held so its END state can be read whatever the field points to
		// afterwards.
		MediaPlayer playing = player.mMediaPlayer;

		Device.send(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(Environment.getExternalStorageDirectory())));
		assertEquals(State.END, shadowOf(playing).getState());
		assertFalse(player.mMediaPlayer.isPlaying());
		assertTrue(player.isFinishing());
	}

	@Test
	public void mountTellsOfTheCardAndCloses() throws Exception {
		SoundPlayer player = play("song.mp3");
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(context, SoundPlayer.class);
		// A fake task list puts SoundPlayer on top before the mount broadcast.
		shadowOf(context.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));

		Device.send(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
		// The toast text is the card-inserted string formatted with the app name.
		assertEquals(context.getString(R.string.sd_card_has_been_inserted, context.getString(R.string.app_name)),
				ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}

	@Test
	public void lowBatteryBroadcastClosesWithItsMessage() throws Exception {
		SoundPlayer player = play("song.mp3");

		// A level of 5 while discharging is treated as low battery: a toast shows the message,
		// then the activity finishes.
		Device.send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 5)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
		assertEquals(context.getString(R.string.IDS_MP_POP_LOW_BATTERY), ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}

	@Test
	public void lowBatteryDialogStopsAndItsOkCloses() throws Exception {
		SoundPlayer player = play("song.mp3");

		// Showing the message already stops playback, before any button is pressed.
		player.showLowBatteryMsg(player);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.IDS_MP_POP_LOW_BATTERY), shadowOf(dialog).getMessage().toString());
		assertEquals(State.STOPPED, state(player));

		// OK dismisses the dialog and finishes the activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertFalse(dialog.isShowing());
		assertTrue(player.isFinishing());
	}
}
